package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.view.LoadDrawable2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Follows the splash frames of the lock screen (LoadDrawable2). Each reported frame counts the
 * countdown down; when it runs out or the animation reaches its last frame, the splash ends once:
 * with the privacy policy accepted it slides up and goes away, otherwise the privacy dialog
 * (AccessActivity.createPolicyDialog) is shown over it.
 */
public final class LoadingListener implements ProgressListener {
    public final AccessActivity activity;
    public final LoadDrawable2 load;
    public final AtomicInteger countdown;
    public final boolean privacy;
    public final AtomicBoolean accepted;
    private boolean ended = false;

    public LoadingListener(AccessActivity activity, LoadDrawable2 load, AtomicInteger countdown, boolean privacy, AtomicBoolean accepted) {
        this.activity = activity;
        this.load = load;
        this.countdown = countdown;
        this.privacy = privacy;
        this.accepted = accepted;
    }

    @Override
    public final void reportProgress(String name, long frame) {
        int left = countdown.decrementAndGet();
        boolean lastFrame = load.animator != null && load.animator.getAnimatedFraction() >= 1f;
        if (ended || (left > 0 && !lastFrame)) {
            return;
        }
        ended = true;
        load.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                TranslateAnimation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
                slideUp.setDuration(500);
                if (privacy || accepted.get()) {
                    load.startAnimation(slideUp);
                    load.setVisibility(View.GONE);
                } else {
                    activity.createPolicyDialog(load, slideUp).show();
                }
            }
        });
    }
}
