/*
 * Radio button that takes its button tint from the style's attribute at index 0. When the flag at
 * index 1 is set and no tint is present, it takes the tint from a color list derived from the
 * theme's surface, on-surface and activated colors. The derived list is built once and cached, and
 * it is applied when the view attaches to a window or when the flag is switched on.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melrovik.privatebox.R;

public final class ThemedRadioButton extends BaseRadioButton {
  /**
   * A Boolean value that indicates whether the color of this view should use Material colors
   */
  public boolean useMaterialThemeColors;

  /**
   * Cached after its first build and never rebuilt, so later theme changes do not reach it.
   */
  public ColorStateList materialTintList;

  /**
   * ColorStateList takes the first row that matches, and row i is paired with color i. A negative
   * attribute means that state must be absent.
   */
  public static final int[][] STATE_LIST =
          new int[][] {
                  new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
                  new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
                  new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
                  new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
          };

  public ThemedRadioButton(Context context, AttributeSet attrs) {
    // The context is wrapped by MaterialStyles.create before the super call, and getContext() then
    // returns that wrapped context, which the attribute reads below use.
    super(
            MaterialStyles.create(context, attrs, R.attr.radioButtonStyle,
                    R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
            attrs);
    Context context2 = getContext();

    // Read styled attributes
    TypedArray a =
            TypedArrayUtils.obtainStyledAttributes(
                    context2,
                    attrs,
                    Styleables.RADIO_BUTTON,
                    R.attr.radioButtonStyle,
                    R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

    // Index 0 of Styleables.RADIO_BUTTON is the explicit button tint; when it is set, the button
    // tint is no longer null, so the theme colors are not applied on attach.
    if (a.hasValue(0)) {
      setButtonTintList(
              TintUtils.createTintList(
                      context2, a, 0));
    }

    // Read before recycle, because the TypedArray must not be used after it is recycled; the flag
    // is off when the attribute is missing.
    useMaterialThemeColors = a.getBoolean(1, false);
    a.recycle();
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();

    // If no color has been set for the button use the theme's.
    if (useMaterialThemeColors && getButtonTintList() == null) {
      setUseMaterialThemeColors(true);
    }
  }

  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialTintList == null) {
      int[] colorStateList = new int[STATE_LIST.length];

      int colorControlActivated = ArgumentChecks.resolveColor(this, R.attr.colorControlActivated);
      int colorOnSurface = ArgumentChecks.resolveColor(this, R.attr.colorOnSurface);
      int colorSurface = ArgumentChecks.resolveColor(this, R.attr.colorSurface);

      // Each entry goes with the STATE_LIST row of the same index: 1.0 for enabled and checked,
      // 0.54 for enabled and unchecked, 0.38 for both disabled rows.
      colorStateList[0] = ArgumentChecks.blend(colorSurface, colorControlActivated, 1.0F);
      colorStateList[1] = ArgumentChecks.blend(colorSurface, colorOnSurface, 0.54F);
      colorStateList[2] = ArgumentChecks.blend(colorSurface, colorOnSurface, 0.38F);
      colorStateList[3] = ArgumentChecks.blend(colorSurface, colorOnSurface, 0.38F);

      materialTintList = new ColorStateList(STATE_LIST, colorStateList);
    }

    return materialTintList;
  }

  /**
   * Whether the color of this view should use Material colors.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Turning the flag off clears the tint to null but keeps the cached list for later use.
    setButtonTintList(useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
