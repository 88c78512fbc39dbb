/*
 * Finds the earliest position, at or after a start index, where any of the given delimiters
 * matches a character sequence, and returns the pair (position, matched delimiter length), or null
 * when there is no match. A single case-sensitive delimiter is delegated to
 * DelimitedStringSplitter.indexOf. Otherwise each position is scanned in turn and the delimiters
 * are tried in list order, so at any one position the first listed delimiter that matches wins.
 * The constructor passes arity 2 to ArityLambda for use as a two-argument function.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IndexOfAnyLambda extends ArityLambda implements TwoArgFunction {
    public final List delimiters;
    public final boolean ignoreCase;

    // Finds the first delimiter at or after the start index; returns (index, length) or null.
    @Override
    public Object invoke(Object receiver, Object startIndexValue) {
        CharSequence $receiver = (CharSequence) receiver;
        int startIndex = ((Number) startIndexValue).intValue();
        Intrinsics.g($receiver, "$receiver");
        Pair pair = null;
        Pair result = null;
        // Fast path, taken only for exactly one delimiter without ignoreCase; the size checks
        // below therefore always pass.
        if (!this.ignoreCase && this.delimiters.size() == 1) {
            int size = this.delimiters.size();
            if (size == 0) {
                throw new NoSuchElementException("List is empty.");
            }
            if (size != 1) {
                throw new IllegalArgumentException("List has more than one element.");
            }
            String singleDelimiter = (String) this.delimiters.get(0);
            int index = DelimitedStringSplitter.indexOf($receiver, singleDelimiter, startIndex, 4);
            if (index >= 0) {
                result = new Pair(Integer.valueOf(index), singleDelimiter);
            }
        } else {
            // Only the scanning path clamps a negative start to 0.
            if (startIndex < 0) {
                startIndex = 0;
            }
            // The range is built from the start to the sequence length, and the loops run from
            // current up to last inclusive.
            IntRange range = new IntRange(startIndex, $receiver.length());
            int last = range.h;
            int current = startIndex;
            // String receivers use StringRegionMatcher; any other CharSequence uses
            // DelimitedStringSplitter.regionMatches.
            if ($receiver instanceof String) {
                if (current <= last) {
                    while (true) {
                        String match = null;
                        Iterator iterator = this.delimiters.iterator();
                        while (iterator.hasNext()) {
                            String delimiter = (String) iterator.next();
                            if (StringRegionMatcher.regionMatches(delimiter, (String) $receiver, current,
                                    delimiter.length(), this.ignoreCase)) {
                                match = delimiter;
                                break;
                            }
                        }
                        if (match != null) {
                            // Example: for receiver "a,b", delimiters [";", ","] and start 0,
                            // position 0 matches nothing, and at position 1 "," matches, so the
                            // method returns the pair (1, 1).
                            result = new Pair(Integer.valueOf(current), match);
                            break;
                        }
                        // The position is checked before it is incremented, so last itself is
                        // tested and the scan never goes past it.
                        if (current == last) {
                            break;
                        }
                        current++;
                    }
                }
            } else {
                if (current <= last) {
                    while (true) {
                        String match = null;
                        Iterator iterator = this.delimiters.iterator();
                        while (iterator.hasNext()) {
                            String delimiter = (String) iterator.next();
                            if (DelimitedStringSplitter.regionMatches(delimiter, $receiver, current,
                                    delimiter.length(), this.ignoreCase)) {
                                match = delimiter;
                                break;
                            }
                        }
                        if (match != null) {
                            result = new Pair(Integer.valueOf(current), match);
                            break;
                        }
                        if (current == last) {
                            break;
                        }
                        current++;
                    }
                }
            }
        }

        if (result != null) {
            // The delimiter string in the found pair is replaced by its length, since callers need
            // the span, not the text.
            pair = new Pair(result.g, Integer.valueOf(((String) result.h).length()));
        }
        return pair;
    }

    public IndexOfAnyLambda(List delimiters, boolean ignoreCase) {
        super(2);
        this.delimiters = delimiters;
        this.ignoreCase = ignoreCase;
    }
}
