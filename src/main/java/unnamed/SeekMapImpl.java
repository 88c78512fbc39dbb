/*
 * Implements SeekMap for a FLAC stream from the seek table in its metadata. It maps a time to a
 * seek point from the table and turns the point's offset into an absolute position by adding
 * dataStart.
 */
package unnamed;

public final class SeekMapImpl implements SeekMap {
    public final FlacStreamMetadata index;
    public final long dataStart;

    public SeekMapImpl(FlacStreamMetadata metadata, long dataStart) {
        this.index = metadata;
        this.dataStart = dataStart;
    }

    @Override // unnamed.SeekMap
    public final boolean isSeekable() {
        return true;
    }

    @Override // unnamed.SeekMap
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        long sampleNumber;
        long offset;
        // The map is only usable when the metadata has a seek table; without one this check
        // throws.
        Preconditions.checkNotNull(this.index.seekTable);
        FlacStreamMetadata metadata = this.index;
        FlacStreamMetadata.SeekTable seekTable = metadata.seekTable;
        long[] sampleNumbers = seekTable.pointSampleNumbers;
        long[] offsets = seekTable.pointOffsets;
        // The floor search gives the index of the last table point at or before the target sample;
        // -1 is treated as the stream start.
        int point = Util.binarySearchFloor(sampleNumbers, metadata.getSampleNumber(timeUs), false);
        if (point == -1) {
            sampleNumber = 0;
        } else {
            sampleNumber = sampleNumbers[point];
        }
        if (point == -1) {
            offset = 0;
        } else {
            offset = offsets[point];
        }
        // Sample numbers become microseconds, e.g. sample 88,200 at 44,100 Hz gives 2,000,000 us.
        long seekTimeUs = (sampleNumber * 1000000) / this.index.sampleRate;
        long position = this.dataStart + offset;
        unnamed.SeekPoint seekPoint = new unnamed.SeekPoint(seekTimeUs, position);
        // An exact hit, or the last table point, returns one point twice. Otherwise the next point
        // is added, which is table entry 0 when point is -1. An empty table gives -1 for both
        // sides, so the start point is returned alone.
        if (seekTimeUs != timeUs && point != sampleNumbers.length - 1) {
            int next = point + 1;
            long nextSampleNumber = sampleNumbers[next];
            long nextOffset = offsets[next];
            return new unnamed.SeekMap.SeekPoints(seekPoint, new unnamed.SeekPoint((nextSampleNumber * 1000000) / this.index.sampleRate, this.dataStart + nextOffset));
        }
        return new unnamed.SeekMap.SeekPoints(seekPoint, seekPoint);
    }

    @Override // unnamed.SeekMap
    public final long getDurationUs() {
        return this.index.getDurationUs();
    }
}
