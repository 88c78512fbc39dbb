/*
 * Dispatches taps on the reader's buttons by the kind fixed at construction, working directly on
 * the public fields of TXTReaderActivity: its handler, the surface's page listener, the panels,
 * the file path and the page state. Starting auto reading flags the read-state view, disables the
 * sections view, hides the bottom panel, schedules the timed stop and then either speaks or posts
 * a delayed page-turn message. The section and skip branches change the stored position first and
 * only then reload page 0 with firstPage set.
 */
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
        switch (kind) {
            case 0:
                activity.surface.getPageListener().hidePanels();
                break;
            case 1:
                // A tap while auto reading is on only posts the stop message; stopping is left to
                // the activity's handling of 10040.
                if (activity.readStateView.readState) {
                    activity.handler.sendEmptyMessage(10040);
                    break;
                }
                activity.readStateView.setReadState(true);
                activity.sectionsView.setEnabled(false);
                activity.bottomPanel.setVisibility(View.GONE);
                activity.surface.getPageListener().hidePanels();
                // The returned scheduler is null when no auto-stop minutes are set, so this field
                // can be null while auto reading runs.
                activity.scheduler = AutoReadTimer.start(activity.handler, 10040);
                if (activity.isSpeechEnabled()) {
                    activity.surface.speak();
                } else {
                    // Without speech the first page turn comes after autoSeconds; for example 10
                    // seconds posts 10010 after 10000 ms.
                    activity.handler.sendEmptyMessageDelayed(10010, activity.config.autoSeconds * 1000L);
                }
                break;
            case 2:
            case 3:
                // Kind 3 moves forward and kind 2 back; nothing changes unless SectionMover
                // reports a move. The current file is then deleted and cleared, so showPage(0, 0)
                // starts from the new section.
                if (activity.filePath != null && SectionMover.move(activity.filePath, kind == 3)) {
                    if (activity.currentFile != null && activity.currentFile.exists()) {
                        FileUtils.deleteFile(activity.currentFile);
                    }
                    activity.currentFile = null;
                    activity.firstPage = true;
                    activity.showPage(0, 0);
                }
                break;
            default:
                RecordDatabase db = RecordDatabase.INSTANCE;
                // With no file path or no record, the skip is ignored.
                PdfRecord rec = activity.filePath == null ? null : db.findFileInfoByName(activity.filePath);
                if (rec != null) {
                    // Offset and lastAccess are passed back as read; the third argument is the
                    // page count computed from totalCount and pageSize.
                    db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, TXTReaderActivity.pageCount(activity.totalCount, activity.pageSize));
                    activity.firstPage = true;
                    activity.showPage(0, 0);
                }
                break;
        }
    }
}
