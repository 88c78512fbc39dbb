package unnamed;

import android.widget.SeekBar;

import com.melrovik.privatebox.activity.TXTReaderActivity;

/**
 * Font size bar of TXTReaderActivity. On release the size is saved, the page metrics are
 * recomputed, the section file is cut again for the new line width, and the page at the same
 * share of the section is shown (the activity twin of FontSizeListener2).
 */
public final class ReaderSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TXTReaderActivity activity;

    public ReaderSeekListener(TXTReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        TXTReaderActivity a = activity;
        a.config.setFontSize(seekBar.getProgress());
        int oldPages = TXTReaderActivity.pageCount(a.totalCount, a.pageSize);
        a.updateTextSize();
        if (a.filePath == null || a.sectionFiles == null) {
            return;
        }
        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord rec = db.findFileInfoByName(a.filePath);
        if (rec == null) {
            return;
        }
        if (a.currentFile != null && a.currentFile.exists()) {
            FileUtils.deleteFile(a.currentFile);
        }
        a.currentFile = a.sectionFiles.createCacheFile(a.charsPerLine);
        a.totalCount = FileUtils.readFileCount(a.currentFile);
        int newPages = TXTReaderActivity.pageCount(a.totalCount, a.pageSize);
        // the stored page runs one ahead of the shown one after a forward turn
        int shown = a.firstPage ? rec.currentPage - 1 : rec.currentPage + 1;
        int page = Math.max(1, Math.min(newPages, shown * newPages / Math.max(1, oldPages)));
        db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, page);
        a.firstPage = true;
        a.showPage(0, 0);
    }
}
