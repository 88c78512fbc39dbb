package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderSelectListFragment;

import java.io.File;

/**
 * Row taps of the box folder chooser (FolderSelectListFragment), the twin of FolderSelectCallback.
 * The add row (type -3) creates the folder item.name inside item.path; a tapped folder icon opens
 * the folder. Every tap then makes item.path the chosen folder and shows it in the path bar.
 */
public final class FolderItemListener implements FolderSelectListener {
    public final FolderSelectListFragment fragment;

    public FolderItemListener(FolderSelectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemAction(FileItem item, View view) {
        if (item.type == -3) {
            if (new File(item.path, item.name).mkdir()) {
                fragment.refreshList(item.path);
            } else {
                Toast.makeText(fragment.requireActivity(), R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
            }
        } else if (view instanceof ImageView && item.isDirectory) {
            fragment.refreshList(item.path);
        }
        fragment.currentPath = item.path;
        boolean isNotMainPath = fragment.operationType == 2 || fragment.operationType == 4;
        fragment.pathNavigator.refreshPath(fragment.currentPath, isNotMainPath);
    }
}
