/*
 * Turns each received section into one sample on a single track output. onTrackData must run
 * first: it stores the timestamp adjuster, creates the track through the extractor output, and
 * sends the initial format. onTrackFormat writes nothing until the adjuster has an offset. After
 * that it re-sends the format when the offset changes, writes all unread bytes as sample data, and
 * timestamps the sample from the adjuster.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

public final class SampleReader implements SectionConsumer {

    public TrackOutput output;

    public TimestampAdjuster clock;

    public Format format;

    /**
     * Stores an initial Format built from str; it is sent to the track once onTrackData runs.
     */
    public SampleReader(String str) {
        Format.b builder = new Format.b();
        builder.k = str;
        this.format = new Format(builder);
    }

    @Override
    public final void onTrackFormat(BitWriter data) {
        // clock is set only in onTrackData, so that call has to come before any section arrives.
        Assertions.checkStateNotNull(this.clock);
        int sdkInt = Constants.SDK_INT;
        long offsetUs = this.clock.getTimestampOffsetUs();
        // The value -9223372036854775807L marks an unknown offset; until a real one exists, the
        // section is not written at all.
        if (offsetUs != -9223372036854775807L) {
            Format current = this.format;
            // The format is rebuilt with the new offset and re-sent only when it differs from the
            // current one, so an unchanged offset causes no format update.
            if (offsetUs != current.v) {
                Format.b builder = new Format.b(current);
                builder.o = offsetUs;
                Format updated = new Format(builder);
                this.format = updated;
                this.output.format(updated);
            }
            // Everything between position and limit becomes one sample.
            int size = data.limit - data.position;
            this.output.sampleData(data, size);
            long timeUs = -9223372036854775807L;
            TimestampAdjuster adjuster = this.clock;
            // The adjuster is locked while its fields are read. The time is the last sample plus
            // the offset when an offset is set, otherwise the first sample time when that is set.
            // Otherwise it stays at the unset marker.
            synchronized (adjuster) {
                if (adjuster.timestampOffsetUs != -9223372036854775807L) {
                    timeUs = adjuster.lastSampleTimestampUs + adjuster.timestampOffsetUs;
                } else if (adjuster.firstSampleTimestampUs != Long.MAX_VALUE) {
                    timeUs = adjuster.firstSampleTimestampUs;
                }
            }
            // Reports one sample of size bytes at offset 0 with the computed time.
            this.output.sampleMetadata(timeUs, 1, size, 0, null);
        }
    }

    /**
     * Stores clock for onTrackFormat, takes a fresh id from idGenerator for the track, and sends
     * the current format right away.
     */
    @Override
    public final void onTrackData(TimestampAdjuster clock, ChunkMetadata extractorOutput,
                                  PayloadReader.EventInfo idGenerator) {
        this.clock = clock;
        idGenerator.generateNewId();
        TrackOutput track = extractorOutput.track(idGenerator.getTrackId(), 5);
        this.output = track;
        track.format(this.format);
    }
}
