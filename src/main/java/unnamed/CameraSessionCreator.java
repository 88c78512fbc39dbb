/*
 * Creates a camera capture session on the wrapped CameraDevice from an OutputConfigs bundle.
 * configureSession checks the inputs, wraps the caller's state callback with its executor and
 * unpacks the output surfaces. Session callbacks are posted on the handler held in implParams. It
 * then picks one of three session kinds.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;
import android.view.Surface;

import java.util.List;
import java.util.Objects;

/** 相机会话创建.*/
public class CameraSessionCreator
        extends CameraDeviceBase {
	/** 
     * 新建对象.
     *
     * @param device 相机设备
     * @param handler 处理器
     */
    public CameraSessionCreator(final CameraDevice device,
                    final Object handler) {
        super(device, handler);
    }

    @Override
    public void configureSession(
            final OutputConfigs outputs)
            throws CameraAccessException {
        CameraDeviceBase.checkPreconditions(cameraDevice, outputs);
        final CameraSession.StateCallbackWrapper stateCallback =
                    new CameraSession.StateCallbackWrapper(
                        outputs.getExecutor(), outputs.getStateCallback());
        final List<Surface> sfs = CameraDeviceBase.unpackSurfaces(outputs.getOutputConfigurations());
        // implParams must be a HandlerHolder: any other type throws ClassCastException, and null
        // fails requireNonNull.
        final CameraDeviceBase.HandlerHolder sHandler = (CameraDeviceBase.HandlerHolder) implParams;
        Objects.requireNonNull(sHandler);
        final CameraDevice session = cameraDevice;
        final Handler h = sHandler.handler;
        final InputConfigurationWrapper inputCfg = outputs.getInputConfiguration();
        // An input configuration wins over the session type, so a reprocessable session is made
        // even when the type is 1. Without one, type 1 gives a constrained high-speed session and
        // any other value gives a regular one.
        if (null != inputCfg) {
            final InputConfiguration configuration =
                    (InputConfiguration) inputCfg.impl.unwrap();
            Objects.requireNonNull(configuration);
            session.createReprocessableCaptureSession(
                configuration,
                sfs, stateCallback, h);
        } else if (outputs.getSessionType() == 1) {
            session.createConstrainedHighSpeedCaptureSession(
                    sfs, stateCallback, h);
        } else {
            session.createCaptureSession(sfs, stateCallback, h);
        }
    }
}
