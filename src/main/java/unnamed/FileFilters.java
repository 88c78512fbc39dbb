package unnamed;

/**
 * The file filters of the lists under the names their callers use; each is one of the
 * {@link FileListFilter} modes.
 */
public final class FileFilters {
    /** Non-hidden entries that exist. */
    public static final FileListFilter VISIBLE = FileListFilter.VISIBLE_FILES;
    public static final FileListFilter visible = FileListFilter.VISIBLE_FILES;
    public static final FileListFilter COUNT_FILTER = FileListFilter.EXISTING_FILES;
    public static final FileListFilter EXPORT_FILTER = FileListFilter.EXISTING_FILES;
    public static final FileListFilter LIST_FILTER = FileListFilter.EXISTING_VISIBLE;
    public static final FileListFilter MEDIA_FILTER = FileListFilter.EXISTING_VISIBLE;
    public static final FileListFilter EXISTING_ENTRIES = FileListFilter.EXISTING_ENTRIES;
    /** Readable device entries outside the box and caches (import picker). */
    public static final FileListFilter SELECT_FILTER = FileListFilter.IMPORTABLE_FILES;
    /** Readable entries outside the box (search). */
    public static final FileListFilter SEARCH = FileListFilter.READABLE_ENTRIES;

    private FileFilters() {
    }
}
