/*
 * Reorders or selects channels of interleaved 2-byte samples. configure checks channelMap against
 * the input format, onEnabled copies it into activeChannelMap, and queueInput builds each output
 * frame by reading the mapped input channels in turn. onReset clears both maps.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Objects;

public final class ChannelMapProcessor extends BaseProcessor {

  public int[] channelMap;

  public int[] activeChannelMap;

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int[] activeChannelMap = this.activeChannelMap;
    Objects.requireNonNull(activeChannelMap);
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    int frameCount = (limit - position) / inputAudioFormat.bytesPerFrame;
    int outputSize = frameCount * outputAudioFormat.bytesPerFrame;
    ByteBuffer buffer = replaceOutputBuffer(outputSize);
    while (position < limit) {
      for (int channelIndex : activeChannelMap) {
        // For stereo input with 4 bytes per frame and map {1,0}, each output frame holds the
        // input's second sample and then its first, which swaps the channels.
        buffer.putShort(inputBuffer.getShort(position + 2 * channelIndex));
      }
      position += inputAudioFormat.bytesPerFrame;
    }
    ((Buffer) inputBuffer).position(limit);
    ((Buffer) buffer).flip();
  }

  @Override
  public AudioFormatSpec.Format2 configure(AudioFormatSpec.Format2 inputAudioFormat)
      throws AudioFormatSpec.UnhandledFormatException {
    int[] channelMap = this.channelMap;
    if (channelMap == null) {
      // A null map returns NOT_SET without checking the encoding.
      return AudioFormatSpec.Format2.NOT_SET;
    }

    if (inputAudioFormat.encoding != 2) {
      throw new AudioFormatSpec.UnhandledFormatException(inputAudioFormat);
    }
    // A new format is returned only if the channel count changes or some index differs from its
    // own position: {0,1} on stereo gives NOT_SET, while {0} gives mono.
    boolean
            active = inputAudioFormat.channelCount != channelMap.length;
    for (int i = 0; i < channelMap.length; i++) {
      int channelIndex = channelMap[i];
      boolean outOfRange = channelIndex >= inputAudioFormat.channelCount;
      active |= (channelIndex != i);
      if (outOfRange) {
        throw new AudioFormatSpec.UnhandledFormatException(inputAudioFormat);
      }
    }
    return active
            ? new AudioFormatSpec.Format2(inputAudioFormat.sampleRate, channelMap.length,  2)
            : AudioFormatSpec.Format2.NOT_SET;
  }

  @Override
  public void onEnabled() {
    activeChannelMap = channelMap;
  }

  @Override
  public void onReset() {
    activeChannelMap = null;
    channelMap = null;
  }
}
