package unnamed;

import android.view.View;

/**
 * The name (kind 0) and the detail line (kind 1) of a box list row: both act as a tap on the row's
 * icon.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final FileListAdapter.FileViewHolder holder;
    public final int kind;

    public ItemClickListener(FileListAdapter.FileViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        holder.iconView.callOnClick();
    }
}
