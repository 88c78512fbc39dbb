/*
 * Walks the public Pictures and DCIM folders on the shared pool and posts every image file found
 * as a FileItem list. The returned LiveData holds no value until that single post arrives.
 */
package unnamed;

import android.os.Environment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures on the device that can be chosen as the background: the image files of the
 * shared Pictures and DCIM folders, read on a background thread.
 */
public final class BackgroundImageRepository {
    public FragmentActivity activity;

    public final LiveData<ResultData<FileItem>> loadImages() {
        final MutableLiveData<ResultData<FileItem>> images = new MutableLiveData<>();
        BackgroundExecutor.getExecutor().execute(() -> {
            List<FileItem> items = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), items);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), items);
            // A single post after both walks, so observers get the whole list at once, Pictures
            // entries before DCIM.
            images.postValue(new ResultData<>(items));
        });
        return images;
    }

    private static void collect(File dir, List<FileItem> items) {
        // listFiles gives null for a missing or unreadable folder, which ends that branch without
        // error.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are searched recursively, with no depth limit.
                collect(file, items);
                continue;
            }
            String extension = MimeTypes.getExtension(file.getName());
            MimeTypes.MimeEntry mime = MimeTypes.fromExtension(extension);
            // The type is judged only from the extension in the file name; a file with no known
            // entry or a non-image type is skipped.
            if (mime != null && MimeTypes.isImage(mime.type)) {
                FileItem item = new FileItem();
                item.path = file.getAbsolutePath();
                item.displayName = file.getName();
                item.extension = extension;
                items.add(item);
            }
        }
    }
}
