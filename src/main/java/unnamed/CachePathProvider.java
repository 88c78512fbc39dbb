package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * The text reader's per-section cache files of one book (under the ".pbtmpcache" cache folder).
 * The files are built by {@link PdfTextCache}: from the sections saved in the database, or from
 * blocks of 100 lines when the file remark is a line count.
 */
public final class CachePathProvider {
    public final String txtPath;
    private final PdfTextCache cache;

    public CachePathProvider(String txtPath) {
        this.txtPath = txtPath;
        this.cache = new PdfTextCache(txtPath);
    }

    /** The cache of the current section (saved sections or 100-line blocks, by the file remark). */
    public File createCurrentSection(int charsPerLine) {
        return cache.createCacheFile(charsPerLine);
    }

    /** The cache of the current saved (database) section. */
    public File createFromSavedSection(int charsPerLine) {
        return cache.createWrappedCache(charsPerLine);
    }

    /** The cache of the current numbered 100-line block. */
    public File createFromNumberedSection(int charsPerLine) {
        return cache.createSplitCache(charsPerLine);
    }

    /** The cache of the current section for the speech service. */
    public File getCacheFile(int charsPerLine) {
        return cache.createCacheFile(charsPerLine);
    }

    /**
     * Whether the section index of the book is complete (then the text cache may be dropped);
     * null when the book is missing.
     */
    public Boolean isKeepTextCache() {
        return cache.isIndexComplete();
    }

    /** Same as {@link #isKeepTextCache()}: whether the book's section index is complete. */
    public Boolean isCached() {
        return cache.isIndexComplete();
    }

    /** Same as {@link #createCurrentSection(int)}. */
    public File openCacheFile(int charsPerLine) {
        return cache.createCacheFile(charsPerLine);
    }

    /** The cache of the saved section just moved to (same as {@link #createFromSavedSection(int)}). */
    public File reloadCacheFile(int charsPerLine) {
        return cache.createWrappedCache(charsPerLine);
    }

    /**
     * Writes one text line wrapped to lines of chunkSize width units (a Latin-1 character counts
     * 0.65, any other 1); an empty line stays an empty line.
     */
    public static void writeLine(int chunkSize, Writer writer, String line) throws IOException {
        int length = line.length();
        if (length == 0) {
            writer.write("\n");
            return;
        }
        StringBuilder sb = new StringBuilder();
        float count = 0;
        for (int i = 0; i < length; i++) {
            char c = line.charAt(i);
            count += c <= 255 ? 0.65f : 1f;
            sb.append(c);
            if (count >= chunkSize) {
                writer.write(sb.append('\n').toString());
                sb.setLength(0);
                count = 0;
            }
        }
        if (sb.length() > 0) {
            writer.write(sb.append('\n').toString());
        }
    }
}
