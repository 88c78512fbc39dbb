package unnamed;

/**
 * Builder starters for the readers' section labels: a builder holding a followed by b.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static StringBuilder joinBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
