/*
 * Copies each given file into a target folder in encrypted form under an encoded name, and stores
 * an encrypted JPEG thumbnail for images and videos in a .thumbfiles folder beside the copy.
 * copyFiles drives the loop and calls createVideoThumbnail for video files. Both build thumbnails
 * the same way: compress to a temporary file, encrypt it, then delete the temporary file. The
 * progress listener is passed only when encrypting the files themselves, never for thumbnails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;

public final class ThumbnailMaker
{

    public final Context context;
    public final ProgressListener storage;

    public ThumbnailMaker(Context context, ProgressListener storage) {

        super();

        this.context = context;
        this.storage = storage;
    }

    /**
     * Returns false before touching any file when the folder is null, empty or cannot be created.
     * Otherwise it returns true after the loop, even when the plain encryption of a file throws,
     * because that exception is swallowed.
     */
    public final Boolean copyFiles(
            Collection<String> filePaths,
            String targetFolder) {

        if (targetFolder == null || targetFolder.isEmpty()) {

            return false;
        }

        if (!FileUtils.ensureDirectory(new File(targetFolder))) {

            return false;
        }

        for (String filePath : filePaths) {

            if (filePath == null) {

                continue;
            }

            File srcFile = new File(filePath);

            File dstFile;

            MimeTypes.MimeEntry mime = MimeTypes.lookup(srcFile.getName());

            // Compressible types are gzipped and encrypted under the source name with z appended,
            // so a.txt is stored under the encoded form of a.txtz.
            if (mime != null && MimeTypes.isCompressible(mime.format)) {

                dstFile = new File(targetFolder,
                        FileNameObfuscator.getInstance().encodeFileName(srcFile.getName() + "z"));

                FileUtils.encryptGzipFile(srcFile, dstFile, storage);

            } else {

                dstFile = new File(targetFolder,
                        FileNameObfuscator.getInstance().encodeFileName(srcFile.getName()));

                // The fallback name puts pb, the low 16 bits of the current time in milliseconds
                // (0 to 65535) and an underscore before the source name, for example pb4711_a.jpg,
                // and then encodes it.
                if (dstFile.exists()) {

                    // Do not overwrite existing files, but generate a different name.

                    dstFile = new File(targetFolder,
                            FileNameObfuscator.getInstance().encodeFileName(new StringBuilder("pb")
                                    .append(System.currentTimeMillis() & 0xffffL).append('_')
                                    .append(srcFile.getName()).toString()));
                }


                try {
                    FileUtils.encryptFile(srcFile, dstFile, storage);
                } catch (Exception ignored) {
                }

            }

            // Thumbnails are made only for types the MIME table recognises, so an unknown
            // extension ends the work for that file.
            if (mime != null) {

                if (MimeTypes.isImage(mime.type)) {

                    boolean thumbCopied = false;
                    String thumbPath = FileUtils.getThumbnailPath(context, srcFile.getPath());

                    if (thumbPath != null) {

                        File thumbFile = new File(thumbPath);

                        // An existing thumbnail for the source is reused by encrypting it into
                        // place, unless the target thumbnail is already present.
                        if (thumbFile.exists()) {

                            File thumbnailFolder = new File(dstFile.getParentFile(), ".thumbfiles");

                            if (!thumbnailFolder.exists() && !thumbnailFolder.mkdir()) {

                                final String folderUri = thumbnailFolder.getName();
                            }

                            // The thumbnail takes the copy's encoded name, so each copy and its
                            // thumbnail share one file name.
                            File dstThumb = new File(thumbnailFolder, dstFile.getName());

                            if (!dstThumb.exists()) {

                                FileUtils.encryptFile(thumbFile, dstThumb, null);

                                thumbCopied = true;
                            }
                        }
                    }

                    // Without a reusable thumbnail, one is rendered from the source at a fifth of
                    // the screen width and a seventh of its height; a 1080 by 1920 screen gives
                    // 216 by about 274.
                    if (!thumbCopied) {

                        Point screenSize = UiHelper.getScreenSize(context);

                        String filePath2 = FileUtils.getCanonicalPathOrEmpty(srcFile);

                        Bitmap bitmap = null;

                        if (!TextUtils.isEmpty(filePath2)) {

                            bitmap = FileUtils.loadThumbnail(context, filePath2,
                                    screenSize.x / 5f, screenSize.y / 7f);
                        }

                        // If no bitmap can be produced, the file keeps its copy but gets no
                        // thumbnail.
                        if (bitmap == null) {

                            continue;
                        }

                        File thumbnailFolder = new File(dstFile.getParentFile(), ".thumbfiles");

                        if (!thumbnailFolder.exists() && !thumbnailFolder.mkdir()) {

                            final String folderUri = thumbnailFolder.getName();
                        }

                        // The JPEG is written to a temporary file named with a trailing 0,
                        // encrypted to the final name and then deleted, so only the encrypted form
                        // remains.
                        File tmpThumb = new File(thumbnailFolder, dstFile.getName() + '0');

                        FileUtils.recreateFile(tmpThumb);

                        try (OutputStream stream = new FileOutputStream(tmpThumb)) {

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                        } catch (Exception ignored) {
                        } finally {

                            bitmap.recycle();
                        }

                        FileUtils.encryptFile(tmpThumb, new File(thumbnailFolder, dstFile.getName()),
                                null);

                        FileUtils.deleteFile(tmpThumb);
                    }
                } else if (MimeTypes.isVideo(mime.type)) {

                    createVideoThumbnail(srcFile, dstFile);
                }
            }

        }

        return true;
    }

    /**
     * Renders a MINI_KIND frame thumbnail from the video at the canonical path of srcFile and
     * stores it, encrypted, under the name of dstFile in the .thumbfiles folder beside dstFile. An
     * empty path or a failed render leaves no thumbnail.
     */
    public final void createVideoThumbnail(File srcFile, File dstFile) {

        String filePath = FileUtils.getCanonicalPathOrEmpty(srcFile);

        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(filePath)) {

            bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        if (bitmap == null) {

            return;
        }

        File thumbnailFolder = new File(dstFile.getParentFile(), ".thumbfiles");

        if (!thumbnailFolder.exists()) {

            thumbnailFolder.mkdir();
        }

        File tmpThumb = new File(thumbnailFolder, dstFile.getName() + '0');

        FileUtils.recreateFile(tmpThumb);

        try (OutputStream stream = new FileOutputStream(tmpThumb)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (Exception ignored) {
        } finally {

            bitmap.recycle();
        }

        FileUtils.encryptFile(tmpThumb, new File(thumbnailFolder, dstFile.getName()), null);

        FileUtils.deleteFile(tmpThumb);
    }
}
