/*
 * Passes a click on any view to the holder's iconView through callOnClick, so the icon's own
 * listener handles it; both values of kind make the same call.
 */
package unnamed;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {
    public final int kind;
    public final FileImportAdapter.FileImportViewHolder holder;

    public HolderClickListener(FileImportAdapter.FileImportViewHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            this.holder.iconView.callOnClick();
        } else {
            this.holder.iconView.callOnClick();
        }
    }
}
