package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The files of one type (1 video, 2 audio, 6 picture) in the folder of the file a player or viewer
 * was opened with, for FileListFragment2 and the players' view models.
 */
public final class FileSelection {
    public final int fileType;
    public final String folder;
    public final ArrayList<String> paths = new ArrayList<>();

    public FileSelection(int fileType, String folder) {
        this.fileType = fileType;
        this.folder = folder;
    }

    /**
     * The folder of the launch Uri's file; without one, the external storage root.
     */
    public static FileSelection of(Activity activity, int fileType) {
        Uri uri = activity.getIntent().getData();
        String folder = null;
        if (uri != null && uri.getPath() != null) {
            folder = new File(uri.getPath()).getParent();
        }
        if (folder == null) {
            folder = Environment.getExternalStorageDirectory().getPath();
        }
        return new FileSelection(fileType, folder);
    }

    public final void reload() {
        ArrayList<String> found = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && isOfType(file.getName())) {
                    found.add(FileUtils.getCanonicalPathOrEmpty(file));
                }
            }
        }
        paths.clear();
        paths.addAll(found);
    }

    public final boolean isOfType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String mimeType = MimeTypes.getMimeType(name.substring(dot + 1).toLowerCase());
        if (mimeType == null) {
            return false;
        }
        switch (fileType) {
            case 1:
                return mimeType.startsWith("video");
            case 2:
                return mimeType.startsWith("audio");
            case 6:
                return mimeType.startsWith("image");
            default:
                return false;
        }
    }

    public final FileItem createItem(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileItem item = new FileItem();
        item.isDirectory = false;
        item.path = path;
        FileUtils.fillFileInfo(file.getName(), item);
        return item;
    }
    /**
     * The MediaStore id of the image at path (for its thumbnail), or -1 when the media store does
     * not know it.
     */
    public static int getImageId(android.content.Context context, String path) {
        try (android.database.Cursor cursor = context.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{android.provider.MediaStore.Images.Media._ID},
                android.provider.MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (RuntimeException ignored) {
        }
        return -1;
    }
}
