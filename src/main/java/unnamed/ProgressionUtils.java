package unnamed;

/**
 * Text tests used by the app (kotlin's CharSequence.isEmpty/isBlank).
 */
public final class ProgressionUtils {
    private ProgressionUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }
}
