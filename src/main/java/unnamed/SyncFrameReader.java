package unnamed;

/**
 * Checks whether a frame header at the reader position matches a known sample format.
 */
public final class SyncFrameReader {

    /**
     * Returns true only if the sync word, channels, bits per sample, reserved bit, frame number,
     * block size, sample rate and CRC all pass. The reader advances in every case. timestampHolder
     * may already be set when a later check fails.
     */
    public static boolean tryReadHeader(
            BitWriter reader,
            SampleFormat sampleFormat,
            int initialReadPosition,
            TimestampHolder timestampHolder) {
        int frameStartPosition = reader.position;
        long headerWord = reader.readHeaderWord();
        // The caller's value is compared with the upper 16 bits of the header word.
        long expectedHeaderWord = initialReadPosition;

        // Verify sync word.
        if ((headerWord >>> 16) != expectedHeaderWord) {
            return false;
        }

        // Read blocking strategy (16th bit). This is used to populate the frame timestamp.
        boolean isValidHeaderBlobStrategy = ((headerWord >>> 16) & 0x1) == 0x1;

        // Read block size (bits 17-20).
        int headerWordBits20 = (int) ((headerWord >> 12) & 0xf);
        // Read sample rate (bits 21-24).
        int headerWordBits24 = (int) ((headerWord >> 8) & 0xf);
        // Read channels, (bits 25-28).
        int headerWordBits28 = (int) ((headerWord >> 4) & 0xf);
        // Read bits per sample (bits 29-31).
        int headerWordBits31 = (int) ((headerWord >> 1) & 0x7);
        // Read reserved, mandatory 0 (bit 32).
        int reservedBit32 = (int) (headerWord & 0x1);

        // Code 0 defers to the stream format and is always accepted.
        boolean expectedPrecededBitsPerSample = headerWordBits31 == 0
                || headerWordBits31 == sampleFormat.bitsPerSampleCode;

        // Combining the expectations from the first 32 bits.
        if ((headerWordBits28 <= 7
                ? headerWordBits28 == sampleFormat.channelCount - 1
                : (headerWordBits28 <= 10 ? sampleFormat.channelCount == 2 : false))
                && expectedPrecededBitsPerSample
                && reservedBit32 == 0) {
            boolean isValidHeader = false;
            boolean frameNumberRead;
            try {
                // Read frame number (var length).
                long frameNumber = reader.readUtf8Long();
                // Transform the frame number into timestamp. With a fixed blocking strategy the frame
                // number is converted (multiplied by the block size).
                timestampHolder.value = !isValidHeaderBlobStrategy
                        ? frameNumber * sampleFormat.blockSize
                        : frameNumber;
                frameNumberRead = true;
            } catch (@SuppressWarnings("unused") NumberFormatException e) {
                frameNumberRead = false;
            }
            if (frameNumberRead) {
                // Read block size.
                int headerBlockSize = getBlockSize(reader, headerWordBits20);
                // The block size cannot be larger than the integral block size previously defined.
                boolean continueBlockSizeValidation =
                        headerBlockSize != -1 && headerBlockSize <= sampleFormat.blockSize;

                if (continueBlockSizeValidation) {
                    // Verifying the sample rate.
                    int sampleRate = sampleFormat.sampleRate;
                    boolean isSampleRateValid;
                    // Code 0 is accepted, and 1-11 must match the stored code. Code 12 is a byte
                    // in kHz (48 → 48000), 13 a short in Hz, and 14 a short in tens of Hz (4410 →
                    // 44100). Code 15 is rejected.
                    if (headerWordBits24 == 0) {
                        isSampleRateValid = true;
                    } else if (headerWordBits24 <= 11) {
                        isSampleRateValid = (headerWordBits24 == sampleFormat.sampleRateCode);
                    } else if (headerWordBits24 == 12) {
                        int integralSampleRate;
                        integralSampleRate = reader.readUnsignedByte() * 1000;
                        isSampleRateValid = integralSampleRate == sampleRate;
                    } else {
                        if (headerWordBits24 <= 14) {
                            int integralSampleRate = reader.readUnsignedShort();
                            if (headerWordBits24 == 14) {
                                integralSampleRate *= 10;
                            }
                            isSampleRateValid = integralSampleRate == sampleRate;
                        } else {
                            isSampleRateValid = false;
                        }
                    }
                    // Fail if the sample rate is invalid.
                    if (isSampleRateValid) {
                        // Read CRC and validate.
                        int crc = reader.readUnsignedByte();
                        int frameEndPosition = reader.position;
                        byte[] frameData = reader.data;
                        // The CRC byte itself sits at frameEndPosition - 1 and is excluded from
                        // the checksum.
                        int frameLengthWithoutCrc = frameEndPosition - 1;
                        int crcSeed = Constants.crcSeed;
                        int computedCrc = 0;
                        for (int i = frameStartPosition; i < frameLengthWithoutCrc; i++) {
                            // Table-driven CRC-8 starting from 0 over the header bytes.
                            computedCrc = Constants.crc8Table[computedCrc ^ (frameData[i] & 0xff)];
                        }
                        isValidHeader = crc == computedCrc;
                    }
                }
            }
            return isValidHeader;
        }
        return false;
    }

    /**
     * Code 1 gives 192 and codes 2-5 give 576, 1152, 2304 and 4608. Codes 6 and 7 read an 8- or
     * 16-bit value plus one. Codes 8-15 give 256 to 32768, and code 0 returns -1.
     */
    public static int getBlockSize(BitWriter bitArray, int blockSizeBits) {
        int blockSize = -1;
        switch (blockSizeBits) {
            case 1:
                blockSize = 192;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                blockSize = 576 << (blockSizeBits - 2);
                break;
            case 6:
                blockSize = bitArray.readUnsignedByte() + 1;
                break;
            case 7:
                blockSize = bitArray.readUnsignedShort() + 1;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                blockSize = 256 << (blockSizeBits - 8);
                break;
            default:
                // Do nothing.
                break;
        }
        return blockSize;
    }

    public static final class TimestampHolder {
        /**
         * Timestamp of the frame, derived from the frame number.
         */
        public long value;
    }
}
