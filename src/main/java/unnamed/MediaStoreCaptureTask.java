package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

/**
 * Result of a photo taken into the device's pictures (camera_save_to_path off): the image row was
 * inserted in MediaStore before the capture, so a failed capture removes that empty row again.
 */
public final class MediaStoreCaptureTask implements ImageCapture.OnImageSavedCallback {
    public final ContentResolver contentResolver;
    public final Uri uri;

    public MediaStoreCaptureTask(final ContentResolver contentResolver, final Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public final void onImageSaved(final ImageCapture.OutputFileResults result) {
        Logger2.instance.log("保存在:相册");
    }

    @Override
    public final void onError(final ImageCaptureException error) {
        contentResolver.delete(uri, null, null);
        Logger2.instance.log(new StringBuilder("发生错误:").append(error.getLocalizedMessage()).toString());
    }
}
