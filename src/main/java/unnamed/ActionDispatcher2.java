/*
 * Dispatches one of two callbacks on a CameraSession2 when its listener set delivers an event,
 * with the callback chosen by kind. The constructor only records its arguments. onResult casts its
 * argument to CameraSession2, so any other object throws ClassCastException.
 */
package unnamed;

public final class ActionDispatcher2 implements ListenerSet.Event {
    public final int kind;
    public final CameraSession2.Listener target;
    public final int index;
    public final long positionUs;
    public final long durationUs;

    public ActionDispatcher2(CameraSession2.Listener listener, int i, long positionUs, long durationUs, int kind) {
        this.kind = kind;
        this.target = listener;
        this.index = i;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
    }

    @Override // unnamed.ListenerSet.Event
    public final void onResult(Object obj) {
        switch (this.kind) {
            case 0:
                ((CameraSession2) obj).onBandwidthEstimate();
                return;
            default:
                ((CameraSession2) obj).onAudioUnderrun();
                return;
        }
    }
}
