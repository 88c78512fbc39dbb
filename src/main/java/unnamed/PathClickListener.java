package unnamed;

import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.view.PathNavigatorView;

/**
 * The import list's path-bar listener, also handed to its FileImportAdapter as the item callback:
 * a chosen folder is listed and the path bar follows it.
 */
public final class PathClickListener implements PathNavigatorView.OnItemClickListener, FolderImportListFragment.ImportCallback {
    public final FolderImportListFragment fragment;

    public PathClickListener(FolderImportListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(String path) {
        fragment.refreshList(path);
        fragment.pathNavigator.refreshPath(path, false);
    }
}
