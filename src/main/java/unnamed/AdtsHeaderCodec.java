/*
 * Writes and parses the header of a framed audio stream. writeHeader emits a fixed 7-byte header
 * that carries the data length in its 24-bit form. parseHeader reads bit fields from a BitReader
 * in stream order and returns the sample rate, the total frame length and the per-frame sample
 * count. The sample count comes from SAMPLE_RATES, chosen by a 4-bit index and a rate flag. For a
 * header from writeHeader, the length fields parse back to dataLength + 7.
 */
package unnamed;

public final class AdtsHeaderCodec {

    /**
     * Used by parseHeader as per-frame sample counts, indexed by its 4-bit index. Only entries 0
     * to 13 are ever read, and entry 13 is the only one used for the 44100 rate.
     */
    public static final int[] SAMPLE_RATES =
            new int[] {
                    2002,
                    2000,
                    1920,
                    1601,
                    1600,
                    1001,
                    1000,
                    960,
                    800,
                    800,
                    480,
                    400,
                    400,
                    2048
            };

    public static final class AdtsHeader {

        public final int sampleRate;
        /** The frame length, including the header size. */
        public final int frameLength;
        /** The number of audio samples in a frame. */
        public final int sampleCount;

        public AdtsHeader(int sampleRate, int frameLength, int sampleCount) {
            this.sampleRate = sampleRate;
            this.frameLength = frameLength;
            this.sampleCount = sampleCount;
        }
    }

    /**
     * Resets the writer to 7 bytes and fills them directly. Only the low 24 bits of dataLength
     * survive, big-endian: 1000 becomes 0x00 0x03 0xE8 in bytes 4 to 6.
     */
    public static void writeHeader(int dataLength, BitWriter bw) {
        bw.reset(7);
        bw.data[0] = (byte) 0xAC; // sync word 0xAC40
        bw.data[1] = (byte) 64;
        bw.data[2] = (byte) 0xff; // 0xFFFF: a 24-bit frame length follows
        bw.data[3] = (byte) 0xff;
        bw.data[4] = (byte) ((dataLength >> 16) & 0xff);
        bw.data[5] = (byte) ((dataLength >> 8) & 0xff);
        bw.data[6] = (byte) (dataLength & 0xff);
    }

    /**
     * Every read advances the reader, so the calls must stay in this order for later fields to
     * line up.
     */
    public static AdtsHeader parseHeader(BitReader br) {
        int syncword = br.readBits(16);
        int frameLength = br.readBits(16);
        int headerSize;
        // 0xFFFF marks a 24-bit frame length
        if (frameLength == 65535) {
            frameLength = br.readBits(24);
            headerSize = 7;
        } else {
            headerSize = 4;
        }
        // For example, a 16-bit length of 500 gives 504, and 506 with sync word 0xAC41; an escaped
        // 24-bit length of 1000 gives 1007.
        frameLength += headerSize;
        // sync word 0xAC41 adds two bytes to the frame
        if (syncword == 44097) {
            frameLength += 2;
        }

        // A 2-bit value of 3 starts a variable-length field: 2 bits are skipped for each pass
        // while the continuation bit after them is set.
        if (br.readBits(2) == 3) {
            do {
                br.readBits(2);
            } while (br.readBit());
        }

        // Only its remainder modulo 5 is used, to adjust the sample count below.
        int blockCount = br.readBits(10);
        // The 3 bits are read only when the flag bit is set, thanks to the short-circuit &&. The 2
        // bits are skipped only when those 3 bits are non-zero.
        if (br.readBit() && br.readBits(3) > 0) {
            br.skipBits(2);
        }

        int samplingRate;
        if (br.readBit()) {
            samplingRate = 48000;
        } else {
            samplingRate = 44100;
        }
        final int samplingRateIndex = br.readBits(4);
        int sampleCount = 0;
        // The sample count stays 0 for 44100 with any index other than 13, and for 48000 with
        // index 14 or 15.
        if (samplingRate == 44100 && samplingRateIndex == 13) {
            sampleCount = SAMPLE_RATES[samplingRateIndex];
        } else if (samplingRate == 48000) {
            if (samplingRateIndex < 14) {
                sampleCount = SAMPLE_RATES[samplingRateIndex];
                // Indexes 3, 8 and 11 gain one sample on some remainders: index 8 on 1 to 4, index
                // 3 on 1, 3 and 4, and index 11 on 2 and 4. A remainder of 0 never adds one. For
                // example, blockCount 8 with index 3 gives remainder 3 and the table value plus
                // one.
                switch (blockCount % 5) {
                    case 3:
                        if (samplingRateIndex == 3 || samplingRateIndex == 8) {
                            sampleCount++;
                        }
                        break;
                    case 2:
                        if (samplingRateIndex == 8 || samplingRateIndex == 11) {
                            sampleCount++;
                        }
                        break;
                    case 4:
                        if (samplingRateIndex == 3 || samplingRateIndex == 8 || samplingRateIndex == 11) {
                            sampleCount++;
                        }
                        break;
                    case 1:
                        if (samplingRateIndex == 3 || samplingRateIndex == 8) {
                            sampleCount++;
                        }
                        break;

                }
            }
        }
        return new AdtsHeader(samplingRate, frameLength, sampleCount);
    }

}
