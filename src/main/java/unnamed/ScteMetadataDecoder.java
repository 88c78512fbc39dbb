/*
 * Turns one SCTE-35 splice information section into Metadata holding one splice command. Two
 * readers are reset over the same bytes. bitReader pulls the header bit fields: the PTS
 * adjustment, the command length and the command type. dataReader skips the 14 header bytes and
 * reads the command body. Times in the command go through a TimestampAdjuster that is rebuilt when
 * the buffer's subsample offset changes, and unknown command types give empty Metadata.
 */
package unnamed;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.scte35.PrivateCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceInsertCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceNullCommand;
import com.google.android.exoplayer2.metadata.scte35.SpliceScheduleCommand;
import com.google.android.exoplayer2.metadata.scte35.TimeSignalCommand;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A decoder for SCTE-35 splice information sections. */
public final class ScteMetadataDecoder extends MetadataDecoder {

  /**
   * Reads the command body after the header, using whole bytes and fixed-width integers.
   */
  public final BitWriter dataReader;
  /**
   * Used only for the bit fields of the section header.
   */
  public final BitReader bitReader;

  /**
   * Kept across calls so that consecutive sections with the same offset share one time mapping.
   */
  public TimestampAdjuster timestampAdjuster;

  public ScteMetadataDecoder() {
    dataReader = new BitWriter();
    bitReader = new BitReader();
  }

  @Override
  public final Metadata decodeBuffer(MetadataInputBuffer buffer, ByteBuffer bufferData) {
    // Internal timestampAdjuster is resolved each time the buffer's subsampleOffsetUs changes.
    if (timestampAdjuster == null || buffer.subsampleOffsetUs != timestampAdjuster.getTimestampOffsetUs()) {
      timestampAdjuster = new TimestampAdjuster(buffer.timeUs);
      timestampAdjuster.adjustSampleTimestamp(buffer.timeUs - buffer.subsampleOffsetUs);
    }

    // The backing array is read directly, which needs an array-backed buffer; both readers are
    // given the buffer's limit.
    byte[] data = bufferData.array();
    int size = bufferData.limit();

    dataReader.reset(data, size);
    bitReader.reset(data, size);
    // table_id, section_syntax_indicator, private_indicator, reserved, section_length,
    // protocol_version, encrypted_packet and encryption_algorithm.
    bitReader.skipBits(39);

    // pts_adjustment is 33 bits: the top bit is shifted to bit 32 and OR'd with the low 32. For
    // example, a leading 1 with a low word of 0 gives 4294967296.
    long ptsAdjustment = (((long) bitReader.readBits(1)) << 32) | bitReader.readBits(32);

    // cw_index and tier.
    bitReader.skipBits(20);
    int spliceCommandLength = bitReader.readBits(12);
    int spliceCommandType = bitReader.readBits(8);

    // The 39 + 33 + 20 + 12 + 8 bits read so far total 112 bits, which is these 14 bytes, so
    // dataReader now sits on the first byte of the command.
    dataReader.skipBytes(14); // Skip the section header up to the splice command.

    SpliceCommand command = null;
    switch (spliceCommandType) {
      case 0: // splice_null
        command = new SpliceNullCommand();
        break;
      case 4: { // splice_schedule
        // One event per count; a count of 0 gives an empty schedule.
        int spliceCount = dataReader.readUnsignedByte();
        ArrayList<SpliceScheduleCommand.Event> events = new ArrayList<>(spliceCount);
        for (int i = 0; i < spliceCount; i++) {
          long spliceEventId = dataReader.readUnsignedInt();
          boolean spliceEventCancelIndicator = (dataReader.readUnsignedByte() & 0x80) != 0;
          ArrayList<SpliceScheduleCommand.ComponentSplice> componentSpliceList = new ArrayList<>();
          boolean outOfNetworkIndicator;
          boolean programSpliceFlag;
          long utcSpliceTime;
          boolean autoReturn;
          long breakDurationUs;
          int uniqueProgramId;
          int availNum;
          int availsExpected;
          // A cancelled event carries no further fields, so nothing more is read and every other
          // field takes its default.
          if (!spliceEventCancelIndicator) {
            int headerByte = dataReader.readUnsignedByte();
            outOfNetworkIndicator = (headerByte & 0x80) != 0;
            programSpliceFlag = (headerByte & 0x40) != 0;
            boolean durationFlag = (headerByte & 0x20) != 0;
            // utc_splice_time is present only for a program-wide splice; otherwise each component
            // brings its own time below.
            utcSpliceTime = programSpliceFlag ? dataReader.readUnsignedInt() : -9223372036854775807L;
            if (!programSpliceFlag) {
              int componentCount = dataReader.readUnsignedByte();
              componentSpliceList = new ArrayList<>(componentCount);
              for (int j = 0; j < componentCount; j++) {
                int componentTag = dataReader.readUnsignedByte();
                long componentUtcSpliceTime = dataReader.readUnsignedInt();
                componentSpliceList.add(
                    new SpliceScheduleCommand.ComponentSplice(componentTag, componentUtcSpliceTime, null));
              }
            }
            if (durationFlag) {
              // The low bit of this byte is bit 32 of the 33-bit duration. For example, 2700000
              // ticks give 2700000 * 1000 / 90 = 30000000 us, 30 seconds.
              long firstByte = dataReader.readUnsignedByte();
              autoReturn = (firstByte & 0x80L) != 0L;
              // Break duration is given in 90 kHz ticks.
              breakDurationUs = ((firstByte & 1L) << 32 | dataReader.readUnsignedInt()) * 1000L / 90L;
            } else {
              autoReturn = false;
              // -9223372036854775807L is stored for every time that the section leaves out.
              breakDurationUs = -9223372036854775807L;
            }
            uniqueProgramId = dataReader.readUnsignedShort();
            availNum = dataReader.readUnsignedByte();
            availsExpected = dataReader.readUnsignedByte();
          } else {
            outOfNetworkIndicator = false;
            programSpliceFlag = false;
            utcSpliceTime = -9223372036854775807L;
            autoReturn = false;
            breakDurationUs = -9223372036854775807L;
            uniqueProgramId = 0;
            availNum = 0;
            availsExpected = 0;
          }
          events.add(new SpliceScheduleCommand.Event(spliceEventId, spliceEventCancelIndicator,
              outOfNetworkIndicator, programSpliceFlag, componentSpliceList, utcSpliceTime, autoReturn,
              breakDurationUs, uniqueProgramId, availNum, availsExpected));
        }
        command = new SpliceScheduleCommand(events);
        break;
      }
      case 5: { // splice_insert
        long spliceEventId = dataReader.readUnsignedInt();
        boolean spliceEventCancelIndicator = (dataReader.readUnsignedByte() & 0x80) != 0;
        List<SpliceInsertCommand.ComponentSplice> componentSpliceList = Collections.emptyList();
        boolean outOfNetworkIndicator;
        boolean programSpliceFlag;
        boolean spliceImmediateFlag;
        long programSplicePts;
        boolean autoReturn;
        long breakDurationUs;
        int uniqueProgramId;
        int availNum;
        int availsExpected;
        if (!spliceEventCancelIndicator) {
          int headerByte = dataReader.readUnsignedByte();
          outOfNetworkIndicator = (headerByte & 0x80) != 0;
          programSpliceFlag = (headerByte & 0x40) != 0;
          boolean durationFlag = (headerByte & 0x20) != 0;
          spliceImmediateFlag = (headerByte & 0x10) != 0;
          // A splice PTS is read only for a program splice that is not immediate, because an
          // immediate splice has no time field.
          programSplicePts = programSpliceFlag && !spliceImmediateFlag
              ? TimeSignalCommand.parseSpliceTime(dataReader, ptsAdjustment)
              : -9223372036854775807L;
          if (!programSpliceFlag) {
            int componentCount = dataReader.readUnsignedByte();
            ArrayList<SpliceInsertCommand.ComponentSplice> components = new ArrayList<>(componentCount);
            for (int i = 0; i < componentCount; i++) {
              int componentTag = dataReader.readUnsignedByte();
              long componentSplicePts;
              if (!spliceImmediateFlag) {
                componentSplicePts = TimeSignalCommand.parseSpliceTime(dataReader, ptsAdjustment);
              } else {
                componentSplicePts = -9223372036854775807L;
              }
              components.add(new SpliceInsertCommand.ComponentSplice(componentTag, componentSplicePts,
                  timestampAdjuster.adjustTsTimestamp(componentSplicePts), null));
            }
            componentSpliceList = components;
          }
          if (durationFlag) {
            long firstByte = dataReader.readUnsignedByte();
            autoReturn = (firstByte & 0x80L) != 0L;
            // Break duration is given in 90 kHz ticks.
            breakDurationUs = ((firstByte & 1L) << 32 | dataReader.readUnsignedInt()) * 1000L / 90L;
          } else {
            autoReturn = false;
            breakDurationUs = -9223372036854775807L;
          }
          uniqueProgramId = dataReader.readUnsignedShort();
          availNum = dataReader.readUnsignedByte();
          availsExpected = dataReader.readUnsignedByte();
        } else {
          programSplicePts = -9223372036854775807L;
          outOfNetworkIndicator = false;
          programSpliceFlag = false;
          spliceImmediateFlag = false;
          autoReturn = false;
          breakDurationUs = -9223372036854775807L;
          uniqueProgramId = 0;
          availNum = 0;
          availsExpected = 0;
        }
        command = new SpliceInsertCommand(spliceEventId, spliceEventCancelIndicator, outOfNetworkIndicator,
            programSpliceFlag, spliceImmediateFlag, programSplicePts,
            timestampAdjuster.adjustTsTimestamp(programSplicePts), componentSpliceList, autoReturn,
            breakDurationUs, uniqueProgramId, availNum, availsExpected);
        break;
      }
      case 6: { // time_signal
        // time_signal holds just one splice time, stored raw and adjusted.
        long spliceTime = TimeSignalCommand.parseSpliceTime(dataReader, ptsAdjustment);
        long adjustedSpliceTime = timestampAdjuster.adjustTsTimestamp(spliceTime);
        command = new TimeSignalCommand(spliceTime, adjustedSpliceTime);
        break;
      }
      case 255: { // private_command
        long identifier = dataReader.readUnsignedInt();
        // The 4-byte identifier counts toward the command length, so a length of 10 leaves 6
        // private bytes.
        int privateByteLength = spliceCommandLength - 4;
        byte[] privateBytes = new byte[privateByteLength];
        dataReader.readBytes(privateBytes, 0, privateByteLength);
        command = new PrivateCommand(identifier, privateBytes, ptsAdjustment);
        break;
      }
      default:
        // Do nothing.
        break;
    }
    // Unknown command types leave command null and produce empty Metadata rather than an error.
    return command == null ? new Metadata() : new Metadata(command);
  }
}
