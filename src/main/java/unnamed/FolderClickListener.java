package unnamed;

import android.view.View;
import android.widget.TextView;

import com.melrovik.privatebox.view.PathNavigatorView;

/**
 * A folder segment of the path bar. The segment's hint holds its full path: the bar is rebuilt up
 * to that folder and the bar's listener is told to open it.
 */
public final class FolderClickListener implements View.OnClickListener {
    public final PathNavigatorView pathNavigatorView;
    public final boolean isNotMainPath;

    public FolderClickListener(PathNavigatorView pathNavigatorView, boolean isNotMainPath) {
        this.pathNavigatorView = pathNavigatorView;
        this.isNotMainPath = isNotMainPath;
    }

    @Override
    public final void onClick(View v) {
        String path = ((TextView) v).getHint().toString();
        pathNavigatorView.refreshPath(path, isNotMainPath);
        if (pathNavigatorView.itemClickListener != null) {
            pathNavigatorView.itemClickListener.onItemClick(path);
        }
    }
}
