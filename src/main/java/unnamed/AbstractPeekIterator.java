/*
 * Splits a text lazily into trimmed string pieces at separator matches, and exposes the pieces
 * through a look-ahead Iterator. hasNext works out one piece ahead into nextValue and records
 * progress in state; next hands that piece over and resets state so the following hasNext computes
 * a new one. The computing path casts this object to TextSplitter.SplitIterator and
 * MatcherSplitIterator and reads their offset, limit, trimmer and separator fields. A call to
 * hasNext while state is 4 throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public abstract class AbstractPeekIterator<T> implements Iterator<T> {
    /**
     * Starts at 2, the same value next() restores after handing a piece over, so a fresh iterator
     * and a just-read one both compute on the next hasNext.
     */
    public int state = 2;
    @NullableDecl
    public T nextValue;

    @Override
    public final boolean hasNext() {
        if (this.state == 4) {
            throw new IllegalStateException();
        }
        int n2 = ModeMapper.mapMode(this.state);
        if (n2 != 0) {
            if (n2 != 2) {
                // Set before the split runs, so a hasNext reached again during the computation
                // throws at the check above instead of computing twice.
                this.state = 4;
                // 按分隔符切出下一段文本，没有更多时置为结束状态
                TextSplitter.SplitIterator splitter = (TextSplitter.SplitIterator) this;
                String piece;
                nextPiece:
                while (true) {
                    // start marks where the candidate piece begins; an offset of -1 means the text
                    // is used up.
                    int start = splitter.offset;
                    while (true) {
                        int offset = splitter.offset;
                        if (offset == -1) {
                            splitter.state = 3;
                            piece = null;
                            break nextPiece;
                        }
                        MatcherSplitIterator matcherIterator = (MatcherSplitIterator) splitter;
                        // When no separator follows offset, the piece runs to the end of the text
                        // and offset becomes -1, so the next call ends the iteration.
                        int end = matcherIterator.owner.separatorMatcher.indexIn(matcherIterator.toSplit, offset);
                        if (end == -1) {
                            end = splitter.toSplit.length();
                            splitter.offset = -1;
                        } else {
                            splitter.offset = end + 1;
                        }
                        int newOffset = splitter.offset;
                        // When the new offset lands back on start, it moves on by one so the
                        // search cannot stall, and past the end of the text the iterator is
                        // finished.
                        if (newOffset == start) {
                            newOffset++;
                            splitter.offset = newOffset;
                            if (newOffset > splitter.toSplit.length()) {
                                splitter.offset = -1;
                            }
                            continue;
                        }
                        // Trimming only narrows [start, end) from both sides and never crosses it,
                        // so a piece made only of trimmer characters becomes empty.
                        while (start < end && splitter.trimmer.matches(splitter.toSplit.charAt(start))) {
                            start++;
                        }
                        while (end > start && splitter.trimmer.matches(splitter.toSplit.charAt(end - 1))) {
                            end--;
                        }
                        // Restarts the outer loop from the new offset, so the skipped empty piece
                        // does not use up the limit.
                        if (splitter.omitEmptyStrings && start == end) {
                            continue nextPiece;
                        }
                        int limit = splitter.limit;
                        // At limit 1 this is the last piece allowed, and it takes the rest of the
                        // text with its separators. For "a,b,c" with limit 2 this gives "a", then
                        // "b,c".
                        if (limit == 1) {
                            end = splitter.toSplit.length();
                            splitter.offset = -1;
                            while (end > start && splitter.trimmer.matches(splitter.toSplit.charAt(end - 1))) {
                                end--;
                            }
                        } else {
                            splitter.limit = limit - 1;
                        }
                        piece = splitter.toSplit.subSequence(start, end).toString();
                        break nextPiece;
                    }
                }
                this.nextValue = (T) piece;
                // state is 3 only when offset was already -1, and in that case nextValue is null.
                if (this.state != 3) {
                    this.state = 1;
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final T next() {
        if (!this.hasNext()) {
            throw new NoSuchElementException();
        }
        this.state = 2;
        T value = this.nextValue;
        // Clears the held reference so the iterator does not keep the last piece alive.
        this.nextValue = null;
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
