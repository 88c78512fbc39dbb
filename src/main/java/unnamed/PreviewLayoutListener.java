/*
 * Watches a view's layout passes and notifies the preview view only when the width or height
 * changed.
 */
package unnamed;

import android.view.View;

import androidx.camera.view.PreviewView;

/**
 * A {@link View.OnLayoutChangeListener} that calls into the {@link PreviewView} when the size of
 * the observed view changes.
 */
public final class PreviewLayoutListener implements View.OnLayoutChangeListener {
    public final PreviewView previewView;

    public PreviewLayoutListener(PreviewView previewView) {
        this.previewView = previewView;
    }

    @Override
    public final void onLayoutChange(
            View view,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        // A move that keeps the size does not count; for example, left 0→10 with right 100→110
        // keeps a width of 100, so nothing is called.
        final boolean isSizeChanged = right - left != oldRight - oldLeft
                || bottom - top != oldBottom - oldTop;

        // Calls b() and then a() on the preview view, in that order.
        if (isSizeChanged) {
            previewView.b();
            previewView.a();
        }
    }
}
