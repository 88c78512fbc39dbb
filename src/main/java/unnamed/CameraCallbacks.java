/*
 * Invokes the access-priorities-changed handler of the given camera availability callback
 * directly.
 */
package unnamed;

import android.hardware.camera2.CameraManager;

public final class CameraCallbacks {
    public static void notifyAccessPrioritiesChanged(CameraManager.AvailabilityCallback callback) {
        callback.onCameraAccessPrioritiesChanged();
    }
}
