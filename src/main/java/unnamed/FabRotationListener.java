/*
 * Runs on each pre-draw pass: reads the rotation of the wrapped object's s view, and only when it
 * differs from the stored m does it store the new value and call q. Returning true lets the frame
 * draw.
 */
package unnamed;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d;

public final class FabRotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d fab;

    public FabRotationListener(d fab) {
        this.fab = fab;
    }

    @Override
    public boolean onPreDraw() {
        d fab = this.fab;
        float currentRotation = fab.s.getRotation();
        if (fab.m != currentRotation) {
            fab.m = currentRotation;
            fab.q();
        }
        return true;
    }
}
