/*
 * Stores a key and two microsecond values so that a call to a media sink can be posted and run
 * later.
 */
package unnamed;

public final class DeferredCallRunnable implements Runnable {
    public final MediaSink.Listener owner;
    public final String key;
    public final long positionUs;
    public final long durationUs;

    public DeferredCallRunnable(MediaSink.Listener owner, String key, long positionUs, long durationUs) {
        this.owner = owner;
        this.key = key;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
    }

    @Override public final void run() {
        // The sink is read from the owner when run executes, not when the runnable is built. A
        // sink replaced on the owner in between is therefore the one that records.
        MediaSink sink = owner.sink;
        int sdkInt = Constants.SDK_INT;
        sink.record(key, positionUs, durationUs);
    }
}
