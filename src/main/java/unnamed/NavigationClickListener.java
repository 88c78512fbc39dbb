/*
 * Handles two click actions on the image viewer. Action 0 leaves the viewer for a folder list of
 * the image's parent directory. Any other action calls closeViewer.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.view.TouchImageView;

import java.io.File;

public final class NavigationClickListener implements View.OnClickListener {

    public final int action;

    public final ImageViewerFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ImageViewerFragment viewerFragment = this.fragment;
                TouchImageView imageView = viewerFragment.imageView;
                if (imageView != null) {
                    // Clears the image and drops the view reference before leaving the viewer.
                    imageView.setImageURI(null);
                    viewerFragment.imageView = null;
                }
                FragmentActivity mainActivity = viewerFragment.requireActivity();
                // The main bar is shown and fullscreen is turned off, so the folder list appears
                // with normal chrome.
                mainActivity.findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
                UiHelper.setFullscreen(mainActivity, false);
                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                // The list opens on the parent of filePath, so /a/b/c.jpg opens /a/b. The tag
                // "folder_data_list" lets the fragment be found later.
                transaction.replace(R.id.root_main, FolderListFragment.newInstance(new File(viewerFragment.filePath).getParent(), GlobalState.columnCount), "folder_data_list");
                // commit runs asynchronously, and it throws IllegalStateException if called after
                // the activity has saved its state.
                transaction.commit();
                return;
            }
            default: {
                ImageViewerFragment viewerFragment = this.fragment;
                viewerFragment.closeViewer();
                return;
            }
        }
    }

    /**
     * The fragment comes first here, while action is the first field.
     */
    public NavigationClickListener(ImageViewerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
