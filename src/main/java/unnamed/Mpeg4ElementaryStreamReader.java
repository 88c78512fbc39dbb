/*
 * Reads an MPEG-4 video elementary stream in chunks: consume passes every byte straight to the
 * track output, then scans for 0, 0, 1 start codes to mark where samples begin and end. Until
 * formatReady is set, NalBuffer collects the header start codes through a small state machine;
 * once a full header is held, width, height and pixel aspect ratio are read from it and the track
 * format is output. PictureState follows the picture in progress and reports each finished
 * type-182 picture as a sample. createTracks must run before consume.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

/**
 * Extracts MPEG-4 video from an elementary stream and writes its samples to a {@link
 * TrackOutput}.
 */
public final class Mpeg4ElementaryStreamReader implements ElementaryStreamReader {

  /**
   * Ratios indexed by the 4-bit aspect ratio code; codes 7 to 14 fall outside the table and give
   * 1.0, and code 15 is read as an explicit width and height.
   */
  public static final float[] PIXEL_ASPECT_RATIOS;

  static {
    PIXEL_ASPECT_RATIOS = new float[] { 1.0f, 1.0f, 12.0f / 11.0f, 10.0f / 11.0f, 16.0f / 11.0f,
        40.0f / 33.0f, 1.0f };
  }

  /**
   * Built only when a metadata reader is given; it gathers the bytes of each type-178 unit for
   * seiReader.
   */
  public final MpegClockGenClass userDataReader;
  /**
   * Reused for every finished user data unit, so its contents change with the next one.
   */
  public final BitWriter scratch;
  public final Mpeg4MetadataReader seiReader;

  public TrackOutput output;
  public Mpeg4ElementaryStreamReader.PictureState picture;
  /**
   * Passed to every findNalUnit call and cleared only by reset, so the scan keeps its state across
   * chunks.
   */
  public final boolean[] prefixFlags;
  public boolean formatReady;
  /**
   * Time of the latest packet; each picture takes the value current when its start code is seen.
   */
  public long timeUs;
  public String mimeType;
  /**
   * Bytes passed to the output since reset, used to turn chunk offsets into stream positions.
   */
  public long totalBytes;
  public final Mpeg4ElementaryStreamReader.NalBuffer headerBuffer;
  /**
   * Constructs a new reader of Mpeg4ElementaryStreamReader.
   *
   * @param seiReader A reader for consuming user data payloads, or null.
   */
  public Mpeg4ElementaryStreamReader(Mpeg4MetadataReader seiReader) {
    this.seiReader = seiReader;
    prefixFlags = new boolean[4];
    headerBuffer = new Mpeg4ElementaryStreamReader.NalBuffer();
    userDataReader = seiReader == null ? null : new MpegClockGenClass(178);
    scratch = new BitWriter();
  }

  @Override
  public void reset() {
    // formatReady is left as it is, so once a format was output the header is not collected again
    // after a reset.
    NalUtil.clearPrefixFlags(prefixFlags);
    headerBuffer.reset();
    if (picture != null) {
      picture.frameStarted = false;
      picture.awaitingVopType = false;
      picture.keyFrame = false;
      picture.startCode = -1;
    }
    if (userDataReader != null) {
      userDataReader.reset();
    }
    totalBytes = 0;
  }

  @Override
  public void createTracks(ChunkMetadata output, PayloadReader.EventInfo idGenerator) {
    // The id must be generated before the format id and track id are read, and picture is made
    // here because it needs the track output that consume relies on.
    idGenerator.generateNewId();
    mimeType = idGenerator.getFormatId();
    TrackOutput trackOutput = output.track(idGenerator.getTrackId(), 2);
    this.output = trackOutput;
    picture = new Mpeg4ElementaryStreamReader.PictureState(trackOutput);
    if (seiReader != null) {
      seiReader.createTracks(output, idGenerator);
    }
  }

  @Override
  public void packetFinished() {}

  @Override
  public void packetStarted(long pesTimeUs, int flags) {
    timeUs = pesTimeUs;
  }

  @Override
  public void consume(BitWriter data) {
    Assertions.checkNotNull(picture);
    Assertions.checkNotNull(output);

    int offset = data.position;
    int limit = data.limit;
    byte[] dataArray = data.data;

    // Pass the data through to the output.
    totalBytes += limit - offset;
    output.sampleData(data, limit - offset);

    while (true) {
      // nalUnitOffset is where the 0, 0, 1 prefix starts, or limit when no start code is left; the
      // type byte follows the three prefix bytes.
      int nalUnitOffset = NalUtil.findNalUnit(dataArray, offset, limit, prefixFlags);
      if (nalUnitOffset == limit) {
        // We've scanned to the end of the data without finding the start of another NAL unit.
        if (!formatReady) {
          // With no further start code, all remaining bytes belong to the unit still open, so each
          // collector takes them and the next chunk continues it.
          headerBuffer.append(dataArray, offset, limit);
        }
        picture.consumeTail(dataArray, offset, limit);
        if (userDataReader != null) {
          userDataReader.appendToNalUnit(dataArray, offset, limit);
        }
        return;
      }

      // We've seen the start of a NAL unit of the following type.
      int nalUnitType = data.data[nalUnitOffset + 3] & 0xFF;
      // Negative when the prefix began before offset, in bytes already seen, and then nothing new
      // precedes it here.
      int lengthToNalUnit = nalUnitOffset - offset;

      if (!formatReady) {
        if (lengthToNalUnit > 0) {
          headerBuffer.append(dataArray, offset, nalUnitOffset);
        }
        int bytesWrittenPastPosition = lengthToNalUnit < 0 ? -lengthToNalUnit : 0;
        boolean foundNal = false;
        // Header collection moves on only for the expected types: 176 starts it, then 181, then
        // any type up to 31, then a type from 32 to 47, and 179 or 181 ends it; an unexpected type
        // in states 1 to 3 restarts from state 0. Each step appends the prefix so the stored
        // header keeps whole start codes, with the type byte arriving in the next append.
        switch (headerBuffer.state) {
          case Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_START_CODE:
            if (nalUnitType == 176) {
              headerBuffer.state =
                  Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_START_CODE_VERIFIED;
              headerBuffer.active = true;
            }
            headerBuffer.append(Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_PREFIX, 0, 3);
            break;
          case Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_START_CODE_VERIFIED:
            if (nalUnitType == 181) {
              headerBuffer.state =
                  Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_USER_DATA_VERIFIED;
            } else {
              headerBuffer.reset();
            }
            headerBuffer.append(Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_PREFIX, 0, 3);
            break;
          case Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_USER_DATA_VERIFIED:
            if (nalUnitType <= 31) {
              headerBuffer.state =
                  Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_VIDEO_OBJECT_LAYER;
            } else {
              // Unexpected start code: start collecting the header again.
              headerBuffer.reset();
            }
            headerBuffer.append(Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_PREFIX, 0, 3);
            break;
          case Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_VIDEO_OBJECT_LAYER:
            if ((nalUnitType & 0xF0) != 32) {
              // Unexpected start code: start collecting the header again.
              headerBuffer.reset();
            } else {
              // Remember where the video object layer starts; the format is parsed from there.
              headerBuffer.savedLength = headerBuffer.length;
              headerBuffer.state =
                  Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_VIDEO_OBJECT_LAYER_VERIFIED;
            }
            headerBuffer.append(Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_PREFIX, 0, 3);
            break;
          case Mpeg4ElementaryStreamReader.NalBuffer.STATE_NEED_VIDEO_OBJECT_LAYER_VERIFIED:
            if (nalUnitType == 179 || nalUnitType == 181) {
              // Removes the closing start code's prefix bytes that were already appended, so the
              // header ends just before it; if two of them came in the previous chunk, length
              // shrinks by 2.
              headerBuffer.length -= bytesWrittenPastPosition;
              headerBuffer.active = false;
              foundNal = true;
            } else {
              headerBuffer.append(Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_PREFIX, 0, 3);
            }
            break;
          default:
            throw new IllegalStateException();
        }

        // The header is complete: parse it and output the format.
        if (foundNal) {
          // savedLength marks the prefix of the type 32 to 47 start code, and parsing begins
          // there.
          int vosLength = headerBuffer.savedLength;
          Objects.requireNonNull(mimeType);
          byte[] headerBytes = Arrays.copyOf(headerBuffer.data, headerBuffer.length);

          BitReader headerData = new BitReader(headerBytes, headerBytes.length);
          headerData.skipBytes(vosLength);
          // Skips the prefix and type byte, then 9 fixed bits, and 7 more when the next flag bit
          // is set, which leaves the reader at the 4-bit aspect ratio code.
          headerData.skipBytes(4);
          headerData.skipBit();
          headerData.skipBits(8);

          if (headerData.readBit()) {
            headerData.skipBits(4);
            headerData.skipBits(3);
          }

          float pixelWidthHeightRatio = 1.0f;

          int aspectRatioInfo = headerData.readBits(4);
          // Code 15 reads an 8-bit width and height, so 16 and 11 give about 1.4545, while a
          // height of 0 keeps 1.0.
          if (aspectRatioInfo == Mpeg4ElementaryStreamReader.NalBuffer.ASPECT_RATIO_IDC_EXTENDED_PAR) {
            int parWidth = headerData.readBits(8);
            int parHeight = headerData.readBits(8);
            if (parHeight != 0) {
              pixelWidthHeightRatio = (float) parWidth / parHeight;
            }
          } else {
            // Other codes index PIXEL_ASPECT_RATIOS, so code 2 gives 12/11, about 1.0909.
            if (aspectRatioInfo < Mpeg4ElementaryStreamReader.PIXEL_ASPECT_RATIOS.length) {
              pixelWidthHeightRatio = Mpeg4ElementaryStreamReader.PIXEL_ASPECT_RATIOS[aspectRatioInfo];
            } else {
              pixelWidthHeightRatio = 1.0f;
            }
          }

          // When this flag is set 3 bits follow, and if a second flag is set a block of 79 bits
          // (15+1+15+1+15+1+3+11+1+15+1) is skipped.
          if (headerData.readBit()) {
            headerData.skipBits(2);
            headerData.skipBits(1);
            if (headerData.readBit()) {
              headerData.skipBits(15);
              headerData.skipBit();
              headerData.skipBits(15);
              headerData.skipBit();
              headerData.skipBits(15);
              headerData.skipBit();
              headerData.skipBits(3);
              headerData.skipBits(11);
              headerData.skipBit();
              headerData.skipBits(15);
              headerData.skipBit();
            }
          }

          headerData.readBits(2);
          headerData.skipBit();

          int vopTimeIncrementResolution = headerData.readBits(16);
          headerData.skipBit();

          // The loop counts the bits of resolution minus 1: 30 gives 29, binary 11101, so 5 bits
          // are skipped, and a resolution of 1 skips none.
          if (headerData.readBit() && vopTimeIncrementResolution != 0) {
            // Skip as many bits as are needed to hold vopTimeIncrementResolution - 1.
            int numBits = 0;
            for (int i = vopTimeIncrementResolution - 1; i > 0; i >>= 1) {
              numBits++;
            }
            headerData.skipBits(numBits);
          }

          headerData.skipBit();
          int width = headerData.readBits(13);
          headerData.skipBit();
          int height = headerData.readBits(13);
          headerData.skipBit();
          headerData.skipBit();

          // The builder gets the format id, the MIME type string, width, height, pixel ratio and a
          // one-entry list holding a copy of the header bytes; since formatReady stays set, no
          // header is parsed after this.
          Format.b formatBuilder = new Format.b();
          formatBuilder.a = mimeType;
          formatBuilder.k = "video/mp4v-es";
          formatBuilder.p = width;
          formatBuilder.q = height;
          formatBuilder.t = pixelWidthHeightRatio;
          formatBuilder.m = Collections.singletonList(headerBytes);
          output.format(new Format(formatBuilder));

          formatReady = true;
        }
      }

      // Bytes up to the new start code finish the picture in progress; for a type-182 picture the
      // byte after its type byte gives the coding type.
      picture.consumeTail(dataArray, offset, nalUnitOffset);

      if (userDataReader != null) {
        int bytesWrittenPastPosition = 0;
        if (lengthToNalUnit > 0) {
          userDataReader.appendToNalUnit(dataArray, offset, nalUnitOffset);
        } else {
          bytesWrittenPastPosition = -lengthToNalUnit;
        }
        // endNalUnit gets the count of prefix bytes already appended, as the header buffer does; a
        // finished unit is unescaped in place and handed to seiReader with the current packet
        // time.
        if (userDataReader.endNalUnit(bytesWrittenPastPosition)) {
          // After processing the user data, prepare the buffer for reuse.
          int unescapedLength =
              NalUtil.unescapeStream(userDataReader.nalData, userDataReader.nalLength);
          scratch.reset(userDataReader.nalData, unescapedLength);
          seiReader.consume(timeUs, scratch);
        }
        if (nalUnitType == 178 && data.data[nalUnitOffset + 2] == 1) {
          // This indicates the start of user data: the 0, 0, 1 start code followed by 0xB2.
          userDataReader.startNalUnit(nalUnitType);
        }
      }

      // Counts the bytes from the start code to limit that were already output, giving the start
      // code's stream position: 10000 bytes so far with 300 after it gives 9700.
      int bytesWrittenPastPosition = limit - nalUnitOffset;
      long absolutePosition = totalBytes - bytesWrittenPastPosition;
      // Output the finished picture as a sample.
      if (picture.startCode == Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_VALUE_VISUAL_OBJECT_PLANE
          && formatReady
          && picture.frameStarted) {
        int flags = picture.keyFrame ? 1 : 0;
        // The sample runs from the last boundary to this start code, so lastFramePosition 5000 and
        // position 9700 give a size of 4700, ending 300 bytes before the newest output byte.
        int size = (int) (absolutePosition - picture.lastFramePosition);
        picture.output.sampleMetadata(picture.timestampUs, flags, size, bytesWrittenPastPosition, null);
      }
      // A type-179 unit does not move the boundary, so its bytes join the next picture's sample.
      if (picture.startCode != 179) {
        picture.lastFramePosition = absolutePosition;
      }
      // Start tracking the next picture.
      picture.startCode = nalUnitType;
      picture.keyFrame = false;
      // Types 182 and 179 both start a frame, but only 182 waits for a coding type and can be
      // written as a sample.
      picture.frameStarted =
          nalUnitType == Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_VALUE_VISUAL_OBJECT_PLANE
              || nalUnitType == 179;
      picture.awaitingVopType = nalUnitType == Mpeg4ElementaryStreamReader.NalBuffer.START_CODE_VALUE_VISUAL_OBJECT_PLANE;
      picture.offset = 0;
      picture.timestampUs = timeUs;
      // Scanning resumes at the type byte, past the three prefix bytes.
      offset = nalUnitOffset + 3;
    }
  }

  /**
   * State of the picture being read, written to the {@link TrackOutput} as a sample once it ends.
   */
  public static final class PictureState {

    public final TrackOutput output;

    public boolean frameStarted;
    public boolean awaitingVopType;
    public int offset;

    public boolean keyFrame;
    public long timestampUs;
    public long lastFramePosition;
    public int startCode;

    public PictureState(TrackOutput output) {
      this.output = output;
    }

    /**
     * offset counts the bytes from the type byte that earlier chunks held; if a chunk ends right
     * on the type byte, offset becomes 1 and the next chunk reads its byte 0, whose top 2 bits
     * give the coding type.
     */
    public void consumeTail(byte[] data, int startOffset, int endOffset) {
      if (awaitingVopType) {
        int bytesPastOffset = startOffset + 1 - offset;
        if (bytesPastOffset < endOffset) {
          int startCodeTypeBits = (data[bytesPastOffset] & 0xC0) >> 6;
          keyFrame = startCodeTypeBits == 0; // A coding type of 0 marks a key frame.
          awaitingVopType = false;
        } else {
          offset += endOffset - startOffset;
        }
      }
    }
  }

  /**
   * Collects the bytes of the stream header so that the track format can be parsed from them.
   */
  public static final class NalBuffer {

    private static final int STATE_NEED_START_CODE = 0;
    private static final int STATE_NEED_START_CODE_VERIFIED = 1;
    private static final int STATE_NEED_USER_DATA_VERIFIED = 2;
    private static final int STATE_NEED_VIDEO_OBJECT_LAYER = 3;
    private static final int STATE_NEED_VIDEO_OBJECT_LAYER_VERIFIED = 4;

    public static final byte[] START_CODE_PREFIX = new byte[] {0, 0, 1};
    private static final int START_CODE_VALUE_VISUAL_OBJECT_PLANE = 182;

    private static final int ASPECT_RATIO_IDC_EXTENDED_PAR = 15;

    public byte[] data;

    public int state;
    public int savedLength;
    public int length;
    /**
     * append stores bytes only while this is true; it is set at the type-176 start code and
     * cleared when the header ends or is reset.
     */
    public boolean active;

    public NalBuffer() {
      state = STATE_NEED_START_CODE;
      data = new byte[128];
    }

    public void reset() {
      active = false;
      length = 0;
      state = STATE_NEED_START_CODE;
    }

    public void append(byte[] newData, int offset, int limit) {
      if (!active) {
        return;
      }

      int readLength = limit - offset;
      // Growth doubles the needed size: 120 bytes stored plus 20 new in a 128-byte array gives a
      // 280-byte array.
      if (data.length < length + readLength) {
        data = Arrays.copyOf(data, (length + readLength) * 2);
      }
      System.arraycopy(newData, offset, data, length, readLength);
      length += readLength;
    }
  }
}
