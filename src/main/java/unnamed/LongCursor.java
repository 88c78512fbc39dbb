/*
 * Walks start/end ranges: next() moves to the following range and returns false when none remains.
 */
package unnamed;

import java.util.NoSuchElementException;

public interface LongCursor  {
    long getStart();
    long getEnd();
    boolean next();
    
    /**
     * Has no ranges, so its getters always throw NoSuchElementException.
     */
    LongCursor EMPTY = new LongCursor() {
        @Override public final long getStart() {
            throw new NoSuchElementException();
        }
        
        @Override public final long getEnd() {
            throw new NoSuchElementException();
        }

        @Override
        public final boolean next() {
            return false;
        }
    };
}
