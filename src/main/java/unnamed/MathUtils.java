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
}
