/*
 * End-icon handler whose clearEndIcon strips the layout's end icon by setting its click listener,
 * drawable and content description to null.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

public final class ClearEndIconDelegate extends EndIconHandler {
    public ClearEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public void clearEndIcon() {
        textInputLayout.setEndIconOnClickListener(null);
        textInputLayout.setEndIconDrawable(null);
        textInputLayout.setEndIconContentDescription(null);
    }
}
