package unnamed;

import android.view.View;

/**
 * Buttons of ReaderFragment: 0 forward (hide the panels and go on reading), 1 start or stop auto
 * reading (messages 1001/1004), 2 previous section, 3 next section, 4 skip (the last page of the
 * section). Sibling of ActivityButtonListener.
 */
public final class ReaderReadingClickListener implements View.OnClickListener {
    public final ReaderFragment fragment;
    public final int kind;

    public ReaderReadingClickListener(ReaderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        ReaderFragment f = fragment;
        switch (kind) {
            case 0:
                f.binding.readerSurface.getPageListener().hidePanels();
                break;
            case 1:
                if (f.binding.readSwitch.readState) {
                    f.uiHandler.sendEmptyMessage(1004);
                    break;
                }
                f.binding.readSwitch.setReadState(true);
                f.binding.sectionButton.setEnabled(false);
                f.binding.loadingView.setVisibility(View.GONE);
                f.binding.readerSurface.getPageListener().hidePanels();
                f.scheduler = AutoReadTimer.start(f.uiHandler, 1004);
                if (f.isSpeechEnabled()) {
                    f.binding.readerSurface.speak();
                } else {
                    f.uiHandler.sendEmptyMessageDelayed(1001, f.readerSettings.autoSeconds * 1000L);
                }
                break;
            case 2:
            case 3:
                if (f.txtPath != null && SectionMover.move(f.txtPath, kind == 3)) {
                    if (f.cacheFile != null && f.cacheFile.exists()) {
                        FileUtils.deleteFile(f.cacheFile);
                    }
                    f.cacheFile = null;
                    f.sequentialRead = true;
                    ReaderFragment.turnToNextPage(f, 0, 0);
                }
                break;
            default:
                RecordDatabase db = RecordDatabase.INSTANCE;
                PdfRecord rec = f.txtPath == null ? null : db.findFileInfoByName(f.txtPath);
                if (rec != null) {
                    int rows = Math.max(1, f.rowsPerPage);
                    db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, Math.max(1, (f.pageCount + rows - 1) / rows));
                    f.sequentialRead = true;
                    ReaderFragment.turnToNextPage(f, 0, 0);
                }
                break;
        }
    }
}
