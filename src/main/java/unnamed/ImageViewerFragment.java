/*
 * The picture list is built once when the view is created. It holds the sorted files of the opened
 * file's folder whose extension maps to a MIME type containing "image". step moves an index
 * through that list and showImage displays a file through its cache copy from
 * FileUtils.getImageCacheFile. closeViewer reverses the setup, and onDestroy clears the image
 * cache.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows a picture of the box (argument "IMAGE_PATH") from its decrypted cache copy, with previous
 * and next through the pictures of the same folder. Back (NavigationClickListener 0) returns to
 * the folder list.
 */
public class ImageViewerFragment extends Fragment {
    public TouchImageView imageView;
    public String filePath;
    public ArrayList<String> images = new ArrayList<>();
    public int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString("IMAGE_PATH");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_image_show, container, false);
        // The main bar stays hidden while the viewer is up; closeViewer shows it again.
        requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
        imageView = rootView.findViewById(R.id.image_show);
        imageView.setDensity(UiHelper.getDensity(requireContext()));
        rootView.findViewById(R.id.button_image_set).setVisibility(View.GONE);
        rootView.findViewById(R.id.button_image_list).setVisibility(View.GONE);
        rootView.findViewById(R.id.schedule_auto).setVisibility(View.GONE);
        rootView.findViewById(R.id.exit_explorer).setOnClickListener(new NavigationClickListener(this, 0));
        rootView.findViewById(R.id.button_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        rootView.findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        File file = new File(filePath);
        // getParentFile is null for a bare file name, and listFiles returns null for an unreadable
        // folder; either way the list stays empty.
        File[] files = file.getParentFile() == null ? null : file.getParentFile().listFiles();
        if (files != null) {
            // File sorts by pathname, so the pictures follow name order within the folder.
            Arrays.sort(files);
            for (File f : files) {
                if (!f.isFile()) {
                    continue;
                }
                FileItem item = new FileItem();
                item.path = f.getPath();
                FileUtils.fillFileInfo(f.getName(), item);
                // Files without an extension are skipped; a type such as "image/png" matches.
                String mimeType = item.extension == null ? null : MimeTypes.getMimeType(item.extension);
                if (mimeType != null && mimeType.contains("image")) {
                    images.add(f.getPath());
                }
            }
        }
        // If the opened file is not in the list, indexOf gives -1 and the index becomes 0, yet the
        // opened file itself is still shown.
        currentIndex = Math.max(0, images.indexOf(file.getPath()));
        showImage(file);
        return rootView;
    }

    /**
     * Moves through the folder's pictures, wrapping at both ends.
     */
    public final void step(int direction) {
        // With no pictures or just one, the buttons do nothing.
        if (images.size() <= 1) {
            return;
        }
        // Adding the size keeps the sum non-negative, e.g. index 0, direction -1, four pictures
        // gives 3; index 3, direction 1 gives 0.
        currentIndex = (currentIndex + direction + images.size()) % images.size();
        filePath = images.get(currentIndex);
        showImage(new File(filePath));
    }

    /**
     * A picture that cannot be decrypted leaves the view empty.
     */
    public final void showImage(File file) {
        // Before the view exists, or after closeViewer, nothing happens.
        if (imageView == null) {
            return;
        }
        File cacheFile = FileUtils.getImageCacheFile(file);
        // A null cache file clears the view instead of showing a stale picture.
        imageView.setImageURI(cacheFile == null ? null : Uri.parse(cacheFile.getPath()));
    }

    /**
     * Removes the viewer and shows the main bar again.
     */
    public final void closeViewer() {
        if (imageView != null) {
            imageView.setImageURI(null);
            imageView = null;
        }
        requireActivity().findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
        // Removing the fragment through the parent manager lets it be destroyed, which in turn
        // runs onDestroy.
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onDestroy() {
        // The cache is cleared once, when the viewer ends, not on each step.
        FileUtils.clearImageCache();
        super.onDestroy();
    }
}
