package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's extension → MIME type table. Compressible types (plain text) are stored in the box
 * gzipped and encrypted under their extension plus "z" (e.g. "txtz"); those entries carry the
 * MIME type {@link #GZIP_TEXT}. The lookups take a file name, a path or a bare extension.
 * An entry's type, subtype, category, kind and format all hold its MIME type; the is* helpers
 * take a MIME type.
 */
public final class MimeTypes {

    /** MIME type of a gzipped text file stored in the box ("txtz"). */
    public static final String GZIP_TEXT = "text/x-privatebox-gzip";

    public static final class MimeEntry {
        public final String extension;
        public final String mimeType;
        public final String type;
        public final String subtype;
        public final String category;
        public final String kind;
        public final String format;

        public MimeEntry(String extension, String mimeType) {
            this.extension = extension;
            this.mimeType = mimeType;
            this.type = mimeType;
            this.subtype = mimeType;
            this.category = mimeType;
            this.kind = mimeType;
            this.format = mimeType;
        }
    }

    private static final Map<String, MimeEntry> ENTRIES = new HashMap<>();

    private static void add(String mime, String... extensions) {
        for (String ext : extensions) {
            ENTRIES.put(ext, new MimeEntry(ext, mime));
        }
    }

    static {
        add("text/plain", "txt");
        add("text/csv", "csv");
        add("text/html", "html", "htm", "xhtml");
        add("text/html", "mht", "mhtml");
        add("text/xml", "xml");
        add("application/json", "json");
        add("application/pdf", "pdf");
        add("application/msword", "doc");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/epub+zip", "epub");
        add("application/zip", "zip");
        add("application/x-rar-compressed", "rar");
        add("application/x-7z-compressed", "7z");
        add("application/gzip", "gz");
        add("application/vnd.android.package-archive", "apk");
        add("image/jpeg", "jpg", "jpeg");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("image/heif", "heic", "heif");
        add("audio/mpeg", "mp3");
        add("audio/mp4", "m4a");
        add("audio/aac", "aac");
        add("audio/wav", "wav");
        add("audio/ogg", "ogg");
        add("audio/flac", "flac");
        add("audio/amr", "amr");
        add("video/mp4", "mp4", "m4v");
        add("video/3gpp", "3gp");
        add("video/webm", "webm");
        add("video/x-matroska", "mkv");
        add("video/avi", "avi");
        add("video/quicktime", "mov");
        add("video/x-flv", "flv");
        add("video/x-ms-wmv", "wmv");
        add("video/mp2ts", "ts");
        // gzip-wrapped box variants of the compressible types
        add(GZIP_TEXT, "txtz");
    }

    private MimeTypes() {
    }

    /** The extension of a file name or path (text after the last '.', "" when none). */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        if (dot <= slash || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * The entry for a file name, a path or a bare extension; null when unknown. A stored box name
     * ("....ext.wpbf") is looked up by the extension before ".wpbf".
     */
    public static MimeEntry lookup(String nameOrExtension) {
        if (nameOrExtension == null || nameOrExtension.isEmpty()) {
            return null;
        }
        String name = nameOrExtension.endsWith(".wpbf")
                ? nameOrExtension.substring(0, nameOrExtension.length() - 5) : nameOrExtension;
        String ext = getExtension(name);
        if (ext.isEmpty()) {
            ext = name;
        }
        return ENTRIES.get(ext.toLowerCase(Locale.ROOT));
    }

    public static MimeEntry fromExtension(String ext) {
        return lookup(ext);
    }

    public static MimeEntry forExtension(String ext) {
        return lookup(ext);
    }

    public static MimeEntry findEntry(String ext) {
        return lookup(ext);
    }

    public static MimeEntry getTypeInfo(String ext) {
        return lookup(ext);
    }

    public static MimeEntry fromFileName(String name) {
        return lookup(name);
    }

    public static MimeEntry fromPath(String path) {
        return lookup(path);
    }

    public static MimeEntry getEntry(String path) {
        return lookup(path);
    }

    /** MIME type for an extension, or null when unknown. */
    public static String getMimeType(String ext) {
        MimeEntry entry = lookup(ext);
        return entry == null ? null : entry.mimeType;
    }

    /** The lower-case extension of a path ("mht"/"mhtml" for web archives). */
    public static String getType(String path) {
        return getExtension(path).toLowerCase(Locale.ROOT);
    }

    public static boolean isImage(String mime) {
        return mime != null && mime.startsWith("image/");
    }

    public static boolean isAudio(String mime) {
        return mime != null && mime.startsWith("audio/");
    }

    public static boolean isVideo(String mime) {
        return mime != null && mime.startsWith("video/");
    }

    public static boolean isText(String mime) {
        return mime != null && mime.startsWith("text/");
    }

    public static boolean isDocument(String mime) {
        return mime != null && (mime.equals("application/pdf") || mime.equals("application/msword")
                || mime.equals("application/epub+zip") || mime.startsWith("application/vnd.ms-")
                || mime.startsWith("application/vnd.openxmlformats-officedocument."));
    }

    /** Types that are gzipped on import (plain text). */
    public static boolean isCompressible(String mime) {
        return "text/plain".equals(mime);
    }

    /** The gzip-wrapped box types (extension + "z"). */
    public static boolean isGzipType(String mime) {
        return GZIP_TEXT.equals(mime);
    }

    public static boolean isCompressed(String mime) {
        return isGzipType(mime);
    }

    public static boolean isZipped(String mime) {
        return isGzipType(mime);
    }

    public static boolean isGzipped(String mime) {
        return isGzipType(mime);
    }

    public static boolean isVideoCategory(String mime) {
        return isGzipType(mime);
    }

    public static boolean isTextMime(String mime) {
        return isGzipType(mime);
    }
}
