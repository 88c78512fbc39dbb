/*
 * Applies a torch on/off request to a Camera2Control when run. If the control is inactive, it
 * reports torch state 0 and fails the completer. Otherwise it records the flag, switches the torch
 * and reports state 1 or 0. It then fails any completer still pending from an earlier request and
 * stores this one as the pending completer.
 */
package unnamed;

public final class EnableTorchTask implements Runnable {
    public final Camera2Control control;
    public final FutureAdapter.Completer completer;
    public final boolean enable;

    public EnableTorchTask(Camera2Control camera2Control, FutureAdapter.Completer completer, boolean z) {
        this.control = camera2Control;
        this.completer = completer;
        this.enable = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final Camera2Control camera2Control = this.control;
        final FutureAdapter.Completer completer = this.completer;
        final boolean z = this.enable;
        if (!camera2Control.active) {
            camera2Control.setTorchState(camera2Control.torchState, 0);
            completer.setException(new CameraOperations.CameraException("Camera is not active."));
            return;
        }
        camera2Control.torchEnabled = z;
        camera2Control.cameraControl.setTorchEnabled(z);
        camera2Control.setTorchState(camera2Control.torchState, z ? 1 : 0);
        // At most one request stays pending. An earlier completer is failed before it is replaced,
        // so its caller is not left waiting.
        FutureAdapter.Completer<Void> completer2 = camera2Control.pendingCompleter;
        if (completer2 != null) {
            completer2.setException(new CameraOperations.CameraException("There is a new enableTorch being set"));
        }
        camera2Control.pendingCompleter = completer;
    }
}
