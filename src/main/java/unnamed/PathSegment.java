package unnamed;

/**
 * One command of the splash logo path (LoadDrawable2): its letter and its numbers, already scaled
 * to the screen, separated by spaces or commas. params stays null for a command without numbers.
 */
public final class PathSegment {
    public char command;
    public String params;
}
