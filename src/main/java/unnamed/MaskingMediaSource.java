/*
 * Stands in for a child MediaSource with a masking timeline until the child reports its real
 * timeline. Before that, the masking timeline wraps a PlaceholderTimeline with one window and one
 * period. Periods requested early are returned as MaskingMediaPeriod objects. Their child period
 * is only created in onChildSourceInfoRefreshed, at a start position resolved against the real
 * timeline. MaskingTimeline maps the shared PLACEHOLDER_ID to the child's resolved period uid and
 * hides the child's window uid behind DEFAULT_UID, so ids handed out earlier stay valid.
 * resolveChildMediaPeriodId applies the reverse mapping to ids coming from the child.
 */
package unnamed;

import android.util.Pair;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

import unnamed.MediaSource.MediaPeriodId;

/**
 * 在子媒体源的真实时间线就绪之前，用占位时间线代替它
 */
public final class MaskingMediaSource extends MediaSourceBase {
    public final MediaSource mediaSource;
    public final Timeline.Window2 window;
    public final Timeline.Period period;
    /**
     * Replaced, never changed in place, on each child refresh; this is what refreshSourceInfo
     * publishes.
     */
    public MaskingTimeline maskingTimeline;
    /**
     * True once the child has reported a timeline since the last releaseChildren; createPeriod
     * uses it to decide whether the child period can be created at once.
     */
    public boolean timelineUpdated;
    public boolean prepareCalled;
    /**
     * Once true, later timelines keep the replaced and placeholder ids of the first real
     * MaskingTimeline through withTimeline.
     */
    public boolean timelineSet;
    /**
     * Only one pending period is tracked: a second createPeriod before the timeline arrives
     * overwrites it.
     */
    public MaskingMediaPeriod unpreparedMaskingMediaPeriod;
    public final boolean isAtomic;

    public MaskingMediaSource(MediaSource mediaSource, boolean isAtomic) {
        this.mediaSource = mediaSource;
        // The source is atomic only if atomic was requested and the child reports a single window;
        // an atomic source defers child preparation to its first createPeriod.
        if (isAtomic) {
            this.isAtomic = mediaSource.isSingleWindow();
        } else {
            this.isAtomic = false;
        }
        window = new Timeline.Window2();
        period = new Timeline.Period();
        mediaSource.getInitialTimeline();
        MediaItem mediaItem = mediaSource.getMediaItem();
        // The window uid DEFAULT_UID and period uid PLACEHOLDER_ID are used until real ids are
        // known.
        MaskingTimeline timeline = new MaskingTimeline(new PlaceholderTimeline(mediaItem), Timeline.Window2.DEFAULT_UID, MaskingTimeline.PLACEHOLDER_ID);
        maskingTimeline = timeline;
    }

    @Override
    public void onIdle() {

    }

    @Override
    public MaskingMediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long startPositionUs) {
        MaskingMediaPeriod maskingMediaPeriod = new MaskingMediaPeriod(mediaPeriodId, allocator, startPositionUs);
        maskingMediaPeriod.setMediaSource(mediaSource);
        // With a real timeline available, a period uid equal to PLACEHOLDER_ID is swapped for the
        // child's actual uid before the child period is created.
        if (timelineUpdated) {
            Object periodUid = mediaPeriodId.periodUid;
            Object id = maskingTimeline.placeholderId != null
                    && periodUid.equals(MaskingTimeline.PLACEHOLDER_ID)
                    ? maskingTimeline.placeholderId : periodUid;
            maskingMediaPeriod.createPeriod(mediaPeriodId.copyWithPeriodUid(id));
        } else {
            // Otherwise the period waits for onChildSourceInfoRefreshed; for an atomic source this
            // is also where child preparation starts, and only once.
            unpreparedMaskingMediaPeriod = maskingMediaPeriod;
            if (!prepareCalled) {
                prepareCalled = true;
                prepareChildSource(null, this.mediaSource);
            }
        }
        return maskingMediaPeriod;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((MaskingMediaPeriod) mediaPeriod).releasePeriod();
        // Clearing the reference stops a later refresh from creating a child period for a period
        // that has been released.
        if (mediaPeriod == unpreparedMaskingMediaPeriod) {
            unpreparedMaskingMediaPeriod = null;
        }

    }

    @Override
    public void prepareSourceInternal(TransferListener transferListener) {
        super.prepareSourceInternal(transferListener);
        if (!isAtomic) {
            prepareCalled = true;
            prepareChildSource(null, mediaSource);
        }
    }

    @Override
    public MediaPeriodId resolveChildMediaPeriodId(Object childId, MediaPeriodId eventTime) {
        // Reverses the createPeriod mapping, so the child's real uid is reported as PLACEHOLDER_ID
        // to callers holding the placeholder id.
        Object timelineId = maskingTimeline.placeholderId != null
                && maskingTimeline.placeholderId.equals(eventTime.periodUid)
                ? MaskingTimeline.PLACEHOLDER_ID : eventTime.periodUid;
        return eventTime.copyWithPeriodUid(timelineId);
    }

    @Override
    public void onChildSourceInfoRefreshed(Object id, MediaSource mediaSource, Timeline newTimeline) {
        MediaPeriodId newPeriodId = null;
        // After the first real timeline, only the timeline is swapped and the pending start
        // position is re-clamped against the new period duration.
        if (timelineUpdated) {
            maskingTimeline = maskingTimeline.withTimeline(newTimeline);
            if (unpreparedMaskingMediaPeriod != null) {
                long period = unpreparedMaskingMediaPeriod.preparePositionOverrideUs;
                clampUnpreparedPeriodEnd(period);
            }
        } else if (newTimeline.isEmpty()) {
            maskingTimeline =
                    timelineSet
                            ? maskingTimeline.withTimeline(newTimeline)
                            : new MaskingTimeline(newTimeline, Timeline.Window2.DEFAULT_UID, MaskingTimeline.PLACEHOLDER_ID);
        } else {
            // windowUid and the default position are read before this.window is reused at the
            // getWindow call below.
            newTimeline.getWindow(0, this.window);
            Timeline.Window2 window = this.window;
            long defaultPeriodPositionUs = window.defaultPositionUs;
            Object windowUid = window.uid;
            MaskingMediaPeriod periodToMaintainTimelinePositionCallsInternal = this.unpreparedMaskingMediaPeriod;
            // If the pending period was created at a position other than the masking window's
            // default, that requested position is kept instead of the child's default.
            if (periodToMaintainTimelinePositionCallsInternal != null) {
                long periodPositionUs = unpreparedMaskingMediaPeriod.preparePositionUs;
                maskingTimeline.getPeriodByUid(unpreparedMaskingMediaPeriod.id.periodUid, period);
                long windowPositionUs = periodPositionUs + period.positionInWindowUs;
                long actualDefaultWindowPositionUs = maskingTimeline.getWindow(0, this.window).defaultPositionUs;
                if (windowPositionUs != actualDefaultWindowPositionUs) {
                    defaultPeriodPositionUs = windowPositionUs;
                }
            }
            // Converts the window-relative position into the uid of the child period containing it
            // and the offset inside that period.
            Pair<Object, Long> periodUidAndPositionUs = newTimeline.getPeriodPosition(this.window
                    , this.period
                    , 0
                    , defaultPeriodPositionUs);
            Object periodUid = periodUidAndPositionUs.first;
            long periodPositionUs = periodUidAndPositionUs.second;
            // The first time, the child's window uid becomes the replaced id and the resolved
            // period uid becomes the placeholder id.
            maskingTimeline =
                    timelineSet
                            ? maskingTimeline.withTimeline(newTimeline)
                            : new MaskingTimeline(newTimeline, windowUid, periodUid);
            if (unpreparedMaskingMediaPeriod != null) {
                clampUnpreparedPeriodEnd(periodPositionUs);
                MediaPeriodId newMediaPeriodId = unpreparedMaskingMediaPeriod.id;
                Object periodUid2 = newMediaPeriodId.periodUid;
                Object timelineId = this.maskingTimeline.placeholderId != null
                        && periodUid2.equals(MaskingTimeline.PLACEHOLDER_ID)
                        ? maskingTimeline.placeholderId : periodUid2;
                newPeriodId = newMediaPeriodId.copyWithPeriodUid(timelineId);
            }
        }
        // The flags are set and the timeline is published before the deferred child period is
        // created.
        timelineSet = true;
        timelineUpdated = true;
        refreshSourceInfo(this.maskingTimeline);
        if (newPeriodId != null) {
            Objects.requireNonNull(unpreparedMaskingMediaPeriod).createPeriod(newPeriodId);
        }
    }

    @Override
    public void releaseChildren() {
        // The next createPeriod defers and prepares again, but timelineSet stays true so existing
        // ids keep their mapping.
        timelineUpdated = false;
        prepareCalled = false;
        super.releaseChildren();
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaSource.getMediaItem();
    }

    /**
     * Does nothing if the period uid is not in the timeline. Otherwise it stores the position as
     * the override, capped one microsecond before the period end unless the duration equals
     * -9223372036854775807L. For example, a 10,000,000 µs period with position 12,000,000 gives
     * 9,999,999.
     */
    @RequiresNonNull("unpreparedMaskingMediaPeriod")
    public void clampUnpreparedPeriodEnd(long position) {
        MaskingMediaPeriod mediaPeriod = unpreparedMaskingMediaPeriod;
        int periodIndex = maskingTimeline.getIndexOfPeriod(mediaPeriod.id.periodUid);
        if (periodIndex == -1) {
            return;
        }
        maskingTimeline.getPeriod(periodIndex, period, false);
        long periodDurationUs = period.durationUs;
        if (periodDurationUs != -9223372036854775807L && position >= periodDurationUs) {
            position = Math.max(0, periodDurationUs - 1);
        }
        mediaPeriod.preparePositionOverrideUs = position;
    }

    /**
     * A dummy masking timeline with one dynamic window with a period of indefinite duration.
     */
    public static final class PlaceholderTimeline extends Timeline {
        public final MediaItem manifest;

        public PlaceholderTimeline(MediaItem manifest) {
            this.manifest = manifest;
        }

        @Override
        public int getWindowCount() {
            return 1;
        }

        @Override
        public int getPeriodCount() {
            return 1;
        }

        @Override
        public Window2 getWindow(int index, Window2 window, long defaultPositionProjectionUs) {
            window.set(manifest
                    , null
                    , -9223372036854775807L
                    , -9223372036854775807L
                    , -9223372036854775807L
                    , false
                    , true
                    , null
                    , 0
                    , -9223372036854775807L
                    , 0, 0);
            // Marks the window so readers can tell it is a placeholder.
            window.isPlaceholder = true;
            return window;
        }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIds) {
            // The id and uid are filled only when setIds is requested.
            Integer id = setIds ? 0 : null;
            Object uid = setIds ? MaskingTimeline.PLACEHOLDER_ID : null;
            period.set(id
                    , uid
                    , 0
                    , -9223372036854775807L
                    , 0L
                    , TimelineUtil.NONE
                    , true);
            return period;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            // Only the PLACEHOLDER_ID object itself, compared by identity, resolves to index 0.
            return uid == MaskingTimeline.PLACEHOLDER_ID ? 0 : -1;
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            return MaskingTimeline.PLACEHOLDER_ID;
        }
    }

    public static final class MaskingTimeline
            extends ForwardingTimeline {
        /**
         * A single shared instance, so every masking timeline recognises the same placeholder uid.
         */
        public static final Object PLACEHOLDER_ID = new Object();

        public final Object replacedId;
        public final Object placeholderId;

        public MaskingTimeline(Timeline timeline, Object replacedId, Object placeholderId) {
            super(timeline);
            this.replacedId = replacedId;
            this.placeholderId = placeholderId;
        }

        public MaskingTimeline withTimeline(Timeline timeline) {
            return new MaskingTimeline(timeline, replacedId, placeholderId);
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            Timeline timeline = this.timeline;
            // Translates the placeholder uid into the child's real uid before looking it up in the
            // wrapped timeline.
            if (PLACEHOLDER_ID.equals(uid) && placeholderId != null) {
                uid = placeholderId;
            }
            return timeline.getIndexOfPeriod(uid);
        }

        @Override
        public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
            timeline.getPeriod(periodIndex, period, setIds);
            // The uid is rewritten only when ids were requested, since the uid is otherwise not
            // filled in.
            if (Constants.areEqual(period.uid, placeholderId) && setIds) {
                period.uid = PLACEHOLDER_ID;
            }
            return period;
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            Object uid = timeline.getUidOfPeriod(periodIndex);
            return Constants.areEqual(uid, placeholderId) ? PLACEHOLDER_ID : uid;
        }

        @Override
        public Window2 getWindow(int windowIndex, Window2 window, long defaultPositionProjectionUs) {
            timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
            // The child's window uid is hidden behind DEFAULT_UID so the window keeps the uid it
            // had under the placeholder timeline.
            if (Constants.areEqual(window.uid, replacedId)) {
                window.uid = Timeline.Window2.DEFAULT_UID;
            }
            return window;
        }
    }
}
