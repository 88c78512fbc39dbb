/*
 * Finishes an animation of a bottom app bar's action menu. If the animation was not cancelled, it
 * first swaps in a pending menu held by the bar. It then repositions the action menu view with the
 * stored mode and attached flag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuAnimationListener extends AnimatorListenerAdapter {
    public final int targetMode;
    public final BottomAppBar bar;
    public boolean cancelled;
    public final boolean targetAttached;
    public final ActionMenuView actionMenuView;

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            BottomAppBar bottomAppBar = this.bar;
            int pendingMenu = bottomAppBar.b0;
            // Read before the field is reset below, so the choice between posting and running
            // directly still knows a menu was swapped.
            boolean menuReplaced = pendingMenu != 0;
            // Swap in the pending menu before repositioning the action menu view
            if (pendingMenu != 0) {
                // Reset to 0 before inflating, so the same pending value is applied once only.
                bottomAppBar.b0 = 0;
                bottomAppBar.getMenu().clear();
                bottomAppBar.n(pendingMenu);
            }
            BottomAppBar bottomAppBar2 = this.bar;
            ActionMenuView actionView = this.actionMenuView;
            int mode = this.targetMode;
            boolean attached = this.targetAttached;
            MenuPositionUpdate update = new MenuPositionUpdate(bottomAppBar2, actionView, mode, attached);
            // After a menu swap, the update is posted to the view's message queue and runs after
            // the work already queued there. With no swap, it runs at once.
            if (menuReplaced) {
                actionView.post(update);
            } else {
                update.run();
            }
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Animator still calls onAnimationEnd after a cancel, and this flag makes that call do
        // nothing.
        this.cancelled = true;
    }

    public MenuAnimationListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int mode, boolean attached) {
        this.bar = bottomAppBar;
        this.actionMenuView = actionMenuView;
        this.targetMode = mode;
        this.targetAttached = attached;
    }
}
