/*
 * Adapts the system CameraManager to CameraApi.Wrapper so that camera callbacks run on a
 * caller-supplied Executor. The system delivers events on the shared holder's Handler. Each
 * availability callback is mapped to a single wrapper in the holder's map, so registering the same
 * callback twice reuses its wrapper and unregistering can find it again. Camera access errors are
 * rethrown as CameraException.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CameraManagerWrapper implements CameraApi.Wrapper {
  public final CameraManager cameraManager;
  /**
   * Must be a CameraCallbackHolder; every method that uses it casts it, and any other object fails
   * with ClassCastException.
   */
  public final Object cache;

  public CameraManagerWrapper(Context context, Object holder) {
    cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    cache = holder;
  }

  @Override
  public void registerCallback(
          Executor executor, CameraManager.AvailabilityCallback availabilityCallback) {
    CameraCallbackHolder holder = (CameraCallbackHolder) cache;
    CameraApi.AvailabilityWrapper wrapper;
    // The lookup and the insert happen under the map's own lock, so two threads registering the
    // same callback end up sharing one wrapper.
    synchronized (holder.callbacks) {
      wrapper = (CameraApi.AvailabilityWrapper) holder.callbacks.get(availabilityCallback);

      if (wrapper == null) {
        wrapper = new CameraApi.AvailabilityWrapper(executor, availabilityCallback);
        holder.callbacks.put(availabilityCallback, wrapper);
      }
    }
    // Registration happens outside the lock; the system posts availability events to
    // holder.handler, and the wrapper forwards them to its executor.
    cameraManager.registerAvailabilityCallback(wrapper, holder.handler);
  }

  @Override
  public void unregisterCallback(CameraManager.AvailabilityCallback availabilityCallback) {
    CameraApi.AvailabilityWrapper wrapper;
    // A null callback skips the map entirely, so wrapper stays null.
    if (availabilityCallback != null) {
      CameraCallbackHolder holder = (CameraCallbackHolder) cache;
      synchronized (holder.callbacks) {
        wrapper = (CameraApi.AvailabilityWrapper) holder.callbacks.remove(availabilityCallback);
      }
    } else {
      wrapper = null;
    }

    if (wrapper != null) {
      // The map entry is removed before the flag is set, so registering the same callback later
      // builds a fresh wrapper instead of reusing this flagged one.
      synchronized (wrapper.lock) {
        wrapper.unregistered = true;
      }
    }
    cameraManager.unregisterAvailabilityCallback(wrapper);
  }

  @Override
  public void openCamera(
          String str, Executor executor, CameraDevice.StateCallback stateCallback)
          throws CameraException {
    Objects.requireNonNull(executor);
    Objects.requireNonNull(stateCallback);
    // A new wrapper is made for every open; state callbacks are not cached the way availability
    // callbacks are.
    CameraStateCallbacks.Wrapper wrapper = new CameraStateCallbacks.Wrapper(executor, stateCallback);
    CameraCallbackHolder holder = (CameraCallbackHolder) cache;
    try {
      cameraManager.openCamera(str, wrapper, holder.handler);
    } catch (CameraAccessException e) {
      // The system's checked CameraAccessException is turned into the API's own CameraException.
      throw CameraException.from(e);
    }
  }

  @Override
  public CameraCharacteristics getCameraCharacteristics(String str) throws CameraException {
    try {
      return cameraManager.getCameraCharacteristics(str);
    } catch (CameraAccessException e) {
      throw CameraException.from(e);
    }
  }

  /**
   * State shared by every wrapper built on the same holder: a map from availability callback to
   * its wrapper, guarded by synchronizing on the map, and the Handler that system callbacks are
   * delivered on.
   */
  public static final class CameraCallbackHolder {
    public final HashMap callbacks = new HashMap<>();
    public final Handler handler;

    public CameraCallbackHolder(Handler handler) {
      this.handler = handler;
    }
  }
}
