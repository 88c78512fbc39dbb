/*
 * Drives a page-flip animation on a TxtReaderSurface. On each animator frame, the surface's drag
 * distance is set from the animated value, with its sign taken from the direction. The listener
 * then either calls animateFlip(0) or redraws the surface canvas.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.melrovik.privatebox.view.TxtReaderSurface;

import java.util.Objects;

public final class ReaderSurfaceAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int direction;

    public final TxtReaderSurface reader;

    public ReaderSurfaceAnimatorListener(TxtReaderSurface txtReaderSurface, int i) {
        this.reader = txtReaderSurface;
        this.direction = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        TxtReaderSurface txtReaderSurface = this.reader;
        int i = this.direction;
        Objects.requireNonNull(txtReaderSurface);
        // The animated value must be a Float, so the animator has to be a float animator.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // Direction -1 uses the value as is and 1 negates it. Any other direction leaves the
        // distance unchanged but still draws.
        if (i == -1) {
            txtReaderSurface.setDistance(floatValue);
        } else if (i == 1) {
            txtReaderSurface.setDistance(-floatValue);
        }
        // Once the value reaches the view width, animateFlip(0) is called instead of drawing.
        if (floatValue >= txtReaderSurface.viewRect.width()) {
            txtReaderSurface.animateFlip(0);
        } else if (txtReaderSurface.surfaceReady) {
            Canvas canvas = txtReaderSurface.surfaceHolder.lockCanvas();
            txtReaderSurface.canvas = canvas;
            txtReaderSurface.drawContent(canvas);
            txtReaderSurface.surfaceHolder.unlockCanvasAndPost(txtReaderSurface.canvas);
        }
    }
}
