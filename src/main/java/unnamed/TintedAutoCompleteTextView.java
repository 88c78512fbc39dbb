/*
 * A MultiAutoCompleteTextView that adds background tinting and text/compound-drawable styling
 * through two helpers. The constructor checks the context and the theme, reads an optional
 * drop-down background from the style attributes, and then builds both helpers and loads them from
 * the same attribute set and default style. Later background, drawable-state and text-appearance
 * changes are forwarded to the helpers so their tints are reapplied.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;

import com.melrovik.privatebox.R;

public final class TintedAutoCompleteTextView extends MultiAutoCompleteTextView {
    /**
     * A single-attribute array; index 0 in the styled attributes read below refers to this entry.
     */
    public static final int[] POPUP_BACKGROUND_ATTRS = {16843126};
    public final BackgroundTintHelper backgroundHelper;
    public final TextHelper textHelper;

    public TintedAutoCompleteTextView(Context context, AttributeSet attrs) {
        // The same default style attribute is used for every attribute lookup in this constructor,
        // so all of them read the same theme defaults.
        super(checkContext(context), attrs, R.attr.autoCompleteTextViewStyle);
        ThemeChecker.checkTheme(this, getContext());
        StyledAttributes p = StyledAttributes.obtain(getContext(), attrs, POPUP_BACKGROUND_ATTRS, R.attr.autoCompleteTextViewStyle);
        // The drop-down background is replaced only when the attribute has a value. recycle
        // follows on both paths, after the last read from p.
        if (p.hasValue(0)) {
            setDropDownBackgroundDrawable(p.getDrawable(0));
        }
        p.recycle();
        // The helpers are created only after super() returns. The View constructor can call
        // overridden setters such as setBackgroundDrawable while these fields are still null,
        // which is why every override checks them for null.
        this.backgroundHelper = new BackgroundTintHelper(this);
        this.backgroundHelper.loadFromAttributes(attrs, R.attr.autoCompleteTextViewStyle);
        this.textHelper = new TextHelper(this);
        this.textHelper.loadFromAttributes(attrs, R.attr.autoCompleteTextViewStyle);
        // Compound drawable tints are applied once here after loading, and again on each drawable
        // state change.
        this.textHelper.applyCompoundDrawablesTints();
    }

    // Runs the tint check on the context before it is handed to the superclass constructor.
    private static Context checkContext(Context context) {
        TintContextChecker.check(context);
        return context;
    }

    @Override // android.widget.TextView, android.view.View
    public final void drawableStateChanged() {
        // super runs first so the new drawable state is in place before the tints are reapplied.
        super.drawableStateChanged();
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applySupportBackgroundTint();
        }
        TextHelper textHelper = this.textHelper;
        if (textHelper != null) {
            textHelper.applyCompoundDrawablesTints();
        }
    }

    /**
     * Returns null while the helper is absent, for example during superclass construction.
     */
    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintList();
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getSupportBackgroundTintMode();
        }
        return null;
    }

    @Override // android.widget.TextView
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The connection from super, which may be null, is passed with editorInfo to
        // InputConnectionHelper and then returned.
        InputConnection onCreateInputConnection = super.onCreateInputConnection(editorInfo);
        InputConnectionHelper.configure(onCreateInputConnection, editorInfo, this);
        return onCreateInputConnection;
    }

    @Override // android.view.View
    public void setBackgroundDrawable(Drawable drawable) {
        // The drawable is set first and the helper is notified afterwards, so it sees the new
        // background.
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundDrawable();
        }
    }

    @Override // android.view.View
    public void setBackgroundResource(int i) {
        // The helper receives the resource id only after super has applied it.
        super.setBackgroundResource(i);
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundResource(i);
        }
    }

    @Override // android.widget.AutoCompleteTextView
    public void setDropDownBackgroundResource(int i) {
        // The id is resolved through DrawableLoader with this view's context, and the result goes
        // to the drawable setter.
        setDropDownBackgroundDrawable(DrawableLoader.getDrawable(getContext(), i));
    }

    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintList(colorStateList);
        }
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setSupportBackgroundTintMode(mode);
        }
    }

    @Override // android.widget.TextView
    public final void setTextAppearance(Context context, int i) {
        // The helper gets the same context and style id after super has applied them.
        super.setTextAppearance(context, i);
        TextHelper textHelper = this.textHelper;
        if (textHelper != null) {
            textHelper.onSetTextAppearance(context, i);
        }
    }
}
