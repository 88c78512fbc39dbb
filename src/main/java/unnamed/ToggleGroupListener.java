package unnamed;

import android.widget.RadioGroup;
import android.widget.ToggleButton;

/**
 * ReaderFragment: a change in the toggle group closes every setting panel by unchecking the four
 * setting toggles.
 */
public final class ToggleGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final ReaderFragment fragment;
    public final ToggleButton[] toggles;

    public ToggleGroupListener(ReaderFragment fragment, ToggleButton first, ToggleButton second, ToggleButton third, ToggleButton fourth) {
        this.fragment = fragment;
        this.toggles = new ToggleButton[]{first, second, third, fourth};
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        for (ToggleButton toggle : toggles) {
            toggle.setChecked(false);
        }
    }
}
