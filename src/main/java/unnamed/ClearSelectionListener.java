package unnamed;

import android.content.DialogInterface;

/**
 * "Cancel" of the web files delete dialog: clears the selection of the first count rows and
 * leaves selection mode.
 */
public final class ClearSelectionListener implements DialogInterface.OnClickListener {
    public final int count;
    public final WebFilesAdapter adapter;

    public ClearSelectionListener(int count, WebFilesAdapter adapter) {
        this.count = count;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < count; i++) {
            DownloadRecord record = adapter.getFile(i);
            if (record != null) {
                record.selected = false;
            }
        }
        adapter.setSelecting(false);
    }
}
