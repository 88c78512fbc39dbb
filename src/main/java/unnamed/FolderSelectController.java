package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;

/**
 * Row taps of the export-all target chooser (FolderSelectFragment), the twin of FolderItemListener
 * and FolderSelectCallback: the add row creates the folder item.name inside item.path, a tapped
 * folder icon opens the folder, and every tap makes item.path the chosen folder.
 */
public final class FolderSelectController implements FolderSelectListener {
    public final FolderSelectFragment fragment;

    public FolderSelectController(FolderSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemAction(FileItem item, View view) {
        if (item.type == -3) {
            if (new File(item.path, item.name).mkdir()) {
                fragment.navigateTo(item.path);
            } else {
                Toast.makeText(fragment.requireActivity(), R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
            }
        } else if (view instanceof ImageView && item.isDirectory) {
            fragment.navigateTo(item.path);
        }
        fragment.currentPath = item.path;
        fragment.pathNavigator.refreshPath(fragment.currentPath, false);
    }
}
