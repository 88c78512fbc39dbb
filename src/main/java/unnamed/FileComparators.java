package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * The order of the file lists: folders first, then by name (case ignored).
 */
public final class FileComparators {
    public static final Comparator<File> SORT_ORDER = (a, b) -> {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    };

    private FileComparators() {
    }
}
