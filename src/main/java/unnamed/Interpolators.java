/*
 * Holds shared static interpolator instances that callers reuse, plus an integer lerp.
 */
package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public final class Interpolators {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final StandardCurveInterpolator standardCurveInterpolator = new StandardCurveInterpolator();
    public static final EaseOutCurveInterpolator easeOutCurveInterpolator = new EaseOutCurveInterpolator();
    public static final EaseInCurveInterpolator easeInCurveInterpolator = new EaseInCurveInterpolator();
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Rounds f*(i2-i) and adds i. For example, lerp(10, 20, 0.25f) gives round(2.5) = 3, so the
     * result is 13. An f outside 0..1 extrapolates past either end.
     */
    public static int lerp(int i, int i2, float f) {
        return Math.round(f * (i2 - i)) + i;
    }
}
