package unnamed;

/**
 * Outlined string concatenation: the text followed by the number.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String s, int value) {
        return s + value;
    }
}
