/*
 * File filter whose test is picked by a mode number fixed at construction, with one shared
 * instance for each mode from 0 to 8, for passing to listing calls. Every mode rejects null. Modes
 * 0, 1, 3, 4, 5, 6 and 7 also reject hidden entries and finally require the entry to exist. Mode 2
 * and the default branch instead require the entry to be readable and, for a directory, to have a
 * non-null listing. Modes 0, 5, 6 and 7 apply the same test.
 */
package unnamed;


import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileListFilter implements FileFilter
{

    public static final FileListFilter VISIBLE_FILES = new FileListFilter(0);
    public static final FileListFilter VISIBLE_DIRECTORIES = new FileListFilter(1);
    public static final FileListFilter IMPORTABLE_FILES = new FileListFilter(2);
    public static final FileListFilter NON_PRIVATE_FILES = new FileListFilter(3);
    public static final FileListFilter NON_PRIVATE_DIRECTORIES = new FileListFilter(4);
    public static final FileListFilter EXISTING_FILES = new FileListFilter(5);
    public static final FileListFilter EXISTING_ENTRIES = new FileListFilter(6);
    public static final FileListFilter EXISTING_VISIBLE = new FileListFilter(7);

    /**
     * Mode 8 has no case of its own and falls to the default branch.
     */
    public static final FileListFilter READABLE_ENTRIES = new FileListFilter(8);

    public final int mode;

    public FileListFilter(int mode) {

        super();

        this.mode = mode;
    }

    // The unused locals below are static reads that make sure the owning classes are initialised.
    @Override
    public final boolean accept(File pathname) {

        // The default branch sits before other cases in the source, but a switch dispatches by
        // value, so that branch only runs for mode 8 or for modes not listed.
        switch (mode) {

            case 2: {

                // An importable entry must be visible, readable and free of both marker substrings
                // in its own name. A directory must also give a non-null listing, and File.list
                // returns null when a directory cannot be read.
                return pathname != null
                        && !pathname.isHidden()
                        && !pathname.getName().contains(".pbcache")
                        && !pathname.getName().contains(".privatebox")
                        && pathname.canRead() && (!pathname.isDirectory()
                        || pathname.list() != null);
            }

            default: {

                // Unlike mode 2, this tests the canonical path, so an entry is rejected when any
                // folder along its resolved path carries the private marker. Hidden entries are
                // allowed here.
                return pathname != null && pathname.canRead()
                        && !FileUtils.getCanonicalPathOrEmpty(pathname)
                        .contains(".privatebox")
                        && (!pathname.isDirectory() || pathname.list() != null);
            }

            case 6: {

                if (pathname != null && !pathname.isHidden()) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 1: {

                if (pathname != null
                        && pathname.isDirectory()
                        && !pathname.isHidden()) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 5: {

                if (pathname != null
                        && !pathname.isHidden()) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 3: {

                // Any path containing the data path from AppContextHolder is excluded, which keeps
                // entries beneath that folder out of the results.
                if (pathname != null
                        && !pathname.isHidden()
                        && !pathname.getPath().contains(AppContextHolder.getInstance().dataPath)) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 4: {

                // Only visible directories whose own name lacks both marker substrings pass; the
                // names of parent folders are not checked.
                if (pathname != null
                        && !pathname.isHidden()
                        && pathname.isDirectory()
                        && !pathname.getName().contains(".pbcache")
                        && !pathname.getName().contains(".privatebox")) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 7: {

                if (pathname != null
                        && !pathname.isHidden()) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }

            case 0: {

                if (pathname != null && !pathname.isHidden()) {

                    AtomicInteger counter = FileUtils.pendingCount;
                    return pathname.exists();
                }

                return false;
            }
        }
    }
}
