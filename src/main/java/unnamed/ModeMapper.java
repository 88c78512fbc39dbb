package unnamed;

/**
 * R8 enum-unboxing helper: an operation is stored as its ordinal + 1, 0 meaning "none".
 * ordinalOf maps a stored value back to the ordinal.
 */
public final class ModeMapper {

    public static int ordinalOf(int value) {
        return value - 1;
    }
}
