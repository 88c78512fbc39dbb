/*
 * Reacts to each finger-up touch on a view tied to a dropdown. When the helper's j() check holds,
 * it clears the helper's i flag and then passes the dropdown to the helper's static g method.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.material.textfield.b;

final public class DropdownTouchListener implements View.OnTouchListener {
    public final b menuHelper;
    public final AutoCompleteTextView dropdown;

    public DropdownTouchListener(b menuHelper, AutoCompleteTextView dropdown) {
        this.menuHelper = menuHelper;
        this.dropdown = dropdown;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (menuHelper.j()) {
                menuHelper.i = false;
            }
            b.g(menuHelper, dropdown);
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
