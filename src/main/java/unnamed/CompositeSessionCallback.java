/*
 * Fans each camera capture session event out to a list of listeners, calling them in the order
 * they were given. The listener list is copied once at construction and then only read. The nested
 * adapter turns the same events into calls on a platform CameraCaptureSession.StateCallback,
 * converting the managed session with toCompat() first. A composite can therefore hold a mix of
 * app-level listeners and adapted platform callbacks.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public final class CompositeSessionCallback extends ManagedCaptureSession.StateCallback {
    /**
     * Raw list of ManagedCaptureSession.StateCallback. It is filled only in the constructor, so
     * adding to the caller's list afterwards does not change who is notified.
     */
    public final ArrayList listeners = new ArrayList();

    public CompositeSessionCallback(List<ManagedCaptureSession.StateCallback> list) {
        listeners.addAll(list);
    }

    @Override
    public final void onActive(ManagedCaptureSession session) {
        // Listeners run one after another on the calling thread; an exception in one stops the
        // rest from being notified of that event.
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onActive(session);
        }
    }

    @Override
    public final void onCaptureQueueEmpty(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onCaptureQueueEmpty(session);
        }
    }

    @Override
    public final void onClosed(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onClosed(session);
        }
    }

    @Override
    public final void onConfigureFailed(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onConfigureFailed(session);
        }
    }

    @Override
    public final void onConfigured(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onConfigured(session);
        }
    }

    @Override
    public final void onReady(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onReady(session);
        }
    }

    @Override
    public final void onFinished(ManagedCaptureSession session) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onFinished(session);
        }
    }

    @Override
    public final void onSurfacePrepared(ManagedCaptureSession session, Surface surface) {
        for (ManagedCaptureSession.StateCallback listener : (ArrayList<ManagedCaptureSession.StateCallback>) listeners) {
            listener.onSurfacePrepared(session, surface);
        }
    }

    // Forwards session events to a platform StateCallback (a no-op, a single one or a group).
    public static final class StateCallbackAdapter extends ManagedCaptureSession.StateCallback {
        /**
         * Chosen once in the constructor and never replaced.
         */
        public final CameraCaptureSession.StateCallback callback;

        public StateCallbackAdapter(List<CameraCaptureSession.StateCallback> list) {
            // Picks the cheapest wrapper. An empty list gets a no-op, one callback is used
            // directly without wrapping, and two or more are grouped in a StateCallbackList. For
            // example, a list of three callbacks yields one StateCallbackList that forwards to all
            // three.
            callback = list.isEmpty() ? new NoOpStateCallback() :
                    list.size() == 1 ? list.get(0) : new StateCallbackList(list);
        }

        @Override
        public final void onConfigured(ManagedCaptureSession session) {
            // Unlike the other events, this one casts to ManagedCaptureSessionImpl and reads the
            // inner session field directly. A session of any other implementation throws
            // ClassCastException here.
            callback.onConfigured(((ManagedCaptureSessionImpl) session).toCompat().impl.session);
        }

        @Override
        public final void onActive(ManagedCaptureSession session) {
            callback.onActive(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public final void onCaptureQueueEmpty(ManagedCaptureSession session) {
            // Goes through CaptureQueueEmptyCompat rather than calling the callback directly, so
            // the compat helper decides how the event reaches the platform callback.
            CaptureQueueEmptyCompat.onCaptureQueueEmpty(callback, session.toCompat().toCameraCaptureSession());
        }

        @Override
        public final void onClosed(ManagedCaptureSession session) {
            callback.onClosed(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public final void onConfigureFailed(ManagedCaptureSession session) {
            callback.onConfigureFailed(session.toCompat().toCameraCaptureSession());
        }

        @Override
        public final void onReady(ManagedCaptureSession session) {
            callback.onReady(session.toCompat().toCameraCaptureSession());
        }

        /**
         * Deliberately empty: the finished event is not forwarded to the platform callback.
         */
        @Override
        public final void onFinished(ManagedCaptureSession session) {
        }

        @Override
        public final void onSurfacePrepared(ManagedCaptureSession session, Surface surface) {
            // Routed through SurfacePreparedCompat in the same way as the queue-empty event,
            // passing the prepared surface along.
            SurfacePreparedCompat.onSurfacePrepared(callback, session.toCompat().toCameraCaptureSession(), surface);
        }
    }
}
