package unnamed;

import android.view.View;

/**
 * Receives a tap on a row of a folder chooser list (FolderSelectAdapter): the row's item and the
 * tapped view.
 */
public interface FolderSelectListener {
    void onItemAction(FileItem item, View view);
}
