package unnamed;

import android.graphics.Color;
import android.view.View;

import com.melrovik.privatebox.R;

public final class ThemeColorClickListener implements View.OnClickListener {
    /** A reader's colour method: text, background and title colour, kept in its ReaderConfig. */
    public interface ColorTarget {
        void apply(int txtColor, int backColor, int titleColor);
    }

    public final int mode;
    public final ColorTarget fragment;

    public ThemeColorClickListener(TxtReaderFragment fragment, int mode) {
        this(fragment::applyColorScheme, mode);
    }

    public ThemeColorClickListener(ColorTarget fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Joins the six colour buttons of layout fragment_txt_reader to a reader's colour method, as
     * TxtReaderFragment joins them: reader_color_6/4/2 modes 3/4/5, reader_color_5/3/1 modes 0/1/2.
     */
    public static void bind(View root, ColorTarget target) {
        int[] ids = {R.id.reader_color_6, R.id.reader_color_5, R.id.reader_color_4, R.id.reader_color_3, R.id.reader_color_2, R.id.reader_color_1};
        int[] modes = {3, 0, 4, 1, 5, 2};
        for (int i = 0; i < ids.length; i++) {
            root.findViewById(ids[i]).setOnClickListener(new ThemeColorClickListener(target, modes[i]));
        }
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 uses l_gray with book_background_5 and light gray, mode 1 uses elephant_black
        // with book_background_3 and dark gray. Mode 2 (any mode not listed) uses book_background_1
        // with mode 1's other colors.
        switch (mode) {
            case 0: {
                fragment.apply(v.getResources()
                        .getColor(R.color.l_gray), v.getResources().getColor(
                        R.color.book_background_5), Color.LTGRAY);
                break;
            }
            case 1: {
                fragment.apply(v.getResources()
                        .getColor(R.color.elephant_black), v.getResources().getColor(
                        R.color.book_background_3), Color.DKGRAY);
                break;
            }
            // modes 3 to 5: black on white, light grey on black, black on paper
            case 3:
                fragment.apply(Color.BLACK, Color.WHITE, Color.DKGRAY);
                break;
            case 4:
                fragment.apply(Color.LTGRAY, Color.BLACK, Color.GRAY);
                break;
            case 5:
                fragment.apply(Color.BLACK, 0xFFE9E2CF, 0xFF444444);
                break;
            default: {
                fragment.apply(v.getResources()
                        .getColor(R.color.elephant_black), v.getResources().getColor(
                        R.color.book_background_1), Color.DKGRAY);
                break;
            }
        }
    }


}
