/*
 * Deferred hand-off of flags, offset and size to an event collector, which dispatches them as
 * event 1006 against the last queued period.
 */
package unnamed;

public final class MessageDispatchRunnable implements Runnable {
    public final int flags;
    public final long size;
    public final ThroughputMeter.Listener.Dispatcher.Registration owner;
    public final long offset;

    public MessageDispatchRunnable(ThroughputMeter.Listener.Dispatcher.Registration aOwner, int aFlags, long aOffset, long aSize) {
        this.owner = aOwner;
        this.flags = aFlags;
        this.offset = aOffset;
        this.size = aSize;
    }

    @Override
    public final void run() {
        ThroughputMeter.Listener.Dispatcher.Registration owner = this.owner;
        int flags = this.flags;
        long offset = this.offset;
        long size = this.size;
        // The registration's listener must be an EventCollector, or this cast throws.
        EventCollector thiz = (EventCollector) owner.listener;
        EventCollector.QueueTracker source = thiz.queueTracker;
        // An empty period queue passes null to createEventInfo.
        PlaybackEventListener.EventInfo info = thiz.createEventInfo(source.periods.isEmpty() ? null : (PeriodSource.PeriodId) Utils.last(source.periods));
        thiz.dispatchEvent(info, 1006, new ActionDispatcher2(info, flags, offset, size, 0));
    }
}
