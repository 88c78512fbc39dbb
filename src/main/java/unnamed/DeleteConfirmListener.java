package unnamed;

import android.content.DialogInterface;

/**
 * "Confirm" of the web files delete dialog: deletes the selected downloads (file and record)
 * and leaves selection mode.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int count;
    public final WebFilesAdapter adapter;

    public DeleteConfirmListener(Object owner, int count, WebFilesAdapter adapter) {
        this.owner = owner;
        this.count = count;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        adapter.deleteSelected();
        adapter.setSelecting(false);
    }
}
