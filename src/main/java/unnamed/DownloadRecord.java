package unnamed;

/**
 * One row of the downloadRecord table (a browser download), or with id -1 a page saved into the
 * download folder without a record. selected and progress are list state.
 */
public final class DownloadRecord {
    public long id = -1;
    public String downloadUri = "";
    public String downloadFile = "";
    public long downloadBytes;
    public long downloadLength;
    public long progress;
    public boolean selected;
}
