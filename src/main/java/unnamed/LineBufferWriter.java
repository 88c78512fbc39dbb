/*
 * Collects written characters into a buffer and empties it at each newline and on flush or close;
 * newline characters are never appended.
 */
package unnamed;

import java.io.Writer;

public final class LineBufferWriter extends Writer {
    public StringBuilder buffer = new StringBuilder(128);
    
    /**
     * Does nothing when the buffer is empty, so consecutive newlines or repeated flushes are
     * harmless.
     */
    public final void flushLine() {
        if (buffer.length() > 0) {
            buffer.toString();
            buffer.delete(0, buffer.length());
        }
    }
    
    @Override
    public final void write(char[] cbuf, int off, int len) {
        for(int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }
    
    @Override
    public final void flush() {
        flushLine();
    }
    
    @Override
    public final void close() {
        flushLine();
    }
}
