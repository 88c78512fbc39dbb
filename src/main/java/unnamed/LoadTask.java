/*
 * Fills the fragment's shared fields and readState from the cache file and the record database on
 * the calling thread, then posts exactly one DispatchRunnable to the main looper, so the UI update
 * runs there even after an exception.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * TxtReaderFragment's first load, off the UI thread: the chapter index is started
 * (PdfTextCache.isIndexComplete), the current section is cut into lines, the saved page is read
 * and stored one ahead, and DispatchRunnable 1 shows it on the UI thread (null lines when
 * reading failed).
 */
public final class LoadTask implements Runnable {
    public final TxtReaderFragment fragment;
    public final int kind;

    public LoadTask(TxtReaderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        TxtReaderFragment f = fragment;
        TxtReaderFragment.ReadState state = f.readState;
        List<String> lines = null;
        try {
            Boolean complete = f.cacheFileHelper.isIndexComplete();
            // A null answer from isIndexComplete counts as complete.
            state.cachedFlag = complete == null || complete;
            f.cacheFile = f.cacheFileHelper.createCacheFile(f.charsPerLine);
            f.fileLength = FileUtils.readFileCount(f.cacheFile);
            RecordDatabase db = RecordDatabase.INSTANCE;
            PdfRecord info = db.findFileInfoByName(f.txtPath);
            // A stored page of 0 or below opens page 1.
            state.page = Math.max(1, info.currentPage);
            lines = readPage(f.cacheFile, f.linesPerPage, state.page, f.fileLength);
            db.updateFileInfoParentAndLength(info.offset, info.lastAccess, state.page + 1);
            String remark = db.getFileRemark(f.txtPath);
            // A numeric remark builds the title from the decoded file name and the section number
            // lastAccess plus one (lastAccess 0 gives 第1节); otherwise a saved record's title is
            // used when one exists.
            if (PermissionUtils.isNumeric(remark)) {
                int separator = f.txtPath.lastIndexOf(File.separator);
                state.title = FileNameObfuscator.getInstance().decodeDisplayName(f.txtPath.substring(separator + 1))
                        + " 第" + (info.lastAccess + 1L) + "节";
            } else {
                FileSaveRecord record = db.getFileSaveRecord(info.lastAccess);
                if (record != null) {
                    state.title = record.title;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing file record, drops partly read lines so the UI gets
            // null.
            lines = null;
        }
        final List<String> shown = lines;
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(f, shown, 1));
    }

    static List<String> readPage(File file, int linesPerPage, int page, int total) throws Exception {
        List<String> lines = new ArrayList<>();
        int begin = linesPerPage * (page - 1);
        int end = Math.min(linesPerPage * page, total);
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            for (int i = 0; i < end; i++) {
                String line = raf.readLine();
                if (line == null) {
                    break;
                }
                if (i >= begin) {
                    lines.add(FileUtils.reencodeUtf8(line));
                }
            }
        }
        return lines;
    }
}
