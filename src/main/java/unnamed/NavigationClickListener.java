package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.view.TouchImageView;

import java.io.File;

/**
 * Action 0 returns to the folder list of the viewed file's directory; any other action closes the
 * viewer.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final int action;

    public final ImageViewerFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ImageViewerFragment viewerFragment = this.fragment;
                TouchImageView imageView = viewerFragment.imageView;
                // The image is cleared and the field dropped before the fragment is replaced.
                if (imageView != null) {
                    imageView.setImageURI(null);
                    viewerFragment.imageView = null;
                }
                HostActivity mainActivity = viewerFragment.getHostActivity();
                // Shows the main bar and leaves fullscreen before the list replaces the viewer.
                mainActivity.findViewById(R.id.main_bar).setVisibility(0);
                UiHelper.setFullscreen(mainActivity, false);
                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                androidx.fragment.app.a transaction = new androidx.fragment.app.a(supportFragmentManager);
                // The list opens on the viewed file's parent directory under the tag
                // "folder_data_list".
                transaction.e(R.id.root_main, FolderListFragment.newInstance(new File(viewerFragment.filePath).getParent(), FolderListDefaults.DEFAULT_OPTION), "folder_data_list");
                transaction.g();
                return;
            }
            default: {
                ImageViewerFragment viewerFragment = this.fragment;
                int closeRequestCode = ImageViewerFragment.CLOSE_REQUEST_CODE;
                viewerFragment.closeViewer();
                return;
            }
        }
    }

    public NavigationClickListener(ImageViewerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
