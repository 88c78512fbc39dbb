/*
 * Sends a checked change on one ReaderFragment setting toggle to ToggleCheckListener.showOnly
 * together with a panel chosen by kind and the three sibling toggles. Kind 0 selects
 * reader_color_setting_layout and any other value reader_speech_setting_layout.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.melrovik.privatebox.R;

/**
 * ReaderFragment setting toggles (twin of ReaderSettingToggleListener): kind 0 shows the colour
 * panel, any other kind the speech panel, and unchecks the other three toggles.
 */
public final class ReaderColorSpeechToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ReaderFragment fragment;
    public final ToggleButton toggleFirst;
    public final ToggleButton toggleSecond;
    public final ToggleButton toggleThird;
    public final int kind;

    public ReaderColorSpeechToggleListener(ReaderFragment fragment, ToggleButton toggleFirst, ToggleButton toggleSecond, ToggleButton toggleThird, int kind) {
        this.fragment = fragment;
        this.toggleFirst = toggleFirst;
        this.toggleSecond = toggleSecond;
        this.toggleThird = toggleThird;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The panel is found under binding.root on each change, not stored, so it tracks the
        // fragment's current binding.
        int panel = kind == 0 ? R.id.reader_color_setting_layout : R.id.reader_speech_setting_layout;
        // The toggle that fired is not passed on; only its checked state and the siblings fixed at
        // construction are.
        ToggleCheckListener.showOnly(fragment.binding.root.findViewById(panel), isChecked, toggleFirst, toggleSecond, toggleThird);
    }
}
