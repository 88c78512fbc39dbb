/*
 * Runs the confirmed delete: each selected path goes through File.delete, the row list is then
 * rebuilt from what survives, selection mode ends, and a toast reports whether any delete failed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * "Confirm" of the device explorer's delete dialog: deletes the selected paths (files and the
 * empty folders selection mode allows), drops them from the adapter's list and ends selection.
 */
public final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final ArrayList<String> paths;
    public final List<FileItem> items;
    public final FileListAdapter2 adapter;
    public final int kind;

    public ConfirmDeleteListener(Object owner, ArrayList<String> paths, List<FileItem> items, FileListAdapter2 adapter, int kind) {
        this.owner = owner;
        this.paths = paths;
        this.items = items;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean failed = false;
        for (String path : paths) {
            // File.delete removes only files and empty folders, so a non-empty folder or a missing
            // path returns false and marks the whole run as failed.
            if (!new File(path).delete()) {
                failed = true;
            }
        }
        List<FileItem> kept = new ArrayList<>();
        for (FileItem item : items) {
            // A row stays when it has no path, its file still exists, or its type is negative; for
            // example a deleted file's row drops out while a non-empty folder's row stays,
            // unselected.
            if (item.path == null || new File(item.path).exists() || item.type < 0) {
                item.selected = false;
                kept.add(item);
            }
        }
        // The same list object is cleared and refilled in place rather than replaced.
        items.clear();
        items.addAll(kept);
        adapter.selectionMode = false;
        adapter.notifyDataSetChanged();
        Toast.makeText(AppConfig.getInstance().context, failed ? R.string.oper_fail : R.string.oper_success, Toast.LENGTH_SHORT).show();
    }
}
