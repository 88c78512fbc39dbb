package unnamed;

import android.view.View;

/**
 * A long press on a row's name acts as a long press on its icon, which opens the inline rename.
 * Kind 0 is a box list row (FileListAdapter), kind 1 a device list row (FileListAdapter2).
 */
public final class NameLongClickListener implements View.OnLongClickListener {
    public final Object holder;
    public final int kind;

    public NameLongClickListener(Object holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (kind == 0) {
            return ((FileListAdapter.FileViewHolder) holder).iconView.performLongClick();
        }
        return ((FileListAdapter2.FolderBrowserHolder) holder).imageView.performLongClick();
    }
}
