package unnamed;

import android.graphics.Color;
import android.view.View;

import com.melrovik.privatebox.R;

public final class ThemeColorClickListener implements View.OnClickListener {
    public final int mode;
    public final TxtReaderFragment fragment;

    public ThemeColorClickListener(TxtReaderFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 uses l_gray with book_background_5 and light gray, mode 1 uses elephant_black
        // with book_background_3 and dark gray. Any other mode uses book_background_1 with mode
        // 1's other colors.
        switch (mode) {
            case 0: {
                fragment.applyColorScheme(fragment.getResources()
                        .getColor(R.color.l_gray), fragment.getResources().getColor(
                        R.color.book_background_5), Color.LTGRAY);
                break;
            }
            case 1: {
                fragment.applyColorScheme(fragment.getResources()
                        .getColor(R.color.elephant_black), fragment.getResources().getColor(
                        R.color.book_background_3), Color.DKGRAY);
                break;
            }
            default: {
                fragment.applyColorScheme(fragment.getResources()
                        .getColor(R.color.elephant_black), fragment.getResources().getColor(
                        R.color.book_background_1), Color.DKGRAY);
                break;
            }
        }
    }


}
