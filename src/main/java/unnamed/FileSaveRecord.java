package unnamed;

/**
 * A saved text section of a book (table fileSaveRecord): its title (column filePath) and its start
 * and end (columns fileEncType and saveDateTime). Readers use other names for the same values:
 * title = filePath = fileName = name, startLine = encType = start = startOffset = startPos,
 * endLine = saveDateTime = end = endOffset = endPos; {@link #setRange} fills all of them.
 */
public class FileSaveRecord {
    public long id;
    public int index;

    public String title;
    public String filePath;
    public String fileName;
    public String name;

    public long startLine;
    public long encType;
    public long start;
    public long startOffset;
    public long startPos;

    public long endLine;
    public long saveDateTime;
    public long end;
    public long endOffset;
    public long endPos;

    /** Sets the title, start and end under all their names. */
    public final FileSaveRecord setRange(String title, long start, long end) {
        this.title = title;
        this.filePath = title;
        this.fileName = title;
        this.name = title;
        this.startLine = start;
        this.encType = start;
        this.start = start;
        this.startOffset = start;
        this.startPos = start;
        this.endLine = end;
        this.saveDateTime = end;
        this.end = end;
        this.endOffset = end;
        this.endPos = end;
        return this;
    }
}
