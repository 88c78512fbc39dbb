/*
 * Builds a background style for a TextView from a style resource. The style covers insets, fill,
 * text and stroke colors, stroke width and a corner shape. fromStyle reads these attributes and
 * passes them to the constructor, which rejects negative insets. applyTo then turns the stored
 * values into a ripple over a shaped, stroked fill, pushed in by the insets, and sets the text
 * color.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.WeakHashMap;

public final class CalendarItemStyle {
    public final Rect insets;
    public final ColorStateList backgroundColor;
    public final ColorStateList textColor;
    public final ColorStateList strokeColor;
    public final int strokeWidth;
    public final ShapeModel itemShape;

    /**
     * Each inset side must be zero or more or the check fails. The Rect is kept as the same
     * object, so changing it later changes the insets used by applyTo.
     */
    public CalendarItemStyle(ColorStateList colorStateList, ColorStateList colorStateList2, ColorStateList colorStateList3, int i, ShapeModel shapeModel, Rect rect) {
        ArgumentChecks.checkNonNegative(rect.left);
        ArgumentChecks.checkNonNegative(rect.top);
        ArgumentChecks.checkNonNegative(rect.right);
        ArgumentChecks.checkNonNegative(rect.bottom);
        this.insets = rect;
        this.textColor = colorStateList2;
        this.backgroundColor = colorStateList;
        this.strokeColor = colorStateList3;
        this.strokeWidth = i;
        this.itemShape = shapeModel;
    }

    public static CalendarItemStyle fromStyle(Context context, int styleResId) {
        // A style id of 0 names no resource, so it is rejected before any attribute is read.
        ArgumentChecks.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, Styleables.CALENDAR_ITEM);
        // Rect takes left, top, right, bottom, so attribute indices 0, 2, 1, 3 fill those sides in
        // that order. An attribute that is not set gives 0.
        Rect rect = new Rect(obtainStyledAttributes.getDimensionPixelOffset(0, 0), obtainStyledAttributes.getDimensionPixelOffset(2, 0), obtainStyledAttributes.getDimensionPixelOffset(1, 0), obtainStyledAttributes.getDimensionPixelOffset(3, 0));
        ColorStateList backgroundColor = ResourceLookup.getColorStateList(context, obtainStyledAttributes, 4);
        ColorStateList textColor = ResourceLookup.getColorStateList(context, obtainStyledAttributes, 9);
        ColorStateList strokeColor = ResourceLookup.getColorStateList(context, obtainStyledAttributes, 7);
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(8, 0);
        // The shape comes from two resource ids, each 0 when absent, with a fallback corner size
        // of 0.
        ShapeModel itemShape = ShapeModel.builder(context, obtainStyledAttributes.getResourceId(5, 0), obtainStyledAttributes.getResourceId(6, 0), new FixedCornerSize(0)).build();
        // The TypedArray must not be read after recycle, so every attribute is pulled out before
        // this call.
        obtainStyledAttributes.recycle();
        return new CalendarItemStyle(backgroundColor, textColor, strokeColor, dimensionPixelSize, itemShape, rect);
    }

    public final void applyTo(TextView textView) {
        MaterialShape background = new MaterialShape();
        MaterialShape mask = new MaterialShape();
        background.setShapeAppearanceModel(this.itemShape);
        mask.setShapeAppearanceModel(this.itemShape);
        background.setFillColor(this.backgroundColor);
        background.setStroke(this.strokeWidth, this.strokeColor);
        textView.setTextColor(this.textColor);
        // The ripple color is the text color at alpha 30 out of 255, so textColor must not be null
        // here. The mask shares the item shape, which keeps the ripple inside that shape.
        RippleDrawable rippleDrawable = new RippleDrawable(this.textColor.withAlpha(30), background, mask);
        Rect rect = this.insets;
        // The insets shrink the drawn background inside the view's bounds, leaving that much empty
        // space on each side.
        InsetDrawable insetDrawable = new InsetDrawable(rippleDrawable, rect.left, rect.top, rect.right, rect.bottom);
        WeakHashMap<View, ViewPropertyAnimation> weakHashMap = ViewSupport.animatorMap;
        textView.setBackground(insetDrawable);
    }
}
