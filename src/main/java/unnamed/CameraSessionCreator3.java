/*
 * Creates a camera capture session from a SessionConfiguration unwrapped from the given output
 * configs.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.Objects;

public final class CameraSessionCreator3 extends CameraSessionCreator2 {
    public CameraSessionCreator3(CameraDevice cameraDevice) {
        super(cameraDevice, null);
        // The null check runs only after the superclass constructor has already received the
        // device.
        Objects.requireNonNull(cameraDevice);
    }

    @Override
    public final void configureSession(OutputConfigs outputConfigs) throws CameraAccessException {
        // A wrapped object of another type throws ClassCastException here, and a null one fails at
        // the next line.
        SessionConfiguration sessionConfiguration = (SessionConfiguration) outputConfigs.impl.unwrap();
        Objects.requireNonNull(sessionConfiguration);
        this.device.createCaptureSession(sessionConfiguration);
    }
}
