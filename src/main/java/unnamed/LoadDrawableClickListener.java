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
        AccessActivity accessActivity = this.activity;
        AtomicInteger atomicInteger = this.countdown;
        AtomicBoolean atomicBoolean = this.accepted;
        LoadDrawable2 drawableLoad = this.loadDrawable;
        Objects.requireNonNull(accessActivity);
        atomicInteger.set(300);
        if (!atomicBoolean.get()) {
            ValueAnimator animator = drawableLoad.animator;
            // The drawable may have no animator yet, so the listeners are removed only when one
            // exists.
            if (animator != null) {
                animator.removeAllUpdateListeners();
            }
            accessActivity.createPolicyDialog(drawableLoad, null).show();
        } else {
            drawableLoad.stop();
        }
    }
}
