/*
 * Single shared click listener, INSTANCE, whose onClick leaves the clicked view untouched.
 */
package unnamed;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    @Override
    public final void onClick(View v) {
        int i = ClickOwner.DEFAULT_ID;
    }
}
