/*
 * Callback that builds a session through CameraSessionFactory.createSession from the factory,
 * device, output config and output list captured at construction.
 */
package unnamed;

import android.hardware.camera2.CameraDevice;

import java.util.List;

public final class CameraSessionMapper implements CameraCaptureCallback {

    public final CameraSessionFactory sessionConfig;
    public final CameraDevice device;
    public final OutputConfigs config;
    public final List outputs;

    public CameraSessionMapper(CameraSessionFactory sessionConfig, CameraDevice device,
                               OutputConfigs config, List outputs) {
        this.sessionConfig = sessionConfig;
        this.device = device;
        this.config = config;
        this.outputs = outputs;
    }

    @Override
    public final SessionResult apply(Object configs) {
        // The argument is not read, so every call passes the same four values.
        return CameraSessionFactory.createSession(sessionConfig, device, config, outputs);
    }
}
