/*
 * Handles the outcome of saving a captured photo. On success, the file is copied into a folder
 * under the app's root directory. A success or failure message is logged depending on the copy,
 * and the captured file is then deleted. On error, only the error message is logged.
 */
package unnamed;

import android.text.TextUtils;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import java.io.File;
import java.util.ArrayList;

public final class PhotoCaptureTask implements ImageCapture.OnImageSavedCallback {

    public final File photoFile;

    public PhotoCaptureTask(final File file){
        photoFile = file;
    }

    @Override
    public final void onImageSaved(final ImageCapture.OutputFileResults result) {
        {
            final String sb2 = new StringBuilder().append(AppContextHolder.get().rootDir).append("/\u56fe\u7247/").toString();
            final ThumbnailMaker thumbnailMaker = new ThumbnailMaker(AppContextHolder.get().context, null);
            final ArrayList<String> paths = new ArrayList<>();
            // An empty canonical path leaves the list empty, so no path is handed to copyFiles.
            final String path = FileUtils.getCanonicalPathOrEmpty(this.photoFile);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
            String str;
            if (thumbnailMaker.copyFiles(paths, sb2)) {
                str = "保存在:我的私盒/图片";
            } else {
                str = "拍照失败！";
            }
            Logger2.instance.log(str);
            // The captured file is deleted whether or not the copy succeeded.
            FileUtils.deleteFile(this.photoFile);
        }
    }

    @Override
    public final void onError(final ImageCaptureException error) {
        // The photo file is not deleted on this path.
        Logger2.instance.log(new StringBuilder("发生错误:").append(error.getLocalizedMessage()).toString());
    }
}
