/*
 * Reassembles packets from paged input whose headers list lacing values. A run of 255-valued
 * segments continues a packet, and a shorter segment ends it. populate reads segments into payload
 * until a packet ends, crossing page boundaries when needed. It keeps currentSegmentIndex between
 * calls so the next call resumes inside the same page. headerSize is reused to count the segments
 * the last calculatePacketSize call consumed.
 */
package unnamed;

import java.io.EOFException;

public final class PacketReader {

    /**
     * Reused for every page; populate refills it from the input.
     */
    public final PageHeader pageHeader = new PageHeader();

    public final BitWriter payload = new BitWriter(new byte[65025], 0);

    /**
     * A value of -1 means the next loop pass must read a new page header first.
     */
    public int currentSegmentIndex = -1;

    public int headerSize;

    /**
     * Set once the last segment read was shorter than 255; the next populate call then starts a
     * fresh payload.
     */
    public boolean packetComplete;

    // Sums the lacing values from the given segment up to the end of the packet
    public final int calculatePacketSize(int startSegmentIndex) {
        int size = 0;
        this.headerSize = 0;
        int segmentLength;
        do {
            int count = this.headerSize;
            if (startSegmentIndex + count >= this.pageHeader.pageSegmentCount) {
                return size;
            }
            int[] laces = this.pageHeader.laces;
            this.headerSize = count + 1;
            segmentLength = laces[count + startSegmentIndex];
            size += segmentLength;
        } while (segmentLength == 255);
        return size;
    }

    /**
     * Returns false when no further page can be found or parsed, and true once payload holds a
     * whole packet.
     */
    public final boolean populate(ByteStreamReader input) throws EOFException, MediaParseException {
        Assertions.checkArgument(input != null);
        // The previous packet is discarded here, at the start of the next read, so its bytes stay
        // in payload until then.
        if (this.packetComplete) {
            this.packetComplete = false;
            this.payload.reset(0);
        }
        while (!this.packetComplete) {
            if (this.currentSegmentIndex < 0) {
                if (!this.pageHeader.skipToNextPage(input, -1L) || !this.pageHeader.populate(input, true)) {
                    return false;
                }
                int bytesToSkip = this.pageHeader.headerSize;
                int segmentIndex;
                // When the type bit 1 is set and nothing is buffered yet, the first packet's
                // segments are skipped along with the header instead of being read.
                if ((this.pageHeader.type & 1) == 1 && this.payload.limit == 0) {
                    bytesToSkip += calculatePacketSize(0);
                    segmentIndex = this.headerSize;
                } else {
                    segmentIndex = 0;
                }
                // Moves past the header and any skipped packet bytes so the next read starts at
                // the first segment to keep.
                input.skipFully(bytesToSkip);
                this.currentSegmentIndex = segmentIndex;
            }
            int size = calculatePacketSize(this.currentSegmentIndex);
            int segmentIndex = this.currentSegmentIndex + this.headerSize;
            if (size > 0) {
                BitWriter bytes = this.payload;
                // Grows the buffer before reading so the segments fit after the bytes already
                // held.
                bytes.ensureCapacity(bytes.limit + size);
                BitWriter bytes2 = this.payload;
                input.readFully(bytes2.data, bytes2.limit, size);
                BitWriter bytes3 = this.payload;
                bytes3.setLimit(bytes3.limit + size);
                // A final segment of 255 means the packet goes on into the next page, so the loop
                // continues there.
                this.packetComplete = this.pageHeader.laces[segmentIndex - 1] != 255;
            }
            // Reaching the page's segment count sends the next pass back to reading a page header.
            if (segmentIndex == this.pageHeader.pageSegmentCount) {
                segmentIndex = -1;
            }
            this.currentSegmentIndex = segmentIndex;
        }
        return true;
    }
}
