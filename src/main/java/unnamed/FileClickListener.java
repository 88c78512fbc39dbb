package unnamed;

import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.view.PathNavigatorView;

/**
 * Path-bar listener of the box folder chooser (FolderSelectListFragment): the chosen folder becomes
 * the target, is listed, and the bar follows it. Kind 0 (move and import, inside the box) shows the
 * path below the box root; kind 1 (the other operations) shows the whole path.
 */
public final class FileClickListener implements PathNavigatorView.OnItemClickListener {
    public final FolderSelectListFragment fragment;
    public final int kind;

    public FileClickListener(FolderSelectListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(String path) {
        fragment.currentPath = path;
        fragment.refreshList(path);
        fragment.pathNavigator.refreshPath(path, kind == 0);
    }
}
