/*
 * Declares a byte source built on ExoPlayer's DataReader. It keeps a read position and a separate
 * peek position. Callers can read, peek, skip, or read and peek fully, and some calls take a
 * boolean flag that accepts reaching the end of input.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataReader;

public interface ByteStreamReader extends DataReader {

    long getLength();

    void resetPeekPosition();

    void advancePeekPosition(int length);

    @Override
    int read(byte[] target, int offset, int length);

    boolean peekFullyAllowEnd(byte[] target, int offset, int length, boolean allowEndOfInput);

    boolean readFullyAllowEnd(byte[] target, int offset, int length, boolean allowEndOfInput);

    long getPeekPosition();

    int peek(byte[] scratchTargetArray, int sampleHeaderOffset, int length);

    void peekFully(byte[] target, int offset, int length);

    int getPeekBufferPosition();

    void readFully(byte[] scratch, int offset, int length);

    void skipFully(int length);

    long getPosition();
}
