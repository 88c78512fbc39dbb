package unnamed;

import android.view.View;

/**
 * Swallows long presses on the zoomable page images.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public static final LongClickHandler INSTANCE = new LongClickHandler();

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
