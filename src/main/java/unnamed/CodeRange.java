package unnamed;

/**
 * One bfrange line of a CMap: source codes start..end map to the consecutive codes from code.
 */
public final class CodeRange {
    public int start;
    public int end;
    public int code;
}
