package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melrovik.privatebox.R;

/**
 * Twin of ReaderSettingToggleListener: kind 0 shows the auto-read panel, kind 1 the font panel,
 * and unchecks the three other setting toggles.
 */
public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final TxtReaderFragment fragment;
    public final ToggleButton toggleFirst;
    public final ToggleButton toggleSecond;
    public final ToggleButton toggleThird;
    public final int kind;

    public ToggleCheckListener(TxtReaderFragment fragment, ToggleButton toggleFirst, ToggleButton toggleSecond, ToggleButton toggleThird, int kind) {
        this.fragment = fragment;
        this.toggleFirst = toggleFirst;
        this.toggleSecond = toggleSecond;
        this.toggleThird = toggleThird;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int panel = kind == 0 ? R.id.reader_auto_setting_layout : R.id.reader_font_setting_layout;
        showOnly(fragment.settingsView.findViewById(panel), isChecked, toggleFirst, toggleSecond, toggleThird);
    }

    /** Shows the panel and unchecks the three other toggles when checked; hides it when unchecked. */
    static void showOnly(View v, boolean isChecked, ToggleButton toggleFirst, ToggleButton toggleSecond, ToggleButton toggleThird) {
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
