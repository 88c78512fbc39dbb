/*
 * Redraws a LoadingView on each animation frame, storing the animated integer as its progress and
 * then painting it onto the view's surface.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.melrovik.privatebox.view.LoadingView;

import java.util.Objects;

/**
 * 页面加载动画
 */
public final class LoadingAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final LoadingView view;

    public LoadingAnimationListener(LoadingView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        LoadingView loadingView = view;
        Objects.requireNonNull(loadingView);
        // The animated value is cast to Integer, so the animator must produce int values.
        loadingView.progress = ((Integer) animation.getAnimatedValue()).intValue();
        // Progress is always stored, but a frame is drawn only once the surface is ready; each
        // frame locks the canvas, draws and posts it.
        if(loadingView.surfaceReady) {
            loadingView.lockedCanvas = loadingView.holder.lockCanvas();
            loadingView.drawLoading(loadingView.lockedCanvas);
            loadingView.holder.unlockCanvasAndPost(loadingView.lockedCanvas);
        }
    }
}
