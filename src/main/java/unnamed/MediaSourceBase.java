/*
 * Keeps one entry per child source, keyed by a caller id, and drives every child through this
 * source's lifecycle. prepareSourceInternal stores the transfer listener and creates the handler
 * that prepareChildSource needs. onEnabled, onDisabled and onIdle then fan out to all children,
 * and releaseChildren releases and detaches each one. Every child gets a ChildEventForwarder,
 * which lets resolveChildMediaPeriodId drop or remap an event's period, rebuilds its dispatchers
 * for the event's window and period, and sends the event through this source's own dispatchers.
 */
package unnamed;

import android.os.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

/**
 * Base media source that manages multiple child {@link ErrorLogger}s.
 *
 * <p>Source info refreshes of the children prepared with {@link
 * #prepareChildSource(Object, ErrorLogger)} are forwarded to {@link
 * #onChildSourceInfoRefreshed(Object, ErrorLogger, Timeline)}, and their events are forwarded to
 * the listeners of this source.
 *
 * @param <T> The type of the id used to identify prepared child sources.
 */
public abstract class MediaSourceBase<T> extends AbstractMediaSource {

    /** Data class for the info of a child source. */
    public static final class ChildHolder<T> {
        /**
         * Holds the child, the refresh listener it was prepared with, and its forwarder. enable,
         * disable and releaseSource are all called with this same callback instance.
         */
        public final ErrorLogger source;
        public final ErrorLogger.SourceInfoListener callback;
        public final MediaSourceBase<T>.ChildEventForwarder eventListener;

        public ChildHolder(
                ErrorLogger source,
                ErrorLogger.SourceInfoListener callback,
                MediaSourceBase<T>.ChildEventForwarder eventListener) {
            this.source = source;
            this.callback = callback;
            this.eventListener = eventListener;
        }
    }

    /**
     * Holds at most one entry per id, since prepareChildSource rejects a known id. The map is
     * emptied only by releaseChildren.
     */
    public final HashMap<T, ChildHolder<T>> childSources = new HashMap<>();
    /**
     * Null until prepareSourceInternal runs, and prepareChildSource requires it, so children can
     * only be prepared after that call.
     */
    public Handler handler;
    public TransferListener transferListener;

    /**
     * Called when the source info of a child source has been refreshed.
     *
     * @param id The unique id used to prepare the child source.
     * @param mediaSource The child source whose source info has been refreshed.
     * @param timeline The timeline of the child source.
     */
    public abstract void onChildSourceInfoRefreshed(T id, ErrorLogger mediaSource, Timeline timeline);

    @Override
    public void prepareSourceInternal(TransferListener transferListener) {
        this.transferListener = transferListener;
        // Children's load and drm listeners are added with this handler in prepareChildSource.
        this.handler = Constants.createHandler(null);
    }

    @Override
    public void onIdle() {
        for (ChildHolder<T> childSource : childSources.values()) {
            // If a child's maybeThrowError throws, the loop stops there and the exception reaches
            // the caller, leaving later children unchecked.
            childSource.source.maybeThrowError();
        }
    }

    @Override
    public final void onEnabled() {
        for (ChildHolder<T> childSource : childSources.values()) {
            // Uses the callback stored at preparation, as onDisabled does.
            childSource.source.enable(childSource.callback);
        }
    }

    public final void prepareChildSource(final T id, ErrorLogger source) {
        // A duplicate id fails here, before anything is stored or registered.
        Assertions.checkArgument(!childSources.containsKey(id));
        // The lambda captures id, so refreshes from this child reach onChildSourceInfoRefreshed
        // tagged with the id it was prepared under.
        ErrorLogger.SourceInfoListener sourceListener =
                (s, timeline) -> onChildSourceInfoRefreshed(id, s, timeline);
        ChildEventForwarder eventListener = new ChildEventForwarder(id);
        childSources.put(id, new ChildHolder<>(source, sourceListener, eventListener));
        // One forwarder serves as both the load and the drm listener. Both are added before
        // prepareSource, so they are in place for anything it reports.
        source.addEventListener(Objects.requireNonNull(handler), eventListener);
        source.addDrmEventListener(Objects.requireNonNull(handler), eventListener);
        source.prepareSource(sourceListener, transferListener);
        // A child prepared while this source has no enabled callers starts disabled.
        if (enabledCallers.isEmpty()) {
            source.disable(sourceListener);
        }
    }

    @Override
    public final void onDisabled() {
        for (ChildHolder<T> childSource : childSources.values()) {
            childSource.source.disable(childSource.callback);
        }
    }

    @Override
    public void releaseChildren() {
        for (ChildHolder<T> childSource : childSources.values()) {
            // Each child is released with its stored callback and then loses its forwarder on both
            // listener lists. Clearing the map afterwards lets the same ids be prepared again.
            childSource.source.releaseSource(childSource.callback);
            childSource.source.removeEventListener(childSource.eventListener);
            childSource.source.removeDrmEventListener(childSource.eventListener);
        }
        childSources.clear();
    }

    /**
     * Returns the {@link ErrorLogger.MediaPeriodId} to use for events of a child source, given the
     * {@code id} of the child and its {@code mediaPeriodId}. The default implementation returns
     * {@code mediaPeriodId}. Returning null suppresses the event.
     *
     * @param id The unique id used to prepare the child source.
     * @param mediaPeriodId The {@link ErrorLogger.MediaPeriodId} reported by the child source.
     */
    public ErrorLogger.MediaPeriodId resolveChildMediaPeriodId(
            T id, ErrorLogger.MediaPeriodId mediaPeriodId) {
        return mediaPeriodId;
    }

    // Event forwarding.

    public final class ChildEventForwarder
            implements MediaSourceListener, com.google.android.exoplayer2.drm.e {

        /**
         * Not final, because shouldForwardEvent replaces it whenever an event's window index or
         * period differs from the one it was built for.
         */
        public MediaSourceListener.EventDispatcher eventDispatcher;
        public com.google.android.exoplayer2.drm.e.a drmEventDispatcher;
        public final T id;

        /**
         * Both dispatchers start from the parent's create methods with a null period, and the
         * first event that differs in window or period rebuilds them.
         */
        public ChildEventForwarder(T id) {
            this.eventDispatcher = createEventDispatcher(null);
            this.drmEventDispatcher = createDrmEventDispatcher(null);
            this.id = id;
        }

        // MediaSourceListener implementation

        @Override
        public void onLoadStarted(
                int windowIndex,
                ErrorLogger.MediaPeriodId mediaPeriodId,
                SequenceId loadEventInfo,
                Target mediaLoadData) {
            // Each callback follows this shape: shouldForwardEvent drops or retargets the event,
            // then the possibly rebuilt dispatcher sends it, with its load data passed through
            // adjustMediaLoadData.
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.eventDispatcher.dispatchLoadStartedEvent(loadEventInfo, adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onLoadCompleted(
                int windowIndex,
                ErrorLogger.MediaPeriodId mediaPeriodId,
                SequenceId loadEventInfo,
                Target mediaLoadData) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.eventDispatcher.dispatchLoadCompletedEvent(loadEventInfo, adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onLoadCanceled(
                int windowIndex,
                ErrorLogger.MediaPeriodId mediaPeriodId,
                SequenceId loadEventInfo,
                Target mediaLoadData) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.eventDispatcher.dispatchLoadCanceledEvent(loadEventInfo, adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onLoadError(
                int windowIndex,
                ErrorLogger.MediaPeriodId mediaPeriodId,
                SequenceId loadEventInfo,
                Target mediaLoadData,
                IOException error,
                boolean wasCanceled) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                // The error and the cancel flag pass through unchanged.
                this.eventDispatcher.dispatchLoadErrorEvent(
                        loadEventInfo, adjustMediaLoadData(mediaLoadData), error, wasCanceled);
            }
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId,
                Target mediaLoadData) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                // Carries no load info, only the load data.
                this.eventDispatcher.dispatchUpstreamDiscarded(adjustMediaLoadData(mediaLoadData));
            }
        }

        @Override
        public void onDownstreamFormatChanged(
                int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId,
                Target mediaLoadData) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.eventDispatcher.dispatchDownstreamFormatChanged(adjustMediaLoadData(mediaLoadData));
            }
        }

        // DRM event forwarding

        @Override
        public void N(
                int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId, int state) {
            // The same gate as the load events decides whether state is passed on.
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.d(state);
            }
        }

        @Override
        public void d0(int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.f();
            }
        }

        @Override
        public void D(int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.b();
            }
        }

        @Override
        public void A(
                int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId, Exception error) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.e(error);
            }
        }

        @Override
        public void O(int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.a();
            }
        }

        /**
         * Receives no window or period, so there is nothing to gate and nothing is forwarded.
         */
        @Override
        public void l() {
            // Do nothing.
        }

        @Override
        public void U(int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId) {
            if (shouldForwardEvent(windowIndex, mediaPeriodId)) {
                this.drmEventDispatcher.c();
            }
        }

        // Internal methods.

        public final boolean shouldForwardEvent(
                int windowIndex, ErrorLogger.MediaPeriodId mediaPeriodId) {
            // Stays null for an event without a period. Such events are never dropped, and the
            // dispatchers are matched against a null period.
            ErrorLogger.MediaPeriodId childMediaPeriodId = null;
            if (mediaPeriodId != null) {
                // A subclass may map the period to another one or return null to drop the event.
                childMediaPeriodId = resolveChildMediaPeriodId(id, mediaPeriodId);
                if (childMediaPeriodId == null) {
                    // The provided mediaPeriodId should be suppressed.
                    return false;
                }
            }
            Objects.requireNonNull(MediaSourceBase.this);
            // Recreate the dispatchers only when the window index or period changed.
            MediaSourceListener.EventDispatcher dispatcher = this.eventDispatcher;
            // Example: events for windows 0, 0, then 1 build a new dispatcher only once, at the
            // switch to window 1. The same window with an equal period reuses the current one.
            if (dispatcher.windowIndex != windowIndex
                    || !Constants.areEqual(dispatcher.mediaPeriodId, childMediaPeriodId)) {
                // Derived from the parent's dispatcher, so the event reaches the listeners of this
                // source, with a time offset of 0.
                this.eventDispatcher =
                        MediaSourceBase.this.eventDispatcher.withParameters(windowIndex, childMediaPeriodId, 0L);
            }
            com.google.android.exoplayer2.drm.e.a drmDispatcher = this.drmEventDispatcher;
            // Checked and rebuilt on its own, against the same window index and period as the load
            // dispatcher.
            if (drmDispatcher.a != windowIndex || !Constants.areEqual(drmDispatcher.b, childMediaPeriodId)) {
                this.drmEventDispatcher =
                        MediaSourceBase.this.drmEventDispatcher.g(windowIndex, childMediaPeriodId);
            }
            return true;
        }

        public final Target adjustMediaLoadData(
                Target mediaLoadData) {
            // The adjusted times equal the input's start and end, so the input is returned
            // unchanged. A new Target is built only when a time differs, and it copies every other
            // field.
            long adjustedTimeOfFirstSampleUs = mediaLoadData.mediaStartTimeMs;
            Objects.requireNonNull(MediaSourceBase.this);
            long adjustedTimeOfLastSampleUs = mediaLoadData.mediaEndTimeMs;
            Objects.requireNonNull(MediaSourceBase.this);
            if (adjustedTimeOfFirstSampleUs == mediaLoadData.mediaStartTimeMs
                    && adjustedTimeOfLastSampleUs == mediaLoadData.mediaEndTimeMs) {
                return mediaLoadData;
            } else {
                return new Target(mediaLoadData.dataType,
                        mediaLoadData.trackType,
                        mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason,
                        mediaLoadData.trackSelectionData,
                        adjustedTimeOfFirstSampleUs,
                        adjustedTimeOfLastSampleUs);
            }
        }
    }

}
