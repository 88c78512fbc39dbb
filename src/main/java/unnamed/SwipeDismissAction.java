/*
 * When the wrapped SwipeDismissBehavior's s method returns true for the view, moves the view
 * horizontally by its full width and makes it fully transparent, returning whether it did so.
 */
package unnamed;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.Objects;
import java.util.WeakHashMap;

public final class SwipeDismissAction implements ViewCommand {
    public final SwipeDismissBehavior swipeBehavior;

    @Override
    public final boolean dismiss(View child) {
        if (swipeBehavior.s(child)) {
            WeakHashMap<View, PropertyAnimator> animators = ViewHelper.animators;
            boolean isLayoutRtl = child.getLayoutDirection() == 1;
            int dismissDirection = swipeBehavior.c;
            int direction;
            // Direction is -1 when field c is 0 in a right-to-left layout or 1 in a left-to-right
            // layout, otherwise +1; a layout direction of 1 means right-to-left.
            if ((dismissDirection == 0 && isLayoutRtl) || (dismissDirection == 1 && !isLayoutRtl)) {
                direction = -1;
            } else {
                direction = 1;
            }
            int width = child.getWidth();
            // Offsets by the whole width, for example -300 for a 300-pixel-wide view with
            // direction -1.
            ViewHelper.offsetLeftAndRight(child, direction == -1 ? -width : width);
            child.setAlpha(0.0f);
            Objects.requireNonNull(swipeBehavior);
            return true;
        }
        return false;
    }

    public SwipeDismissAction(SwipeDismissBehavior swipeDismissBehavior) {
        this.swipeBehavior = swipeDismissBehavior;
    }
}
