package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;

/**
 * Id 6: opens a box file of a type the app has no viewer for. Off the UI thread the file is
 * decrypted into the cache; then on the UI thread the progress dialog closes and the copy goes
 * to another app with an ACTION_VIEW chooser. A text (txt, or txtz as an import stores it) opens
 * in the box reader instead (FolderListFragment.openReader, which decrypts it itself). A file
 * missing from the box drops its record.
 * Other ids belong to library copies and do nothing.
 */
public final class OpenFileRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int id;

    public OpenFileRunnable(Object first, Object second, Object third, int id) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.id = id;
    }

    @Override
    public void run() {
        if (id != 6) {
            return;
        }
        FolderListFragment fragment = (FolderListFragment) first;
        FileItem item = (FileItem) second;
        FragmentActivity activity = (FragmentActivity) third;
        File source = new File(item.path);
        boolean exists = source.exists();
        boolean text = "txt".equalsIgnoreCase(item.extension) || "txtz".equalsIgnoreCase(item.extension);
        File copy = exists && !text ? FileUtils.copyToCache(source, ".pbopencache") : null;
        if (!exists) {
            RecordDatabase.INSTANCE.deleteRecord(item.id);
        }
        activity.runOnUiThread(() -> {
            if (fragment.progressDialog != null) {
                fragment.progressDialog.dismiss();
            }
            if (exists && text) {
                fragment.openReader(item.path, source);
                return;
            }
            if (copy == null) {
                return;
            }
            Uri uri = FileUtils.getFileUri(activity, copy);
            if (uri == null) {
                uri = Uri.fromFile(copy);
            }
            String mimeType = MimeTypes.getMimeType(item.extension);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ActivityLauncher.start(activity, Intent.createChooser(intent, item.name));
        });
    }
}
