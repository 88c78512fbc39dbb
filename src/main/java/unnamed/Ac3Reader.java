/*
 * Splits an AC-3 byte stream into frames for a TrackOutput using three states: scan for the byte
 * pair 11, 119, buffer a fixed 128-byte header block, then copy the rest of the frame straight
 * through. trackOutput is only set in createTracks, so that call must come before consume, and
 * startPacket supplies the timestamp of the next frame. A parsed header publishes a new Format
 * only when channel count, sample rate or MIME type differ from the current one. seek drops any
 * partial frame and restarts the sync search.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

/**
 * 用于读取AC-3比特流的{@link ElementaryStreamReader}。
 */
public final class Ac3Reader implements ElementaryStreamReader {
    private static final int STATE_FINDING_SYNC = 0;
    private static final int STATE_READING_HEADER = 1;
    private static final int STATE_READING_SAMPLE = 2;
    public final BitReader scratch = new BitReader(new byte[128], 128);
    public final BitWriter scratchWrapper = new BitWriter(scratch.data);
    public final String language;
    public TrackOutput trackOutput;
    public int state = STATE_FINDING_SYNC;
    /**
     * True when the last byte scanned was 11; it survives between consume calls, so a sync pair
     * split across two input buffers is still found.
     */
    public boolean inSync;
    public String trackId;
    public Format format;
    public long timeUs;
    public int sampleSize;
    public long frameDurationUs;
    /**
     * Bytes of the current frame handled so far, counting the two sync bytes; it is compared
     * against 128 in the header state and then against sampleSize.
     */
    public int bytesRead;

    public Ac3Reader(String language) {
        this.language = language;
    }

    @Override
    public final void consume(BitWriter bitWriter) {
        Checks.checkStateNotNull(trackOutput);
        // Each pass lets the current state take what it can, and the loop ends only when the input
        // is empty, so one call may finish several frames or stop mid-frame and resume on the next
        // call.
        while (true) {
            int bytesLeft = bitWriter.limit - bitWriter.position;
            if (bytesLeft <= 0) {
                return;
            }
            switch (state) {
                case STATE_FINDING_SYNC: {
                    boolean synced = false;
                    while (true) {
                        if ((bitWriter.limit - bitWriter.position) <= 0) {
                            break;
                        }
                        boolean foundSync = false;
                        if (!inSync) {
                            // Trace for input 5, 11, 11, 119: the flag becomes false, then true,
                            // stays true because the second 11 sets it again, and the 119
                            // completes the sync.
                            if (bitWriter.readUnsignedByte() == 11) {
                                foundSync = true;
                            }
                            inSync = foundSync;
                        } else {
                            int second = bitWriter.readUnsignedByte();
                            if (second == 119) {
                                inSync = false;
                                synced = true;
                                break;
                            }
                            if (second == 11) {
                                foundSync = true;
                            }
                            inSync = foundSync;
                        }
                    }

                    // The sync bytes were already consumed from the input, so they are written
                    // back to the start of the header buffer and counting resumes at 2.
                    if (synced) {
                        state = STATE_READING_HEADER;
                        byte[] buf = scratchWrapper.data;
                        buf[0] = 11;
                        buf[1] = 119;
                        bytesRead = 2;
                    }
                    break;
                }

                case STATE_READING_HEADER: {
                    byte[] buf = scratchWrapper.data;
                    int remaining = 128 - bytesRead;
                    int bytesToRead = Math.min(bytesLeft, remaining);
                    bitWriter.readBytes(buf, bytesRead, bytesToRead);
                    int totalRead = bytesRead += bytesToRead;
                    // Parsing waits until all 128 header bytes are buffered, which can span
                    // several consume calls.
                    if (totalRead == 128) {
                        scratch.setPosition(0);
                        Ac3Parser.SyncFrameInfo header = Ac3Parser.parseSyncFrame(scratch);
                        Format currentFormat = format;
                        boolean formatChanged = currentFormat == null
                                || header.channelCount != currentFormat.channelCount
                                || header.sampleRate != currentFormat.sampleRate
                                || !CommonUtils.areEqual(header.mimeType, currentFormat.sampleMimeType);

                        if (formatChanged) {
                            Format.Builder builder = new Format.Builder();
                            builder.id = trackId;
                            builder.sampleMimeType = header.mimeType;
                            builder.channelCount = header.channelCount;
                            builder.sampleRate = header.sampleRate;
                            builder.language = language;
                            Format newFormat = new Format(builder);
                            format = newFormat;
                            trackOutput.format(newFormat);
                        }
                        sampleSize = header.frameSize;
                        // Example: a header with 1536 samples at 48000 Hz gives 1536 * 1000000 /
                        // 48000 = 32000 microseconds; format is not null here because the branch
                        // above sets it when it was.
                        frameDurationUs = header.sampleCount * 1000000L / format.sampleRate;

                        scratchWrapper.setPosition(0);
                        // The buffered 128 bytes are the start of the frame, so they reach the
                        // output before the rest of the frame is streamed.
                        trackOutput.sampleData(scratchWrapper, 128);
                        state = STATE_READING_SAMPLE;
                    }
                    break;
                }

                case STATE_READING_SAMPLE: {
                    // bytesRead is already 128 on entry, so only sampleSize minus 128 further
                    // bytes are copied from the input.
                    int remaining = sampleSize - bytesRead;
                    int bytesToWrite = Math.min(bytesLeft, remaining);
                    trackOutput.sampleData(bitWriter, bytesToWrite);
                    int newSize = bytesRead += bytesToWrite;
                    if (newSize == sampleSize) {
                        trackOutput.sampleMetadata(timeUs, 1, sampleSize, 0, null);
                        // Advancing by one frame duration gives frames that follow each other
                        // within a packet increasing timestamps.
                        timeUs += frameDurationUs;
                        state = STATE_FINDING_SYNC;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public final void packetFinished() {
    }

    @Override
    public final void seek() {
        // Only the parse position is reset; format, timeUs and trackOutput are kept, so the next
        // startPacket provides the new time.
        state = STATE_FINDING_SYNC;
        bytesRead = 0;
        inSync = false;
    }

    @Override
    public final void createTracks(ChunkMetadata chunkMetadata, PayloadReader.EventInfo eventInfo) {
        // generateNewId is called before both getters read from eventInfo.
        eventInfo.generateNewId();
        trackId = eventInfo.getFormatId();
        trackOutput = chunkMetadata.track(eventInfo.getTrackId(), 1);
    }

    @Override
    public final void startPacket(long timeUs, int i) {
        this.timeUs = timeUs;
    }
}
