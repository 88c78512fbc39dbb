package unnamed;

import com.melrovik.privatebox.tools.CTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Completes the chapter index of a text file, synchronously. PdfTextCache.isIndexComplete only
 * stores the first chapter; this scans on from the end of the last stored chapter, stores one
 * save record (title, start byte, end byte) per chapter title CTools.isTitle finds, and marks the
 * fileInfo record SECTION_END. Compressed (txtz) files are scanned in their cache copy.
 */
public final class SectionLoader {
    private SectionLoader() {
    }

    public static void load(String txtPath) {
        File file = new File(txtPath);
        if (!file.exists()) {
            return;
        }
        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord info = db.findFileInfoByName(txtPath);
        if (info == null) {
            return;
        }
        if ("txtz".equalsIgnoreCase(FileNameObfuscator.getInstance().extensionOf(txtPath))) {
            file = FileUtils.getCacheFileForPath(file);
            if (file == null) {
                return;
            }
        }
        long start = 0L;
        String title = null;
        long lastId = db.getMaxFileSaveId(info.offset);
        if (lastId > 0L) {
            start = db.getFileSaveRecord(lastId).endPos;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long length = raf.length();
            raf.seek(start);
            long lineStart = start;
            byte[] bytes;
            while ((bytes = FileUtils.readLineBytes(raf)) != null) {
                long next = raf.getFilePointer();
                if (bytes.length > 0) {
                    String line = new String(bytes, StandardCharsets.UTF_8).trim();
                    if (CTools.isTitle(line)) {
                        // a title ends the chapter before it; the first chapter of a new index
                        // starts at byte 0, a continued index at the end of its last chapter
                        if (title != null) {
                            if (lineStart > start) {
                                db.insertFileSaveRecord(title, info.offset, start, lineStart);
                            }
                            start = lineStart;
                        }
                        title = line;
                    }
                }
                lineStart = next;
            }
            if (title != null && length > start) {
                db.insertFileSaveRecord(title, info.offset, start, length);
            }
        } catch (Exception ignored) {
        }
        if (info.lastAccess <= 0L) {
            long first = db.getMinFileSaveId(info.offset);
            if (first > 0L) {
                db.updateFileInfoParentAndLength(info.offset, first, Math.max(1, info.currentPage));
            }
        }
        db.markFileInfoSectionEnd(info.offset);
    }
}
