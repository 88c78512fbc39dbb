package unnamed;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraDevice.StateCallback;

import java.util.ArrayList;
import java.util.List;

// Internal class to combine multiple callbacks into a single state callback.
public final class CompositeStateCallback extends StateCallback {

    /**
     * Filled once in the constructor; later changes to the passed list do not affect it.
     */
    public final ArrayList<StateCallback> callbacks = new ArrayList<>();

    /**
     * Creates a composite of the given callbacks. If the given callbacks contains a
     * {@link PassthroughStateCallback},
     * the passthrough callback will be omitted.
     *
     * @param childCallbacks A list of the callbacks to include.
     */
    public CompositeStateCallback(List<StateCallback> childCallbacks) {
        for (StateCallback callback : childCallbacks) {
            // Passthrough callbacks are dropped here and never called.
            if (!(callback instanceof PassthroughStateCallback)) {
                callbacks.add(callback);
            }
        }
    }

    @Override
    public void onOpened(CameraDevice camera) {
        // Callbacks run in list order, and one that throws stops those after it; with an empty
        // list every event does nothing.
        for (StateCallback callback : callbacks) {
            callback.onOpened(camera);
        }
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        for (StateCallback callback : callbacks) {
            callback.onDisconnected(camera);
        }
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        for (StateCallback callback : callbacks) {
            callback.onError(camera, error);
        }
    }

    @Override
    public void onClosed(CameraDevice camera) {
        for (StateCallback callback : callbacks) {
            callback.onClosed(camera);
        }
    }
}
