/*
 * Declares the listener interfaces of the player interface below and two value classes.
 * EventListener gathers callbacks for state, track, error, timeline and parameter changes, and
 * Listener merges it with video, audio, text, metadata and device event interfaces. Commands wraps
 * an IntFlags set assembled through CommandsBuilder. PositionInfo is an immutable snapshot of
 * window, period, position and ad indices with value equality.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.List;

/** A media player interface for querying playback state and seeking. */
public interface Player {

    /**
     * The whole interface is deprecated, and several of its methods carry their own deprecation as
     * well.
     */
    @Deprecated
    interface EventListener {

        void onStaticMetadataChanged(List<Metadata> metadataList);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelections trackSelections);

        void onPlayerError(PlaybackFailure error);

        void onLoadingChanged(boolean isLoading);

        void onReady();

        void onCompleted();

        @Deprecated
        void onStopped();

        @Deprecated
        void onStarted();

        @Deprecated
        void onSkipped();

        void onPlayerErrorChanged(PlaybackErrorState error);

        void onIsPlayingChanged(boolean isPlaying);

        @Deprecated
        void onSeekProcessed();

        void onPlaybackStateChanged(int state);

        @Deprecated
        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onRepeatModeChanged(int repeatMode);

        void onPlayWhenReadyChanged(boolean playWhenReady, int reason);

        void onPlaybackSuppressionReasonChanged(int reason);

        void onPositionDiscontinuity(
                PositionInfo oldPosition, PositionInfo newPosition, int reason);

        void onTimelineChanged(MediaItem mediaItem, int reason);

        void onPlaybackParametersChanged(MediaMetadata playbackParameters);
    }

    /**
     * Adds no methods of its own; one implementation receives every event group at once.
     */
    interface Listener extends VideoEvents, AudioEvents, TextEvents, MetadataEvents, DeviceEvents, EventListener {
    }

    boolean isPlaying();

    int getPlaybackState();

    long getCurrentPosition();

    /**
     * Takes a window index together with a position in milliseconds within that window.
     */
    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    long getBufferedPosition();

    long getDuration();

    Timeline getCurrentTimeline();

    int getRepeatMode();

    int getCurrentPeriodIndex();

    /**
     * equals and hashCode both go through the wrapped IntFlags, so two Commands with equal flag
     * sets match.
     */
    final class Commands {
        public final IntFlags commands;

        static {
            new IntFlags.Builder().build();
        }

        public Commands(IntFlags commands) {
            this.commands = commands;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Commands)) {
                return false;
            }
            Commands that = (Commands) o;
            return commands.equals(that.commands);
        }

        @Override
        public final int hashCode() {
            return commands.hashCode();
        }

        public static final class CommandsBuilder {
            public final IntFlags.Builder commandsBuilder = new IntFlags.Builder();

            /**
             * Adds the command only when the condition is true and returns the builder either way,
             * so calls chain.
             */
            public final CommandsBuilder addIf(int command, boolean condition) {
                if (condition) {
                    commandsBuilder.add(command);
                }
                return this;
            }

            /**
             * Copies each flag key of the given Commands into this builder in index order; for
             * flags {3, 7} it adds 3 and then 7.
             */
            public final CommandsBuilder addCommands(Commands commands) {
                IntFlags.Builder builder = commandsBuilder;
                IntFlags source = commands.commands;
                for (int i = 0; i < source.size(); i++) {
                    Assertions.checkIndex(i, source.size());
                    builder.add(source.flags.keyAt(i));
                }
                return this;
            }

            /**
             * Wraps whatever the builder holds at this moment in a new Commands.
             */
            public final Commands build() {
                return new Commands(commandsBuilder.build());
            }
        }
    }

    /**
     * All fields are final and set once in the constructor.
     */
    final class PositionInfo {
        public final Object windowUid;
        public final int windowIndex;
        public final Object periodUid;
        public final int periodIndex;
        public final long positionMs;
        public final long contentPositionMs;
        public final int adGroupIndex;
        public final int adIndexInAdGroup;

        static {
            ExtractorsProvider extractorsFactory = ExtractorsProvider.FACTORY_6;
        }

        public PositionInfo(Object windowUid, int windowIndex, Object periodUid, int periodIndex, long positionMs, long contentPositionMs, int adGroupIndex, int adIndexInAdGroup) {
            this.windowUid = windowUid;
            this.windowIndex = windowIndex;
            this.periodUid = periodUid;
            this.periodIndex = periodIndex;
            this.positionMs = positionMs;
            this.contentPositionMs = contentPositionMs;
            this.adGroupIndex = adGroupIndex;
            this.adIndexInAdGroup = adIndexInAdGroup;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Requires the exact same class, so a subclass instance never equals a PositionInfo.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PositionInfo that = (PositionInfo) o;
            return windowIndex == that.windowIndex
                    && periodIndex == that.periodIndex
                    && positionMs == that.positionMs
                    && contentPositionMs == that.contentPositionMs
                    && adGroupIndex == that.adGroupIndex
                    && adIndexInAdGroup == that.adIndexInAdGroup
                    && ObjectUtils.equal(windowUid, that.windowUid)
                    && ObjectUtils.equal(periodUid, that.periodUid);
        }

        @Override
        public final int hashCode() {
            // Includes every field that equals compares, boxing the primitives into the array.
            return Arrays.hashCode(
                    new Object[] {
                            windowUid,
                            windowIndex,
                            periodUid,
                            periodIndex,
                            windowIndex,
                            positionMs,
                            contentPositionMs,
                            adGroupIndex,
                            adIndexInAdGroup
                    });
        }
    }

}
