/*
 * Fling listener that reports every fling as handled, so the RecyclerView performs no fling
 * scrolling of its own.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class NoFlingListener extends RecyclerView.OnFlingListener {
    public NoFlingListener() {
    }

    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        return true;
    }
}
