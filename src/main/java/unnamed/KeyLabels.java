package unnamed;

/**
 * Outlined string concatenation (key labels of the keypads, cache keys): the text followed by the
 * number. All four names are the same call.
 */
public final class KeyLabels {
    private KeyLabels() {
    }

    public static String join(String s, int value) {
        return s + value;
    }

    public static String concat(String s, int value) {
        return s + value;
    }

    public static String build(String s, int value) {
        return s + value;
    }

    public static String format(String s, int value) {
        return s + value;
    }
}
