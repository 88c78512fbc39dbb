package unnamed;

/**
 * Small helpers. concat appends two strings to a builder and returns the text.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * Outlined linear step: (end - start) * fraction + base; ArgbEvaluator passes start as base.
     */
    public static float interpolate(float end, float start, float fraction, float base) {
        return (end - start) * fraction + base;
    }
}
