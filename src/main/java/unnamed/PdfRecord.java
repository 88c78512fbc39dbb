package unnamed;

/**
 * Stored PDF state; currentPage is the zero-based page restored when the file is reopened.
 */
public final class PdfRecord extends FileItem {
    public String label;
    /** The file remark: a line count (digits) when the book is read in 100-line blocks. */
    public String key;
    public long offset = 0L;
    public int currentPage = 0;
    public boolean locked = false;
    public long lastAccess = 0;
}
