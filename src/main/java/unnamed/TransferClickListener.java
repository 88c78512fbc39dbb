package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.melrovik.privatebox.R;

/**
 * Device explorer buttons that move files: kind 0 move to another device folder (mode 2), any
 * other kind import into the box (mode 4). Enters selection mode like OperationClickListener.
 */
public final class TransferClickListener implements View.OnClickListener {
    public final FileListFragment fragment;
    public final int kind;

    public TransferClickListener(FileListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MenuItem confirm = fragment.bottomNav.getMenu().findItem(R.id.operation_confirm);
        if (kind == 0) {
            fragment.mode = 2;
            confirm.setTitle(R.string.move_target_folder);
            confirm.setIcon(R.drawable.button_back);
        } else {
            fragment.mode = 4;
            confirm.setTitle(R.string.import_target_folder);
            confirm.setIcon(R.drawable.ic_data_import);
        }
        fragment.showOperationBar(fragment.bottomNav, fragment.operationBar);
    }
}
