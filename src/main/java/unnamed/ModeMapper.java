package unnamed;

/**
 * R8 enum-unboxing helper: an operation is stored as its ordinal + 1, 0 meaning "none". All three
 * names map a stored value back to the ordinal.
 */
public final class ModeMapper {

    public static int toCode(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return value - 1;
    }

    public static int toIndex(int value) {
        return value - 1;
    }
}
