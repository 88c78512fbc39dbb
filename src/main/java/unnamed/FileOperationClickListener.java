/*
 * Each button gets its own instance with a fixed kind. Kind 0 only hides the list. Every other
 * kind stores an operation mode in the fragment, relabels the bottom bar's confirm item for it,
 * and then calls showOperations so the picking bar appears.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.melrovik.privatebox.R;

/**
 * Buttons of the players' file list: 0 closes the list; 1 delete, 2 copy to a folder and 3 share
 * each pick files first (operation modes 1, 7 and 6), confirmed from the bottom bar.
 */
public final class FileOperationClickListener implements View.OnClickListener {
    public final FileListFragment2 fragment;
    public final int kind;

    public FileOperationClickListener(FileListFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // hide keeps the fragment added with its state, so showing the list again does not rebuild
        // it; nothing else is changed here.
        if (kind == 0) {
            fragment.getParentFragmentManager().beginTransaction().hide(fragment).commit();
            return;
        }
        MenuItem confirm = fragment.bottomNav.getMenu().findItem(R.id.operation_confirm);
        switch (kind) {
            case 1:
                fragment.operationMode = 1;
                confirm.setTitle(R.string.view_confirm);
                confirm.setIcon(R.drawable.ic_delete);
                break;
            case 2:
                fragment.operationMode = 7;
                confirm.setTitle(R.string.select_target_folder);
                confirm.setIcon(R.drawable.ic_data_export);
                break;
            // Any kind other than 0, 1 or 2 reaches this branch and selects share, not only 3.
            default:
                fragment.operationMode = 6;
                confirm.setTitle(R.string.share_files);
                confirm.setIcon(R.drawable.ic_data_export);
                break;
        }
        // Mode, title and icon are set before showOperations, so the bar appears already labelled
        // for the chosen operation.
        fragment.showOperations(fragment.bottomNav, fragment.operationBar);
    }
}
