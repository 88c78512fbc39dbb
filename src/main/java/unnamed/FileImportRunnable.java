package unnamed;

import androidx.fragment.app.FragmentActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileImportRunnable implements Runnable {

    /**
     * The switch in run has only a default branch, so every value of kind runs the import.
     */
    public final int kind;

    /**
     * Must be a FolderImportListFragment; its folderPath is the import target.
     */
    public final Object first;

    /**
     * Must be a FragmentActivity. It serves as the thumbnail context and as the thread target for
     * the final UI post.
     */
    public final Object second;

    /**
     * Must be a List whose elements are Uri or null.
     */
    public final Object third;

    /**
     * Must be a FolderListFragment; it is passed through to the closing UI task.
     */
    public final Object fourth;

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            default: {
                // Kind 4 imports the uris into the fragment's folder, then notifies the UI (cases 0
                // to 3 were library copies, now in FileImportRunnableLib).
                FolderImportListFragment fragment = (FolderImportListFragment) first;
                FragmentActivity activity = (FragmentActivity) second;
                Collection uris = (List) third;
                FolderListFragment folderListFragment = (FolderListFragment) fourth;
                // A null fragment fails here with NullPointerException before any file work
                // starts.
                Objects.requireNonNull(fragment);
                // Supplies the context and storage object used by the copy calls, and makes video
                // thumbnails.
                ThumbnailMaker thumbnailMaker = new ThumbnailMaker(activity, null);
                String folderPath = fragment.folderPath;
                // An unset, empty or non-writable folder skips the whole loop. The UI task below
                // is still posted.
                if (folderPath != null && !folderPath.isEmpty() && FileUtils.isWritableDir(new File(folderPath))) {
                    for (Uri uri : (Collection<Uri>) uris) {
                        if (uri == null) {
                            continue;
                        }
                        // Uris that are null or have no resolvable file path are skipped without
                        // any error.
                        String filePathFromUri = FileUtils.getFilePathFromUri(thumbnailMaker.context, uri);
                        if (filePathFromUri == null) {
                            continue;
                        }
                        File file = new File(filePathFromUri);
                        MimeTypes.MimeEntry mimeEntry = MimeTypes.fromFileName(file.getName());
                        File target;
                        // Compressible types get a 'z' added to the plain name before encoding.
                        // For example, a.b is stored under the encoded form of a.bz.
                        if (mimeEntry != null && MimeTypes.isCompressible(mimeEntry.subtype)) {
                            target = new File(folderPath, FileNameObfuscator.getInstance().encodeFileName(file.getName() + "z"));
                            FileUtils.encryptGzipFile(file, target, thumbnailMaker.storage);
                        } else {
                            target = new File(folderPath, FileNameObfuscator.getInstance().encodeFileName(file.getName()));
                            // On a name clash, the plain name is prefixed with "pb", the low 16
                            // bits of the clock, and an underscore. For example, a clock value
                            // ending in 4660 turns photo.jpg into pb4660_photo.jpg.
                            if (target.exists()) {
                                target = new File(folderPath, FileNameObfuscator.getInstance().encodeFileName(new StringBuilder("pb").append(System.currentTimeMillis() & 65535L).append('_').append(file.getName()).toString()));
                            }
                            FileUtils.encryptFile(file, target, thumbnailMaker.storage);
                            // encryptFile deletes a target it fails to write; such a file gets no
                            // thumbnail and the import moves on to the next uri.
                            if (!target.exists()) {
                                continue;
                            }
                        }
                        // A file with no known mime entry gets no thumbnail.
                        if (mimeEntry != null) {
                            if (MimeTypes.isImage(mimeEntry.type)) {
                                boolean thumbnailCopied = false;
                                // Only non-document uris try the media store. Document uris go
                                // straight to the rendered fallback.
                                if (!DocumentsContract.isDocumentUri(thumbnailMaker.context, uri)) {
                                    Context context = thumbnailMaker.context;
                                    AtomicInteger storagePromptCount = FileUtils.storagePromptCount;
                                    String lastPathSegment = uri.getLastPathSegment();
                                    long mediaId;
                                    // A numeric last segment is used as the media id directly, so
                                    // a uri ending in /42 gives id 42. Any other uri is looked up
                                    // through its _id column.
                                    if (PermissionUtils.isNumeric(lastPathSegment)) {
                                        mediaId = Long.parseLong(lastPathSegment);
                                    } else {
                                        try {
                                            Cursor cursor = ContentQueries.queryCursor(context.getContentResolver(), uri, new String[]{"_id"}, null, null);
                                            try {
                                                int columnIndex = cursor.getColumnIndex("_id");
                                                // An empty cursor gives -1, which means no id was
                                                // found.
                                                mediaId = cursor.moveToFirst() ? cursor.getLong(columnIndex) : -1L;
                                            } catch (Throwable error) {
                                                // Closes the cursor before rethrowing, and keeps any
                                                // close failure as a suppressed exception. The outer
                                                // catch then turns the error into -1.
                                                if (cursor != null) {
                                                    try {
                                                        cursor.close();
                                                    } catch (Throwable closeError) {
                                                        error.addSuppressed(closeError);
                                                    }
                                                }
                                                throw error;
                                            }
                                            try {
                                                cursor.close();
                                            } catch (Exception ignored) {
                                            }
                                        } catch (Exception ignored) {
                                            // Any failure in the lookup, including a null cursor,
                                            // falls back to -1.
                                            mediaId = -1L;
                                        }
                                    }
                                    // Look up the system thumbnail of the image, first on external then on internal storage.
                                    String thumbnailPath = null;
                                    // With id -1 no thumbnail query runs, so thumbnailPath stays
                                    // null.
                                    if (mediaId != -1L) {
                                        ContentResolver contentResolver = context.getContentResolver();
                                        Cursor cursor = null;
                                        try {
                                            cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "image_id=" + mediaId, null, null);
                                            if (cursor.moveToFirst()) {
                                                // When there are several rows, the path from the
                                                // last row wins.
                                                do {
                                                    thumbnailPath = cursor.getString(0);
                                                } while (cursor.moveToNext());
                                            }
                                        } catch (Exception ignored) {
                                        } finally {
                                            if (cursor != null) {
                                                cursor.close();
                                            }
                                        }
                                        // Internal storage is queried only when external storage
                                        // gave no path.
                                        if (thumbnailPath == null) {
                                            try {
                                                cursor = contentResolver.query(MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI, new String[]{"_data"}, "image_id=" + mediaId, null, null);
                                                if (cursor.moveToFirst()) {
                                                    do {
                                                        thumbnailPath = cursor.getString(0);
                                                    } while (cursor.moveToNext());
                                                }
                                            } catch (Exception ignored) {
                                            } finally {
                                                // If this query throws, cursor may still point at
                                                // the external cursor, which is already closed. The
                                                // isClosed check avoids closing it twice.
                                                if (cursor != null && !cursor.isClosed()) {
                                                    cursor.close();
                                                }
                                            }
                                        }
                                    }
                                    if (thumbnailPath != null) {
                                        File thumbnailSource = new File(thumbnailPath);
                                        // A path recorded in the media store but missing on disk
                                        // falls through to rendering.
                                        if (thumbnailSource.exists()) {
                                            File thumbDir = new File(target.getParentFile(), ".thumbfiles");
                                            if (!thumbDir.exists() && !thumbDir.mkdir()) {
                                                thumbDir.getName();
                                            }
                                            // The thumbnail has the same name as the imported
                                            // file, so the two can be matched by name.
                                            File thumbFile = new File(thumbDir, target.getName());
                                            // If a thumbnail file already exists, thumbnailCopied
                                            // stays false and the rendering fallback below still
                                            // runs.
                                            if (!thumbFile.exists()) {
                                                // Thumbnails are passed null storage, unlike the
                                                // main file copy.
                                                FileUtils.encryptFile(thumbnailSource, thumbFile, null);
                                                thumbnailCopied = true;
                                            }
                                        }
                                    }
                                }
                                if (!thumbnailCopied) {
                                    // 120 by 120 is the bounding size for both thumbnail routes.
                                    Point point = new Point(120, 120);
                                    Bitmap bitmap;
                                    if (DocumentsContract.isDocumentUri(thumbnailMaker.context, uri)) {
                                        try {
                                            // A missing document yields no bitmap, so the image is
                                            // kept without a thumbnail.
                                            bitmap = DocumentsContract.getDocumentThumbnail(thumbnailMaker.context.getContentResolver(), uri, point, null);
                                        } catch (FileNotFoundException ignored) {
                                            bitmap = null;
                                        }
                                    } else {
                                        // An empty canonical path leaves the bitmap null.
                                        String canonicalPathOrEmpty = FileUtils.getCanonicalPathOrEmpty(file);
                                        if (!TextUtils.isEmpty(canonicalPathOrEmpty)) {
                                            bitmap = FileUtils.loadThumbnail(thumbnailMaker.context, canonicalPathOrEmpty, point.x, point.y);
                                        } else {
                                            bitmap = null;
                                        }
                                    }
                                    if (bitmap != null) {
                                        File thumbDir = new File(target.getParentFile(), ".thumbfiles");
                                        if (!thumbDir.exists() && !thumbDir.mkdir()) {
                                            thumbDir.getName();
                                        }
                                        // The JPEG is first written to a temporary file named
                                        // after the target plus "0". It is then written to the
                                        // final name through encryptFile, and the temporary file
                                        // is deleted.
                                        File tempFile = new File(thumbDir, target.getName() + "0");
                                        FileUtils.recreateFile(tempFile);
                                        try (OutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                                            // The JPEG uses quality 80. A write failure is
                                            // ignored, and the bitmap is recycled either way.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                                        } catch (Exception ignored) {
                                        } finally {
                                            bitmap.recycle();
                                        }
                                        FileUtils.encryptFile(tempFile, new File(thumbDir, target.getName()), null);
                                        FileUtils.deleteFile(tempFile);
                                    }
                                }
                            } else if (MimeTypes.isVideo(mimeEntry.type)) {
                                // Videos delegate to the thumbnail maker, which uses the source
                                // file and the target path.
                                thumbnailMaker.createVideoThumbnail(file, target);
                            }
                        }
                    }
                }
                // Posted whatever the number of uris imported, including none. The code 29 is
                // passed through to DispatchTask unchanged.
                UiHelper.runOnUiThreadSafely(activity, new DispatchTask(fragment, folderListFragment, 29));
                return;
            }
        }
    }

    /**
     * The argument order differs from the field order: kind comes last here but first in the
     * class.
     */
    public FileImportRunnable(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
