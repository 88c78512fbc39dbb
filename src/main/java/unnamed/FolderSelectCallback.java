/*
 * Reacts to item actions in a FolderSelectFragment2. The -3 entry creates a folder named item.name
 * inside item.path, then reloads that path or shows a failure toast. An icon tap on a directory
 * opens that directory.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melrovik.privatebox.R;

import java.io.File;

public final class FolderSelectCallback implements FolderSelectListener {
    public final FolderSelectFragment2 fragment;
    public FolderSelectCallback(FolderSelectFragment2 folderSelectFragment2) {
        this.fragment = folderSelectFragment2;
    }

    @Override
    public void onItemAction(FileItem item, View view) {
        if (item.type == -3) {
            String path = item.path;
            String name = item.name;
            // mkdir creates a single level and returns false if the folder already exists or its
            // parent is missing.
            boolean b = new File(path, name).mkdir();
            if (b) {
                this.fragment.refreshList(path);
            } else {
                Toast.makeText(this.fragment.requireActivity(), R.string.fail_to_create_folder,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (view instanceof ImageView && item.isDirectory) {
            this.fragment.refreshList(item.path);
        }
        // Runs for every action, including a failed create, so the selected path and the navigator
        // always follow the item's path.
        FolderSelectFragment2 folderSelectFragment2 = this.fragment;
        folderSelectFragment2.selectedPath = item.path;
        folderSelectFragment2.pathNavigator.setPath(folderSelectFragment2.selectedPath,
                false);
    }

    public void onRecordClick(DownloadRecord record, View view) {

    }
}
