/*
 * Maps a checked change on one ReaderFragment setting toggle to a settings panel and hands that
 * panel, the new checked state and the three sibling toggles to ToggleCheckListener.showOnly. Each
 * instance is bound to one kind, so one toggle gets kind 0 and another any other value.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melrovik.privatebox.R;

/**
 * ReaderFragment setting toggles (twin of ToggleCheckListener): kind 0 shows the auto-read
 * panel, any other kind the font panel, and unchecks the other three toggles.
 */
public final class ReaderAutoFontToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReaderFragment fragment;
    public final ToggleButton toggleFirst;
    public final ToggleButton toggleSecond;
    public final ToggleButton toggleThird;
    public final int kind;

    public ReaderAutoFontToggleListener(ReaderFragment fragment, ToggleButton toggleFirst, ToggleButton toggleSecond, ToggleButton toggleThird, int kind) {
        this.fragment = fragment;
        this.toggleFirst = toggleFirst;
        this.toggleSecond = toggleSecond;
        this.toggleThird = toggleThird;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The panel is looked up under binding.root on every change rather than cached, so it
        // follows whatever view the fragment's binding holds at that moment.
        int panel = kind == 0 ? R.id.reader_auto_setting_layout : R.id.reader_font_setting_layout;
        // The three sibling toggles are the ones given at construction; the toggle that fired is
        // passed only as the checked state.
        ToggleCheckListener.showOnly(fragment.binding.root.findViewById(panel), isChecked, toggleFirst, toggleSecond, toggleThird);
    }
}
