package unnamed;

/**
 * One row of the file lists: a file or folder of the box or of the device, or a special row.
 * type: -3 the "add folder" row, -4 a grid placeholder, 0 or more a real entry.
 * Some callers read the same value under another name (displayName = name, filePath = path,
 * directory = isDirectory, kind = type); FileUtils.fillFileInfo fills name, displayName, filePath and
 * directory from path and isDirectory, and thumbName.
 */
public class FileItem {
    /** DB id of the record behind the row (0 when none). */
    public long id;
    /** Full path of the entry on disk. */
    public String path;
    /** Same as path. */
    public String filePath;
    /** Name shown in the list (the decoded name for box files). */
    public String name;
    /** Same as name. */
    public String displayName;
    /** Raw stored file name (encoded for box files). */
    public String fullPath;
    /** File extension of the decoded name, lower case as stored. */
    public String extension;
    /** Row kind: -3 add-folder row, -4 grid placeholder, 0 or more a real entry. */
    public int type;
    /** Same as type. */
    public int kind;
    public boolean isDirectory;
    /** Same as isDirectory. */
    public boolean directory;
    /** Checked in a multi-selection. */
    public boolean selected;
    /** Name of the thumbnail file in the thumbnail folder: the stored file name. */
    public String thumbName;
}
