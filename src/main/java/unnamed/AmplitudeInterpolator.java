package unnamed;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.animation.Interpolator;

import com.melrovik.privatebox.view.AudioIconView;

/**
 * Frame clock of the animated bars on the main-bar audio button: the animation only ticks it,
 * and it redraws the bars at most every 300 ms while the surface is ready. The returned value
 * has no effect on what is drawn.
 */
public final class AmplitudeInterpolator implements Interpolator {
    public final AudioIconView view;
    // Starts at 0 so the first call draws at once.
    public long lastFrameTime = 0L;

    public AmplitudeInterpolator(AudioIconView view) {
        this.view = view;
    }

    @Override
    public final float getInterpolation(float input) {
        long now = System.currentTimeMillis();
        if (now - lastFrameTime > 300) {
            if (view.surfaceReady) {
                SurfaceHolder holder = view.getHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    view.drawBars(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            lastFrameTime = now;
        }
        return 0f;
    }
}
