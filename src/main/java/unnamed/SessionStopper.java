/*
 * Event for ListenerSet that a CameraSession2 receives. Mode 0 calls onSessionStopped, and any
 * other mode calls onSessionReleased and then onSessionReset, in that order.
 */
package unnamed;

public final class SessionStopper implements ListenerSet.Event<CameraSession2> {

    public final int mode;
    public final CameraSession2.Listener callback;
    public final int index;

    public SessionStopper(CameraSession2.Listener callback, int index, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final void accept(CameraSession2 listener) {
        switch (mode) {
            case 0: {
                listener.onSessionStopped();
                break;
            }
            default: {
                listener.onSessionReleased();
                listener.onSessionReset();
                break;
            }
        }
    }
}
