package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.melrovik.privatebox.R;

/**
 * Device explorer buttons that pick an operation and enter selection mode: kind 0 delete (mode 1),
 * kind 1 copy (mode 7), any other kind share/export (mode 6). The bottom bar's confirm item is
 * relabelled for the operation; FileListFragment's confirm then acts on the mode.
 */
public final class OperationClickListener implements View.OnClickListener {
    public final FileListFragment fragment;
    public final int kind;

    public OperationClickListener(FileListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MenuItem confirm = fragment.bottomNav.getMenu().findItem(R.id.operation_confirm);
        switch (kind) {
            case 0:
                fragment.mode = 1;
                confirm.setTitle(R.string.view_confirm);
                confirm.setIcon(R.drawable.ic_delete);
                break;
            case 1:
                fragment.mode = 7;
                confirm.setTitle(R.string.select_target_folder);
                confirm.setIcon(R.drawable.ic_data_export);
                break;
            default:
                fragment.mode = 6;
                confirm.setTitle(R.string.share_files);
                confirm.setIcon(R.drawable.ic_data_export);
                break;
        }
        fragment.showOperationBar(fragment.bottomNav, fragment.operationBar);
    }
}
