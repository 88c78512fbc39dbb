/*
 * Event handed to a ListenerSet that tells each listener, cast to CameraSession2, of a start or a
 * stop.
 */
package unnamed;

public final class CallbackDispatcher implements ListenerSet.Event {
    public final int kind;
    public final CameraSession2.Listener source;
    public final SequenceId sink;
    public final Target listener;

    public CallbackDispatcher(CameraSession2.Listener source, SequenceId sink, Target listener, int kind) {
        this.kind = kind;
        this.source = source;
        this.sink = sink;
        this.listener = listener;
    }

    @Override
    public final void invoke(Object listener) {
        // kind 0 calls onStarted and any other value calls onStopped; a listener of another type
        // throws ClassCastException.
        switch (kind) {
            case(0): {
                CameraSession2 source = (CameraSession2) listener;
                source.onStarted();
                break;
            }
            default:
                ((CameraSession2) listener).onStopped();
        }
    }
}
