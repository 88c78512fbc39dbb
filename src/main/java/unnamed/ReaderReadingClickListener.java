/*
 * Handles ReaderFragment's reading buttons, each instance fixed to one kind. Auto reading is
 * driven through the fragment's uiHandler: a timer from AutoReadTimer posts 1004 and, without
 * speech, a delayed 1001 after the configured seconds. Section moves and skip change the stored
 * position in the record database and then call ReaderFragment.turnToNextPage to load it.
 */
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
        switch (kind) {
            case 0:
                fragment.binding.readerSurface.getPageListener().hidePanels();
                break;
            case 1:
                // Already auto reading: a second press only posts 1004 and leaves the views as
                // they are.
                if (fragment.binding.readSwitch.readState) {
                    fragment.uiHandler.sendEmptyMessage(1004);
                    break;
                }
                // The state flag is set first, so a later press takes the stop branch above.
                fragment.binding.readSwitch.setReadState(true);
                fragment.binding.sectionButton.setEnabled(false);
                fragment.binding.loadingView.setVisibility(View.GONE);
                fragment.binding.readerSurface.getPageListener().hidePanels();
                fragment.scheduler = AutoReadTimer.start(fragment.uiHandler, 1004);
                // With speech on, speaking drives page turns and no 1001 is posted here.
                if (fragment.isSpeechEnabled()) {
                    fragment.binding.readerSurface.speak();
                } else {
                    // Seconds to milliseconds: 15 gives a 1001 after 15000 ms.
                    fragment.uiHandler.sendEmptyMessageDelayed(1001, fragment.readerSettings.autoSeconds * 1000L);
                }
                break;
            case 2:
            case 3:
                // Kind 3 moves forward and kind 2 back; nothing changes when there is no path or
                // the move reports false.
                if (fragment.txtPath != null && SectionMover.move(fragment.txtPath, kind == 3)) {
                    // The cached section file belongs to the old section, so it is deleted and
                    // cleared before the next page is loaded.
                    if (fragment.cacheFile != null && fragment.cacheFile.exists()) {
                        FileUtils.deleteFile(fragment.cacheFile);
                    }
                    fragment.cacheFile = null;
                    fragment.sequentialRead = true;
                    ReaderFragment.turnToNextPage(fragment, 0, 0);
                }
                break;
            default:
                RecordDatabase db = RecordDatabase.INSTANCE;
                PdfRecord rec = fragment.txtPath == null ? null : db.findFileInfoByName(fragment.txtPath);
                if (rec != null) {
                    // rowsPerPage is raised to 1 so the division below cannot divide by zero.
                    int rows = Math.max(1, fragment.rowsPerPage);
                    // Ceiling division gives the last page: pageCount 45 and 20 rows give (45 +
                    // 19) / 20 = 3; a pageCount of 0 gives 0, raised to 1.
                    db.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, Math.max(1, (fragment.pageCount + rows - 1) / rows));
                    fragment.sequentialRead = true;
                    ReaderFragment.turnToNextPage(fragment, 0, 0);
                }
                break;
        }
    }
}
