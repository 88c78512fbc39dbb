/*
 * Wraps another ChunkMetadata and passes track and finish calls straight through. setSeekMap hands
 * the delegate a wrapper that adds timeOffsetUs to the position of both seek points returned for a
 * time. The wrapper leaves their times, the duration and seekability unchanged.
 */
package unnamed;

public final class OffsetOutput implements ChunkMetadata {
    public final ChunkMetadata delegate;
    public final long timeOffsetUs;
    public OffsetOutput(long timeOffsetUs, ChunkMetadata delegate) {
        this.timeOffsetUs = timeOffsetUs;
        this.delegate = delegate;
    }

    @Override
    public void finishTracks() {
        this.delegate.finishTracks();
    }

    @Override
    public TrackOutput track(int id, int type) {
        return this.delegate.track(id, type);
    }

    @Override
    public void setSeekMap(SeekMap seekMap) {
        this.delegate.setSeekMap(new SeekMap() {
            @Override
            public SeekMap.SeekPoints getSeekPoints(long timeUs) {
                // Example: with an offset of 100, a point at time 5000 and position 20 becomes
                // time 5000, position 120.
                SeekMap.SeekPoints points = seekMap.getSeekPoints(timeUs);
                SeekPoint start = points.first;
                SeekPoint newStart = new SeekPoint(
                        start.timeUs, start.position + timeOffsetUs);
                SeekPoint end = points.second;
                SeekPoint newEnd = new SeekPoint(end.timeUs, end.position + timeOffsetUs);
                return new SeekMap.SeekPoints(newStart, newEnd);
            }

            @Override
            public long getDurationUs() {
                return seekMap.getDurationUs();
            }

            @Override
            public boolean isSeekable() {
                return seekMap.isSeekable();
            }
        });
    }
}
