/*
 * Creates a camera capture session for a set of output configurations, choosing one of three
 * platform calls. Preconditions are checked first. The caller's executor and state callback are
 * then wrapped into one callback, and the Handler comes from implParams, which must be a
 * HandlerParams. An input configuration selects a reprocessable session. Otherwise, session type 1
 * selects a constrained high-speed session built from plain surfaces, and any other type selects a
 * regular session built from output configurations.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;

import java.util.List;
import java.util.Objects;

public class CameraSessionCreator2 extends CameraSessionCreator {
    public CameraSessionCreator2(CameraDevice device, Object holder_) {
        super(device, holder_);
    }
    
    @Override
    public void configureSession(OutputConfigs su)
               throws CameraAccessException {
        CameraDeviceHelper.checkPreconditions(cameraDevice, su);
        CaptureSessionCallbacks.ExecutorStateCallback sessionConfig = new CaptureSessionCallbacks.ExecutorStateCallback(su.getExecutor(), su.getStateCallback());
        List<OutputConfig> outputConfigs = su.getOutputConfigurations();
        // implParams must be a non-null HandlerParams, or this throws before any session is
        // requested.
        CameraDeviceHelper.HandlerParams cameraXExecutor = ((CameraDeviceHelper.HandlerParams) implParams);
        Objects.requireNonNull(cameraXExecutor);
        final Handler handler = cameraXExecutor.handler;
        InputConfig inputConfig = su.getInputConfiguration();
        if (inputConfig != null) {
            InputConfiguration inputConfiguration = (InputConfiguration) inputConfig.impl.unwrap();
            Objects.requireNonNull(inputConfiguration);
            cameraDevice.createReprocessableCaptureSessionByConfigurations(inputConfiguration, OutputConfigs.toPlatformConfigurations(outputConfigs), sessionConfig, handler);
        } else {
            if (su.getSessionType() == 1) {
                cameraDevice.createConstrainedHighSpeedCaptureSession(CameraDeviceHelper.toSurfaces(outputConfigs), sessionConfig, handler);
            } else {
                cameraDevice.createCaptureSessionByOutputConfigurations(OutputConfigs.toPlatformConfigurations(outputConfigs), sessionConfig, handler);
            }
        }
    }
}
