package unnamed;

import android.widget.SeekBar;

/**
 * Font size bar of ReaderFragment. On release the size is saved, the page metrics are recomputed,
 * the section cache is cut again for the new line width and the page at the same share of the
 * section is shown (twin of FontSizeListener2 and ReaderSeekListener).
 */
public final class FontSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final ReaderFragment fragment;

    public FontSizeListener(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ReaderFragment f = fragment;
        f.readerSettings.setFontSize(seekBar.getProgress());
        int rows = Math.max(1, f.rowsPerPage);
        int oldPages = Math.max(1, (f.pageCount + rows - 1) / rows);
        f.updateLayoutMetrics();
        if (f.txtPath == null) {
            return;
        }
        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord rec = db.findFileInfoByName(f.txtPath);
        if (rec == null) {
            return;
        }
        if (f.cacheFile != null && f.cacheFile.exists()) {
            FileUtils.deleteFile(f.cacheFile);
        }
        f.cacheFile = f.cacheManager.createCurrentSection(f.charsPerLine);
        f.pageCount = FileUtils.readFileCount(f.cacheFile);
        rows = Math.max(1, f.rowsPerPage);
        int newPages = Math.max(1, (f.pageCount + rows - 1) / rows);
        int shown = f.sequentialRead ? rec.currentPage - 1 : rec.currentPage + 1;
        int page = Math.max(1, Math.min(newPages, shown * newPages / oldPages));
        db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, page);
        f.sequentialRead = true;
        ReaderFragment.turnToNextPage(f, 0, 0);
    }
}
