/*
 * Kind 0 drives the colour settings panel and every other kind the speech panel. When the toggle
 * is checked, its panel is shown and the three other toggles are unchecked. setChecked(false)
 * fires any listener attached to those toggles, so only one panel is meant to stay open. When the
 * toggle is unchecked, its panel is hidden and the other toggles are left alone. The panel is
 * looked up in settingsView on every change.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melrovik.privatebox.R;

// Shows one reader settings panel and unchecks the other toggles, or hides the panel.
public final class ReaderSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final TxtReaderFragment fragment;
    public final ToggleButton toggleFirst;
    public final ToggleButton toggleSecond;
    public final ToggleButton toggleThird;

    public ReaderSettingToggleListener(TxtReaderFragment fragment, ToggleButton toggleFirst, ToggleButton toggleSecond, ToggleButton toggleThird, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.toggleFirst = toggleFirst;
        this.toggleSecond = toggleSecond;
        this.toggleThird = toggleThird;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0: {
                // Looked up on each change rather than cached, so the view must already be part of
                // settingsView.
                View v = fragment.settingsView.findViewById(R.id.reader_color_setting_layout);
                if (isChecked) {
                    v.setVisibility(View.VISIBLE);
                    // Each of these calls fires the change listener of its toggle only if that
                    // toggle was checked.
                    toggleFirst.setChecked(false);
                    toggleSecond.setChecked(false);
                    toggleThird.setChecked(false);
                } else {
                    v.setVisibility(View.GONE);
                }
                return;
            }
            // Every kind other than 0 controls the speech panel.
            default: {
                View v = fragment.settingsView.findViewById(R.id.reader_speech_setting_layout);
                if (isChecked) {
                    v.setVisibility(View.VISIBLE);
                    toggleFirst.setChecked(false);
                    toggleSecond.setChecked(false);
                    toggleThird.setChecked(false);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }
}
