package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.TXTReaderActivity;

/**
 * Buttons of TXTReaderActivity: 0 forward (hide the panels and go on reading), 1 start or stop
 * auto reading (messages 10010/10040), 2 previous section, 3 next section, 4 skip (the last page
 * of the section). Sibling of ReaderReadingClickListener.
 */
public final class ActivityButtonListener implements View.OnClickListener {
    public final TXTReaderActivity activity;
    public final int kind;

    public ActivityButtonListener(TXTReaderActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        TXTReaderActivity a = activity;
        switch (kind) {
            case 0:
                a.surface.getPageListener().hidePanels();
                break;
            case 1:
                if (a.readStateView.readState) {
                    a.handler.sendEmptyMessage(10040);
                    break;
                }
                a.readStateView.setReadState(true);
                a.sectionsView.setEnabled(false);
                a.bottomPanel.setVisibility(View.GONE);
                a.surface.getPageListener().hidePanels();
                a.scheduler = AutoReadTimer.start(a.handler, 10040);
                if (a.isSpeechEnabled()) {
                    a.surface.speak();
                } else {
                    a.handler.sendEmptyMessageDelayed(10010, a.config.autoSeconds * 1000L);
                }
                break;
            case 2:
            case 3:
                if (a.filePath != null && SectionMover.move(a.filePath, kind == 3)) {
                    if (a.currentFile != null && a.currentFile.exists()) {
                        FileUtils.deleteFile(a.currentFile);
                    }
                    a.currentFile = null;
                    a.firstPage = true;
                    a.showPage(0, 0);
                }
                break;
            default:
                RecordDatabase db = RecordDatabase.INSTANCE;
                PdfRecord rec = a.filePath == null ? null : db.findFileInfoByName(a.filePath);
                if (rec != null) {
                    db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, TXTReaderActivity.pageCount(a.totalCount, a.pageSize));
                    a.firstPage = true;
                    a.showPage(0, 0);
                }
                break;
        }
    }
}
