/*
 * A click listener whose mode picks the action taken on a stored target view. Mode 0 toggles the
 * target's visibility, and any other mode forwards the click through the target's callOnClick.
 */
package unnamed;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final View target;

    public ViewClickListener(View view, int i) {
        this.mode = i;
        this.target = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                View view2 = this.target;
                // Toggles between VISIBLE and GONE. INVISIBLE counts as not visible, so it
                // becomes VISIBLE.
                view2.setVisibility(view2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
            // Mode 1 and every other mode behave the same; the clicked view argument is not used.
            case 1: {
                this.target.callOnClick();
                return;
            }
            default: {
                this.target.callOnClick();
                return;
            }
        }
    }
}
