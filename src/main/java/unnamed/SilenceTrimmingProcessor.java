/*
 * Skips startFrames frames at the start and holds back the newest endFrames frames in
 * paddingBuffer, releasing bytes only once newer ones push them out. onFlush sizes the skip count
 * and buffer after a configure. onQueueInput skips first, then outputs only what the buffer cannot
 * keep. trimmedFrames counts the frames dropped.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Trims a fixed number of frames from the start and end of the audio.
 */
public final class SilenceTrimmingProcessor extends BaseProcessor {
  public int endFrames;

  public int startFrames;

  public byte[] paddingBuffer;

  public boolean isActive;
  public int remainingSkip;

  public int pendingBytes;

  public long trimmedFrames;

  public SilenceTrimmingProcessor() {
    paddingBuffer = Constants.EMPTY_BYTES;
  }

  @Override
  public final boolean isEnded() {
    // The processor is not ended while held bytes wait for getOutput.
    return super.isEnded() && pendingBytes == 0;
  }

  @Override
  public final ByteBuffer getOutput() {
    if (super.isEnded() && pendingBytes > 0) {
      // Once the base processor has ended, any held bytes are emitted as one final buffer.
      replaceOutputBuffer(pendingBytes).put(paddingBuffer, 0, pendingBytes).flip();
      pendingBytes = 0;
    }
    return super.getOutput();
  }

  @Override
  public final void onQueueInput(ByteBuffer input) {
    int position = input.position();
    int limit = input.limit();
    int remaining = limit - position;
    if (remaining == 0) {
      return;
    }

    // Only whole frames add to trimmedFrames, so a skip of 10 bytes at 4 bytes per frame adds 2.
    int bytesToSkip = Math.min(remaining, remainingSkip);

    trimmedFrames += bytesToSkip / inputAudioFormat.bytesPerFrame;
    remainingSkip -= bytesToSkip;
    input.position(position + bytesToSkip);
    // While skipping continues, this call produces no output.
    if (remainingSkip > 0) {
      return;
    }

    int remainingInput = remaining - bytesToSkip;

    // Example with an 8-byte buffer that is full and 12 new bytes: the reduction is 12. That emits
    // the 8 held bytes plus 4 input bytes, and the last 8 input bytes refill the buffer. A
    // reduction of zero or less emits nothing.
    int pendingBufferReduction = pendingBytes + remainingInput - paddingBuffer.length;
    ByteBuffer output = replaceOutputBuffer(pendingBufferReduction);
    int pendingBufferToDump = Constants.clamp(pendingBufferReduction, 0, pendingBytes);
    output.put(paddingBuffer, 0, pendingBufferToDump);

    int inputBufferToDump = Constants.clamp(pendingBufferReduction - pendingBufferToDump, 0, remainingInput);
    input.limit(input.position() + inputBufferToDump);
    output.put(input);
    input.limit(limit);

    // Compute the new count of pending input bytes.
    remainingInput -= inputBufferToDump;
    pendingBytes -= pendingBufferToDump;
    // Moves the bytes still held to the front before appending the newest input behind them.
    System.arraycopy(paddingBuffer, pendingBufferToDump, paddingBuffer, 0, pendingBytes);
    input.get(paddingBuffer, pendingBytes, remainingInput);
    pendingBytes += remainingInput;
    output.flip();
  }

  @Override
  public final AudioFormatSpec.Format2 onConfigure(AudioFormatSpec.Format2 inputAudioFormat)
          throws AudioFormatSpec.UnhandledFormatException {
    if (inputAudioFormat.encoding != 2) {
      throw new AudioFormatSpec.UnhandledFormatException(inputAudioFormat);
    }
    isActive = true;
    // Returns NOT_SET when there is nothing to trim.
    return (startFrames == 0 && endFrames == 0) ? AudioFormatSpec.Format2.NOT_SET : inputAudioFormat;
  }

  @Override
  public final void onFlush() {
    // Only the first flush after onConfigure resets the buffer and skip count. Later flushes just
    // drop the held bytes.
    if (isActive) {
      isActive = false;
      // For example, 2 end frames at 4 bytes per frame give an 8-byte buffer.
      paddingBuffer = new byte[endFrames * inputAudioFormat.bytesPerFrame];
      remainingSkip = startFrames * inputAudioFormat.bytesPerFrame;
    }
    pendingBytes = 0;
  }

  @Override
  public final void onQueueEndOfStream() {
    // When the processor is active at the end of the stream, the held bytes are dropped here.
    // Otherwise getOutput emits them.
    if (isActive) {
      // Bytes still held back at the end of the stream count as trimmed.
      if (pendingBytes > 0) {
        trimmedFrames += pendingBytes / inputAudioFormat.bytesPerFrame;
      }
      pendingBytes = 0;
    }
  }

  @Override
  public final void onReset() {
    // Frees the buffer. onFlush after a new configure allocates it again.
    paddingBuffer = Constants.EMPTY_BYTES;
  }
}
