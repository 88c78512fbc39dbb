/*
 * One checked-change listener class drives four controls of the text reader's settings, chosen by
 * mode. Modes 0, 1 and 2 show or hide the format, color-setting and custom-color panels. When a
 * panel opens, the other section toggles are unchecked, so the other panels close if their toggles
 * hide them when unchecked. Any other mode, used by the simple-mode switch, saves simple mode to
 * activity.config and updates the hint for large files. Mode 0 also wires that switch to a mode 3
 * instance the first time its panel opens.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.TXTReaderActivity;

import java.io.File;

public final class ReaderSwitchListener2 implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final TXTReaderActivity activity;

    public ReaderSwitchListener2(TXTReaderActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                View child = activity.binding.formatSettingLayout;
                if (isChecked) {
                    // The hint is only touched for an existing file. A null path or missing file
                    // leaves its previous text.
                    if (activity.filePath != null) {
                        File f = new File(activity.filePath);
                        if (f.exists()) {
                            long size = f.length();
                            // The limit is 200 * 1024 = 204800 bytes. A 300 KB file gets a hint
                            // that depends on whether simple mode is already on.
                            if (size > 200 * 1024) {
                                if (activity.binding.simpleModeSwitch.isChecked())
                                    activity.binding.simpleModeHint.setText("已启用简化模式");
                                else
                                    activity.binding.simpleModeHint.setText("当前文件建议启用简化模式");
                            } else {
                                activity.binding.simpleModeHint.setText("");
                            }
                        }
                    }

                    // The left title acts as a first-time marker: titles and the mode 3 listener
                    // are set only while it is not yet "关", so later openings do not replace the
                    // listener.
                    if (!"关".equals(activity.binding.simpleModeSwitch.getLeftTitle())) {
                        activity.binding.simpleModeSwitch.setLeftTitle("关");
                        activity.binding.simpleModeSwitch.setRightTitle("开");
                        activity.binding.simpleModeSwitch.setOnCheckedChangeListener(new ReaderSwitchListener2(activity, 3));
                    }

                    activity.binding.simpleModeSwitch.setEnabled(true);
                    child.setVisibility(View.VISIBLE);
                    // fontToggle, customColorToggle, colorSettingToggle and layoutToggle are
                    // unchecked; formatSettingToggle, this panel's own toggle, is left as is.
                    activity.binding.fontToggle.setChecked(false);
                    activity.binding.customColorToggle.setChecked(false);
                    activity.binding.colorSettingToggle.setChecked(false);
                    activity.binding.layoutToggle.setChecked(false);
                } else {
                    child.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                // Unlike the other panels, this one is found by id in the root view on each
                // change.
                View child = activity.binding.root.findViewById(R.id.reader_color_setting_layout);
                if (isChecked) {
                    child.setVisibility(View.VISIBLE);
                    activity.binding.fontToggle.setChecked(false);
                    activity.binding.customColorToggle.setChecked(false);
                    activity.binding.layoutToggle.setChecked(false);
                    activity.binding.formatSettingToggle.setChecked(false);
                } else
                    child.setVisibility(View.GONE);
                break;
            }
            case 2: {
                View child = activity.binding.customColorLayout;
                if (isChecked) {
                    child.setVisibility(View.VISIBLE);
                    activity.binding.fontToggle.setChecked(false);
                    activity.binding.colorSettingToggle.setChecked(false);
                    activity.binding.layoutToggle.setChecked(false);
                    activity.binding.formatSettingToggle.setChecked(false);
                } else
                    child.setVisibility(View.GONE);
                break;
            }

            default: {
                // The setting is saved before the file check, so it is stored even when the path
                // is null or the file is missing.
                activity.config.setSimpleMode(isChecked);
                if (activity.filePath != null) {
                    File f = new File(activity.filePath);
                    if (f.exists()) {
                        final long size = f.length();
                        TextView v = activity.binding.simpleModeHint;
                        if (size > 200 * 1024) {
                            // Unlike case 0, this branch uses string resources. Files of 204800
                            // bytes or less get an empty hint.
                            v.setText(isChecked ? R.string.simple_format_export : R.string.suggest_simple_format_export);
                        } else {
                            v.setText("");
                        }
                    }
                }
                break;
            }

        }
    }
}
