/*
 * Interpolates floats linearly but returns 0 for any result below 0.1, negatives included.
 * Example: from 0 to 1 at fraction 0.05 gives 0.
 */
package unnamed;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

public final class ThresholdFloatEvaluator implements TypeEvaluator {
    public FloatEvaluator evaluator = new FloatEvaluator();
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float result = evaluator.evaluate(fraction, (Float) startValue, (Float) endValue);
        return (result < 0.1f) ? 0f : result;
    }
}
