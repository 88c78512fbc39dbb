/*
 * Reports a camera's digital zoom range to ZoomController from the wrapped characteristics. The
 * minimum is fixed at 1.0 and the maximum comes from the scaler's max digital zoom key. The
 * capture callbacks and resetZoom do nothing.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;

public final class CameraZoomProvider implements ZoomController.ZoomSupport {

    public final CharacteristicsWrapper mCharacteristics;

    public CameraZoomProvider(CharacteristicsWrapper cameraCharacteristics) {
        mCharacteristics = cameraCharacteristics;
    }

    @Override
    public float getMaxZoom() {
        // Digital zoom range: [1.0, max].
        Float maxDigitalZoom = mCharacteristics.get(
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // A missing key yields the range [1.0, 1.0], and a reported value below 1, such as 0.5, is
        // raised to 1.
        if (maxDigitalZoom == null) {
            return 1f;
        }
        return Math.max(1f, maxDigitalZoom);
    }

    @Override
    public void onCaptureProgress(CaptureConfigHolder.Progress progress) {}

    @Override
    public void onCaptureCompleted(TotalCaptureResult totalCaptureResult) {}

    @Override
    public void resetZoom() {}

    @Override
    public float getMinZoom() {
        // Digital zoom range: [1.0, max].
        return 1f;
    }
}
