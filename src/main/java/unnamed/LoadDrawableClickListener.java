/*
 * Click handler on the access screen that resets a shared countdown to 300. If accepted is false,
 * it detaches the loading drawable animator's update listeners and shows the dialog from
 * createPolicyDialog; otherwise it stops the drawable.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.view.LoadDrawable2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoadDrawableClickListener implements View.OnClickListener {
    public final AtomicInteger countdown;
    public final AtomicBoolean accepted;
    public final LoadDrawable2 loadDrawable;
    public final AccessActivity activity;

    public LoadDrawableClickListener(AccessActivity activity, AtomicInteger countdown, AtomicBoolean accepted, LoadDrawable2 loadDrawable) {
        this.activity = activity;
        this.countdown = countdown;
        this.accepted = accepted;
        this.loadDrawable = loadDrawable;
    }

    @Override
    public final void onClick(View v) {
        Objects.requireNonNull(activity);
        // The reset happens on every click, before either branch; countdown is a shared atomic, so
        // its other holders see 300.
        countdown.set(300);
        if (!accepted.get()) {
            ValueAnimator animator = loadDrawable.animator;
            // The animator may be null. When it exists, its update listeners are removed without
            // the animator itself being cancelled.
            if (animator != null) {
                animator.removeAllUpdateListeners();
            }
            activity.createPolicyDialog(loadDrawable, null).show();
        } else {
            loadDrawable.stop();
        }
    }
}
