/*
 * Maps playback time to byte offsets for a stream of equal-size frames. The constructor counts
 * whole frames between the first frame and the end position and caches the duration through
 * getTimeUs. getSeekPoints then inverts that time formula to find a frame index, turns it into a
 * byte offset with blockSize, and returns one seek point or two neighbouring ones.
 */
package unnamed;

public final class ConstantBitrateSeekMap implements SeekMap {
    public final FrameHeader format;
    public final long firstFramePosition;
    public final int bitrate;

    /**
     * 媒体中的总帧数。
     */
    public final long frameCount;
    public final long durationUs;

    /**
     * 创建一个新的 ConstantBitrateSeekMap，使用给定的参数。
     *
     * @param format 输入流格式信息。
     * @param bitrate 流的比特率。
     * @param firstFramePosition 第一帧的位置（以字节为单位）。所有帧编号均相对于此位置。
     * @param lastFramePosition 最后一帧的结束位置（以字节为单位）。
     */
    public ConstantBitrateSeekMap(
            FrameHeader format,
            int bitrate,
            long firstFramePosition,
            long lastFramePosition) {
        this.format = format;
        this.bitrate = bitrate;
        this.firstFramePosition = firstFramePosition;
        // Integer division drops a trailing partial frame: 1000 bytes with blockSize 256 give 3
        // frames.
        this.frameCount = (lastFramePosition - firstFramePosition) / format.blockSize;
        this.durationUs = getTimeUs(frameCount);
    }

    /**
     * 获取指定帧数的时间偏移量。
     *
     * @param frameCount 要获取时间偏移量的帧数。
     * @return 指定帧数的时间偏移量。
     */
    public long getTimeUs(long frameCount) {
        return ArrayUtils2.scaleLargeValue(frameCount * bitrate, 1000000L, format.sampleRate);
    }

    /**
     * 检查该 SeekMap 是否可用进行定位。
     *
     * @return 如果该 SeekMap 可定位，则为 true，否则为 false。
     */
    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        long position;
        // bitrate * 1000000L is computed as a long. With sampleRate 44100, bitrate 1152 and timeUs
        // 1000000, the index is 44100000000 / 1152000000 = 38, rounded down, then bounded by 0 and
        // frameCount - 1. Frame 39 gives the second point when frame 38's time falls short of
        // timeUs.
        long firstFrameIndex =
                ArrayUtils2.constrainValue(
                        (timeUs * format.sampleRate) / (bitrate * 1000000L), 0, frameCount - 1);

        position = firstFramePosition + (format.blockSize * firstFrameIndex);
        long seekTimeUs = getTimeUs(firstFrameIndex);
        SeekPoint firstSeekPoint = new SeekPoint(seekTimeUs, position);
        if (seekTimeUs >= timeUs || firstFrameIndex == (frameCount - 1)) {

            // 已到达目标时间或已是最后一帧，只返回一个定位点
            return new SeekPoints(firstSeekPoint, firstSeekPoint);
        } else {

            // 目标时间位于两帧之间，同时返回下一帧的定位点
            long secondFrameIndex = firstFrameIndex + 1;
            position = firstFramePosition + (format.blockSize * secondFrameIndex);
            seekTimeUs = getTimeUs(secondFrameIndex);
            SeekPoint secondSeekPoint = new SeekPoint(seekTimeUs, position);
            return new SeekPoints(firstSeekPoint, secondSeekPoint);
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}
