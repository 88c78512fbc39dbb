package unnamed;

/**
 * Outlined capacity sum of a string builder: the length of the text as String.valueOf gives it
 * ("null" for null) plus the lengths already counted.
 */
public final class StringLengths {
    private StringLengths() {
    }

    public static int add(String text, int counted) {
        return String.valueOf(text).length() + counted;
    }
}
