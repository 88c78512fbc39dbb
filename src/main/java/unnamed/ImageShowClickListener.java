/*
 * Click handler shared by two image viewer controls, picked by action: 0 closes the screen, and
 * any other value steps back to the previous image in the view model's list.
 */
package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.view.TouchImageView;

import java.io.File;
import java.util.List;

public final class ImageShowClickListener implements View.OnClickListener {
    public final int action;
    public final ImageShowActivity activity;

    public ImageShowClickListener(ImageShowActivity act, int act2) {
        this.action = act2;
        this.activity = act;
    }

    @Override
    public final void onClick(View paramView) {
        switch (action) {
            case 0:
                ImageShowActivity res = this.activity;
                TouchImageView imageView = res.imageView;
                // The image is cleared and the reference dropped before finish.
                if (imageView != null) {
                    imageView.setImageURI(null);
                    res.imageView = null;
                }
                res.finish();
                return;
            default:
                ImageShowActivity res2 = this.activity;
                if (res2.viewModel.images.getValue() != null) {
                    List<String> paths = res2.viewModel.images.getValue();
                    int len = paths.size();
                    // A null list, or one with at most one path, leaves the index alone.
                    if (len <= 1) {
                        return;
                    }
                    --res2.currentIndex;
                    // Clamped at the first entry, so from index 0 the first image is shown again.
                    if (res2.currentIndex < 0) {
                        res2.currentIndex = 0;
                    }
                    File file = new File(paths.get(res2.currentIndex));
                    // A missing file is skipped, but the index has already moved.
                    if (file.exists()) {
                        res2.showImage(file);
                    }
                    return;
                }
        }
    }
}
