package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.melrovik.privatebox.R;

/**
 * Buttons of the players' file list that move files: 0 move to another folder (mode 2), 1 import
 * into the box (mode 4). Files are picked first and confirmed from the bottom bar.
 */
public final class FileActionClickListener implements View.OnClickListener {
    public final FileListFragment2 fragment;
    public final int kind;

    public FileActionClickListener(FileListFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        MenuItem confirm = fragment.bottomNav.getMenu().findItem(R.id.operation_confirm);
        if (kind == 0) {
            fragment.operationMode = 2;
            confirm.setTitle(R.string.move_target_folder);
            confirm.setIcon(R.drawable.button_back);
        } else {
            fragment.operationMode = 4;
            confirm.setTitle(R.string.import_target_folder);
            confirm.setIcon(R.drawable.ic_data_import);
        }
        fragment.showOperations(fragment.bottomNav, fragment.operationBar);
    }
}
