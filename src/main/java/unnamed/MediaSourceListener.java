/*
 * Defines callbacks for load start, completion, error and cancellation, downstream format changes
 * and upstream discards. EventDispatcher delivers these callbacks. Each dispatch method builds or
 * takes a Target, then posts one runnable per registered ListenerHolder through
 * Constants.postOrRun with that holder's Handler. Times given to the WithData variants pass
 * through adjustMediaTime, which applies the dispatcher's mediaTimeOffset. withMediaPeriod returns
 * a dispatcher bound to a window index, period id and offset that shares the same listener list.
 */
package unnamed;

import android.os.Handler;

import com.google.android.exoplayer2.Format;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSourceListener {
    void onLoadCompleted(int i, if0.a mediaPeriodId, SequenceId loadEventInfo, Target mediaLoadData);

    void onLoadError(int i, if0.a mediaPeriodId, SequenceId loadEventInfo, Target mediaLoadData, IOException iOException, boolean z);

    void onLoadStarted(int i, if0.a mediaPeriodId, SequenceId loadEventInfo, Target mediaLoadData);

    void onLoadCanceled(int i, if0.a mediaPeriodId, SequenceId loadEventInfo, Target mediaLoadData);

    void onDownstreamFormatChanged(int i, if0.a mediaPeriodId, Target mediaLoadData);

    void onUpstreamDiscarded(int i, if0.a mediaPeriodId, Target mediaLoadData);

    public final class EventDispatcher {
        /**
         * This list is shared with dispatchers made by withMediaPeriod. Copy-on-write iteration
         * works on a snapshot, so listeners added or removed during a dispatch don't disturb the
         * loop.
         */
        public final CopyOnWriteArrayList<ListenerHolder> listeners;
        public final if0.a mediaPeriodId;
        public final long mediaTimeOffset;
        public final int windowIndex;

        /**
         * Creates a dispatcher with no period id. Calling dispatchUpstreamDiscarded or
         * dispatchDownstreamFormatChangedForPeriod on it throws NullPointerException.
         */
        public EventDispatcher() {
            this.listeners = new CopyOnWriteArrayList<>();
            this.windowIndex = 0;
            this.mediaPeriodId = null;
            this.mediaTimeOffset = 0L;
        }

        /**
         * Converts the time through TimeUtils.usToMs and adds mediaTimeOffset. The sentinel
         * -9223372036854775807L is returned as is instead of being offset. For example, an offset
         * of 1000 and a converted 500 give 1500.
         */
        public final long adjustMediaTime(long j) {
            long b = TimeUtils.usToMs(j);
            return b != -9223372036854775807L ? this.mediaTimeOffset + b : -9223372036854775807L;
        }

        public final void dispatchSelectedFormat(int i, Format format, int i2, Object obj, long j) {
            // Only the start time is adjusted. The end time is passed as the sentinel.
            dispatchDownstreamFormatChanged(new Target(1, i, format, i2, obj, adjustMediaTime(j), -9223372036854775807L));
        }

        public final void dispatchDownstreamFormatChanged(Target mediaLoadData) {
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                // One runnable is built per holder, but all of them carry the same Target
                // instance.
                Constants.postOrRun(next.handler, new OpenFileRunnable(this, mediaSourceListener, mediaLoadData, 2));
            }
        }

        public final void dispatchDownstreamFormatChangedForPeriod(Target mediaLoadData) {
            if0.a mediaPeriodId = this.mediaPeriodId;
            // A dispatcher without a period id fails here before any listener is notified.
            Objects.requireNonNull(mediaPeriodId);
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                Constants.postOrRun(next.handler, new FileImportRunnable(this, mediaSourceListener, mediaPeriodId, mediaLoadData, 3));
            }
        }

        /**
         * Wraps the raw fields into a Target with both times adjusted, then sends it out like
         * dispatchLoadStartedEvent. The Completed, Error and Canceled variants below follow the
         * same pattern.
         */
        public final void dispatchLoadStartedWithData(SequenceId loadEventInfo, int i, int i2, Format format, int i3, Object obj, long mediaStartTimeMs, long mediaEndTimeMs) {
            dispatchLoadStartedEvent(loadEventInfo, new Target(i, i2, format, i3, obj, adjustMediaTime(mediaStartTimeMs), adjustMediaTime(mediaEndTimeMs)));
        }

        public final void dispatchLoadStartedEvent(SequenceId loadEventInfo, Target mediaLoadData) {
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                // Started and canceled events both use JobRunnable and differ only by the trailing
                // 1 or 0.
                Constants.postOrRun(next.handler, new JobRunnable(this, mediaSourceListener, loadEventInfo, mediaLoadData, 1));
            }
        }

        public final void dispatchLoadCompletedWithData(SequenceId loadEventInfo, int i, int i2, Format format, int i3, Object obj, long mediaStartTimeMs, long mediaEndTimeMs) {
            dispatchLoadCompletedEvent(loadEventInfo, new Target(i, i2, format, i3, obj, adjustMediaTime(mediaStartTimeMs), adjustMediaTime(mediaEndTimeMs)));
        }

        public final void dispatchLoadCompletedEvent(SequenceId loadEventInfo, Target mediaLoadData) {
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                // Completion uses FileImportRunnable, the same class as the per-period format
                // event, with 2 instead of 3.
                Constants.postOrRun(next.handler, new FileImportRunnable(this, mediaSourceListener, loadEventInfo, mediaLoadData, 2));
            }
        }

        public final void dispatchLoadErrorWithData(SequenceId loadEventInfo, int i, int i2, Format format, int i3, Object obj, long mediaStartTimeMs, long mediaEndTimeMs, IOException error, boolean wasCanceled) {
            dispatchLoadErrorEvent(loadEventInfo, new Target(i, i2, format, i3, obj, adjustMediaTime(mediaStartTimeMs), adjustMediaTime(mediaEndTimeMs)), error, wasCanceled);
        }

        public final void dispatchLoadErrorEvent(SequenceId loadEventInfo, Target mediaLoadData, IOException iOException, boolean z) {
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                // The error and the canceled flag are passed unchanged to each listener.
                Constants.postOrRun(next.handler, new ErrorNotifier(this, mediaSourceListener, loadEventInfo, mediaLoadData, iOException, z));
            }
        }

        public final void dispatchLoadCanceledWithData(SequenceId loadEventInfo, int i, int i2, Format format, int i3, Object obj, long mediaStartTimeMs, long mediaEndTimeMs) {
            dispatchLoadCanceledEvent(loadEventInfo, new Target(i, i2, format, i3, obj, adjustMediaTime(mediaStartTimeMs), adjustMediaTime(mediaEndTimeMs)));
        }

        public final void dispatchLoadCanceledEvent(SequenceId loadEventInfo, Target mediaLoadData) {
            Iterator<ListenerHolder> it = this.listeners.iterator();
            while (it.hasNext()) {
                ListenerHolder next = it.next();
                MediaSourceListener mediaSourceListener = next.listener;
                Constants.postOrRun(next.handler, new JobRunnable(this, mediaSourceListener, loadEventInfo, mediaLoadData, 0));
            }
        }

        /**
         * Builds a Target with a null format, fixed values 1 and 3, and both times adjusted. It
         * routes the Target through dispatchDownstreamFormatChangedForPeriod, so a period id is
         * required.
         */
        public final void dispatchUpstreamDiscarded(int i, long j, long j2) {
            dispatchDownstreamFormatChangedForPeriod(new Target(1, i, null, 3, null, adjustMediaTime(j), adjustMediaTime(j2)));
        }

        public final EventDispatcher withMediaPeriod(int i, if0.a mediaPeriodId, long j) {
            // The listener list is shared, not copied, so a listener registered later on either
            // dispatcher reaches both.
            return new EventDispatcher(this.listeners, i, mediaPeriodId, j);
        }

        /**
         * Pairs a listener with the handler its events are posted through.
         */
        public static final class ListenerHolder {
            public Handler handler;
            public MediaSourceListener listener;

            public ListenerHolder(Handler handler, MediaSourceListener listener) {
                this.handler = handler;
                this.listener = listener;
            }
        }

        public EventDispatcher(CopyOnWriteArrayList<ListenerHolder> copyOnWriteArrayList, int i, if0.a mediaPeriodId, long j) {
            this.listeners = copyOnWriteArrayList;
            this.windowIndex = i;
            this.mediaPeriodId = mediaPeriodId;
            this.mediaTimeOffset = j;
        }

        public final void dispatchLoadStarted(SequenceId loadEventInfo, int i) {
            // Fills -1, null, 0, null and the sentinel for both times. The other three shortcuts
            // below do the same.
            dispatchLoadStartedWithData(loadEventInfo, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
        }

        public final void dispatchLoadCompleted(SequenceId loadEventInfo, int i) {
            dispatchLoadCompletedWithData(loadEventInfo, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
        }

        public final void dispatchLoadError(SequenceId loadEventInfo, int i, IOException iOException, boolean z) {
            dispatchLoadErrorWithData(loadEventInfo, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, iOException, z);
        }

        public final void dispatchLoadCanceled(SequenceId loadEventInfo, int i) {
            dispatchLoadCanceledWithData(loadEventInfo, i, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
        }
    }
}
