/*
 * Describes a timeline with one window and one period, and the period is identified by the shared
 * UID object. The two shorter constructors fill in defaults and unset times and pass everything to
 * the full constructor, which only stores values. getWindow and getPeriod fill in and return
 * Window and Period objects supplied by the caller. getWindow also moves the default position
 * forward for dynamic timelines.
 */
package unnamed;

import android.net.Uri;

import java.util.Objects;

public final class SinglePeriodTimeline extends Timeline {
    public final long windowDurationUs;
    public final long positionInWindowUs;
    public final boolean isDynamic;
    public final boolean isSeekable;

    public final Object manifest;
    public final long defaultPositionUs;
    public final long windowStartTimeUs;
    public final long periodDurationUs;
    public final long positionInPeriodUs;

    /**
     * getIndexOfPeriod gives 0 only for this object; a plain Object's equals is identity, so no
     * other uid matches.
     */
    public static final Object UID = new Object();
    public final MediaItem mediaItem;
    public final MediaItem.LiveConfiguration liveConfiguration;

    static {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.mediaId = "SinglePeriodTimeline";
        builder.uri = Uri.EMPTY;
        builder.build();
    }

    /**
     * durationUs is used as both the period duration and the window duration, with the window
     * position and the default position both set to 0.
     */
    public SinglePeriodTimeline(
            long durationUs,
            boolean isSeekable,
            boolean isDynamic,
            MediaItem mediaItem) {
        this(
                durationUs,
                durationUs,
                /* windowPositionInPeriodUs= */ 0,
                /* defaultPositionUs= */ 0,
                isSeekable,
                /* isDynamic= */ false,
                isDynamic,
                null,
                mediaItem);
    }

    /**
     * Traced into the full constructor, both the windowStartTimeUs and windowDurationUs fields get
     * the unset marker, and this constructor's windowDurationUs argument lands in
     * positionInWindowUs. The media item's liveConfiguration is kept only when isLive is true.
     */
    public SinglePeriodTimeline(
            long periodDurationUs,
            long windowDurationUs,
            long windowPositionInPeriodUs,
            long defaultPositionUs,
            boolean isSeekable,
            boolean isDynamic,
            boolean isLive,
            Object manifest,
            MediaItem mediaItem) {
        // -9223372036854775807L marks an unset time
        this(
                -9223372036854775807L,
                -9223372036854775807L,
                periodDurationUs,
                windowDurationUs,
                windowPositionInPeriodUs,
                defaultPositionUs,
                isSeekable,
                isDynamic,
                manifest,
                mediaItem,
                isLive ? mediaItem.liveConfiguration : null);
    }

    public SinglePeriodTimeline(
            long windowStartTimeUs,
            long windowDurationUs,
            long periodDurationUs,
            long windowDurationUs2,
            long windowPositionInPeriodUs,
            long defaultPositionUs,
            boolean isSeekable,
            boolean isDynamic,
            Object manifest,
            MediaItem mediaItem,
            MediaItem.LiveConfiguration liveConfiguration) {
        // Stored as given. mediaItem must be non-null or NullPointerException is thrown, while
        // liveConfiguration and manifest may be null.
        this.windowStartTimeUs = windowStartTimeUs;
        this.windowDurationUs = windowDurationUs;
        this.periodDurationUs = periodDurationUs;
        // The windowDurationUs2 argument ends up here, and getWindow uses it as the upper limit
        // for the projected default position.
        this.positionInWindowUs = windowDurationUs2;
        this.positionInPeriodUs = windowPositionInPeriodUs;
        this.defaultPositionUs = defaultPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.manifest = manifest;
        Objects.requireNonNull(mediaItem);
        this.mediaItem = mediaItem;
        this.liveConfiguration = liveConfiguration;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return UID.equals(uid) ? 0 : -1;
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        Assertions.checkIndex(periodIndex, 1);
        // The period uid is UID only when setIds is true, and the id is always null.
        Object id = setIds ? UID : null;
        period.set(
                /* id= */ null,
                /* uid= */ id,
                periodDurationUs,
                -positionInPeriodUs);
        return period;
    }

    @Override
    public int getPeriodCount() {
        return 1;
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        Assertions.checkIndex(periodIndex, 1);
        return UID;
    }
    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
        Assertions.checkIndex(windowIndex, 1);
        // Example for a dynamic timeline: a default of 2,000,000, a projection of 1,000,000 and a
        // positionInWindowUs of 10,000,000 give 3,000,000. A projection of 9,000,000 gives
        // 11,000,000, which is past the limit, so the default becomes unset. A projection of 0
        // leaves the default unchanged.
        long windowDefaultPositionUs = defaultPositionUs;
        boolean isDynamic = this.isDynamic;
        // Project the default position forward; unset it when it passes the window end
        if (isDynamic && defaultPositionProjectionUs != 0) {
            if (positionInWindowUs != -9223372036854775807L) {
                windowDefaultPositionUs += defaultPositionProjectionUs;
                if (windowDefaultPositionUs > positionInWindowUs) {
                    windowDefaultPositionUs = -9223372036854775807L;
                }
            } else {
                windowDefaultPositionUs = -9223372036854775807L;
            }
        }
        Object windowUid = Window.SINGLE_WINDOW_UID;
        window.set(
                mediaItem,
                manifest,
                windowStartTimeUs,
                windowDurationUs,
                -9223372036854775807L,
                isSeekable,
                isDynamic,
                liveConfiguration,
                windowDefaultPositionUs,
                positionInWindowUs,
                0,
                positionInPeriodUs);
        return window;
    }
}
