/*
 * Blends two packed ARGB colour ints for an Android animator. Each colour channel is unpacked to
 * the range 0..1 and raised to the power 2.2, then passed with the fraction to
 * MathUtils.interpolate. The result is raised back by 1/2.2 and repacked. Alpha skips both power
 * steps. The evaluator keeps no state, so the shared INSTANCE can be reused by any animation.
 */
package unnamed;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float fraction, Object obj, Object obj2) {
        // Both values must be boxed Integers; any other type fails the cast with
        // ClassCastException.
        int startValue = (Integer) obj;
        float startAlpha = ((startValue >> 24) & 255) / 255.0f;
        int endValue = (Integer) obj2;
        float startRed = (float) Math.pow(((startValue >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((startValue >> 8) & 255) / 255.0f, 2.2d);
        float startBlue = (float) Math.pow((startValue & 255) / 255.0f, 2.2d);
        float endRed = (float) Math.pow(((endValue >> 16) & 255) / 255.0f, 2.2d);
        float endGreen = (float) Math.pow(((endValue >> 8) & 255) / 255.0f, 2.2d);
        float endBlue = (float) Math.pow((endValue & 255) / 255.0f, 2.2d);
        // Alpha is blended directly, the colour channels in linear space
        float alpha = MathUtils.interpolate(((endValue >> 24) & 255) / 255.0f, startAlpha, fraction, startAlpha);
        float red = MathUtils.interpolate(endRed, startRed, fraction, startRed);
        float green = MathUtils.interpolate(endGreen, startGreen, fraction, startGreen);
        float blue = MathUtils.interpolate(endBlue, startBlue, fraction, startBlue);
        // 0.4545… is 1/2.2, which undoes the earlier power. For example, a linear 0.5 becomes
        // about 0.73, which is 186 after scaling and rounding.
        float redOut = ((float) Math.pow(red, 0.45454545454545453d)) * 255.0f;
        float greenOut = ((float) Math.pow(green, 0.45454545454545453d)) * 255.0f;
        float blueOut = ((float) Math.pow(blue, 0.45454545454545453d)) * 255.0f;
        // Alpha goes into the top byte. An alpha of 255 shifted by 24 gives a negative int, which
        // is the normal packed form.
        int alphaBits = Math.round(alpha * 255.0f) << 24;
        int upperBits = Math.round(redOut) << 16 | alphaBits | Math.round(greenOut) << 8;
        return Math.round(blueOut) | upperBits;
    }
}
