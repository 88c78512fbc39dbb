package unnamed;

/**
 * Stored PDF state; currentPage is the zero-based page restored when the file is reopened.
 */
public final class PdfRecord extends FileItem {
    public String label;
    public long offset = 0L;
    public int currentPage = 0;
    public boolean locked = false;
    public long lastAccess = 0;
}
