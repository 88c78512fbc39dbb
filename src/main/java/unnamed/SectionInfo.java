package unnamed;

/**
 * A chapter found while indexing a book: one line "startLine\tendLine\ttitle" in the intermediate
 * sections file (format/parse round-trip).
 */
public class SectionInfo extends FileSaveRecord implements Cloneable {

    public String format() {
        String t = title == null ? "" : title.replace('\n', ' ').replace('\r', ' ');
        return startLine + "\t" + endLine + "\t" + t;
    }

    /** The section of a line written by {@link #format()}; a malformed line gives an empty one. */
    public static SectionInfo parse(String line) {
        SectionInfo info = new SectionInfo();
        String[] parts = line == null ? new String[0] : line.split("\t", 3);
        try {
            long start = parts.length > 0 ? Long.parseLong(parts[0].trim()) : 0L;
            long end = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0L;
            info.setRange(parts.length > 2 ? parts[2] : "", start, end);
        } catch (NumberFormatException e) {
            info.setRange("", 0L, 0L);
        }
        return info;
    }

    @Override
    public SectionInfo clone() {
        try {
            return (SectionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
