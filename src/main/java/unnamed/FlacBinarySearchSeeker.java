/*
 * Seeks a FLAC stream by binary search over byte positions through the BinarySeeker base.
 * FlacFrameSearcher.searchForTimestamp scans forward for two successive frames whose headers pass
 * SyncFrameReader.checkFrameHeader, reads each one's value from frameInfo, and reports whether the
 * target sample lies between them, further on or earlier. The constructor gives the base the
 * duration, total samples, byte range, a range from computeSearchRange and a minimum frame step.
 */
package unnamed;

import java.util.Objects;

public final class FlacBinarySearchSeeker extends BinarySeeker {

    public static final class FlacFrameSearcher implements BinarySeeker.TimestampSearcher {
        public final SampleFormat streamInfo;
        public final int syncCode;

        public final SyncFrameReader.TimestampHolder frameInfo;

        public FlacFrameSearcher(SampleFormat metadata, int syncCode) {
            this.streamInfo = metadata;
            this.syncCode = syncCode;
            this.frameInfo = new SyncFrameReader.TimestampHolder();
        }

        @Override
        public final void onSeekFinished() {
        }

        public final long searchForFrame(ByteStreamReader input) {
            // Each candidate is tested at the peek position; a miss advances one byte, and
            // scanning stops once fewer than 6 bytes would remain.
            while (input.getPeekPosition() < input.getLength() - 6) {
                long peekStart = input.getPeekPosition();
                byte[] startBytes = new byte[2];
                boolean found = false;
                input.peekFully(startBytes, 0, 2);
                // a frame starts with the two-byte sync code
                if (((startBytes[0] & 0xff) << 8 | startBytes[1] & 0xff) == this.syncCode) {
                    ParsableBuffer header = new ParsableBuffer(16);
                    System.arraycopy(startBytes, 0, header.data, 0, 2);
                    byte[] data = header.data;
                    int peeked = 0;
                    // Peeks up to 14 more bytes after the sync code to fill the 16-byte buffer,
                    // stopping early if the input ends.
                    while (peeked < 14) {
                        int read = input.peek(data, 2 + peeked, 14 - peeked);
                        if (read == -1) {
                            break;
                        }
                        peeked += read;
                    }
                    header.setLimit(peeked);
                    // move the peek position back to where this candidate started
                    input.resetPeekPosition();
                    // After the reset the peek position equals the read position, so skipping the
                    // difference moves both to the candidate start, and on a hit getPeekPosition
                    // is the frame's start.
                    input.skipFully((int) (peekStart - input.getPosition()));
                    found = SyncFrameReader.checkFrameHeader(header, this.streamInfo, this.syncCode, this.frameInfo);
                } else {
                    input.resetPeekPosition();
                    input.skipFully((int) (peekStart - input.getPosition()));
                }
                if (found) {
                    break;
                }
                input.skipFully(1);
            }
            // With no frame before the tail, the rest is skipped and totalSamples is returned, so
            // the end reads as lying past any target.
            if (input.getPeekPosition() >= input.getLength() - 6) {
                input.skipFully((int) (input.getLength() - input.getPeekPosition()));
                return this.streamInfo.totalSamples;
            } else {
                return this.frameInfo.value;
            }
        }

        @Override
        public final BinarySeeker.SearchResult searchForTimestamp(ByteStreamReader input, long targetSample) {
            long position = input.getPosition();
            long searchForFrame = searchForFrame(input);
            long peekPosition = input.getPeekPosition();
            // Skipping at least 6 bytes, or minFrameSize if larger, keeps the second search from
            // finding the same frame again.
            input.skipFully(Math.max(6, this.streamInfo.minFrameSize));
            long searchForFrame2 = searchForFrame(input);
            long peekPosition2 = input.getPeekPosition();
            // With target 5000, frames at 4096 and 8192 bracket it and the first frame's position
            // is returned; a second frame at 4608 means the target is further on; a first frame
            // above 5000 means earlier.
            if (searchForFrame <= targetSample && searchForFrame2 > targetSample) {
                return BinarySeeker.SearchResult.targetFound(peekPosition);
            }
            if (searchForFrame2 <= targetSample) {
                return BinarySeeker.SearchResult.underestimated(searchForFrame2, peekPosition2);
            }
            return BinarySeeker.SearchResult.overestimated(searchForFrame, position);
        }
    }

    public FlacBinarySearchSeeker(SampleFormat metadata, int syncCode, long startPosition, long endPosition) {
        // Metadata is checked for null before any later argument reads it.
        super(new CallbackAdapterLib(Objects.requireNonNull(metadata), 9),
                new FlacFrameSearcher(metadata, syncCode),
                metadata.getDurationUs(),
                metadata.totalSamples,
                startPosition,
                endPosition,
                computeSearchRange(metadata),
                Math.max(6, metadata.minFrameSize));
    }

    private static long computeSearchRange(SampleFormat metadata) {
        long sampleCount;
        long padding = metadata.minFrameSize;
        // Example: maxFrameSize 1000 and minFrameSize 200 give (1000 + 200) / 2 + 1 = 601.
        if (metadata.maxFrameSize > 0) {
            sampleCount = (metadata.maxFrameSize + padding) / 2;
            padding = 1;
        } else {
            long blockSize = 4096;
            // A fixed block size is used only when min equals max and is positive, else 4096; e.g.
            // 4096 samples, 2 channels, 16 bits give 16384, plus 64 = 16448.
            if (metadata.minBlockSize == metadata.maxBlockSize && metadata.minBlockSize > 0) {
                blockSize = metadata.minBlockSize;
            }
            sampleCount = (blockSize * (long) metadata.channels * (long) metadata.bitsPerSample) / 8;
            padding = 64;
        }
        return sampleCount + padding;
    }
}
