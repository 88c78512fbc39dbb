package unnamed;

/**
 * A StringBuilder started with the given text (both names are the same call).
 */
public final class StringBuilderFactory {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
