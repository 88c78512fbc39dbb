/*
 * Declares two callbacks, one taking a format object and one taking track data arguments.
 */
package unnamed;

public interface TrackEventListener {

    void onTrackFormat(BitWriter format);

    void onTrackData(TimestampAdjuster sampleQueue, ChunkMetadata chunkIndex, EventInfo extractorInput);
}
