/*
 * String helpers. isBlank reports whether a sequence is empty or only whitespace. regionMatches
 * compares the start of one string with a region of another, ignoring case when the flag is set.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public class StringRegions extends StringHelpers {
    public static final boolean isBlank(CharSequence $this$isBlank) {
        Intrinsics.checkNotNullParameter($this$isBlank, "$this$isBlank");
        int length = $this$isBlank.length();
        boolean z = true;
        if (length != 0) {
            // Scans indices 0 to length-1 and stops at the first non-whitespace character; e.g. "
            // a" fails at index 2.
            Iterable<Integer> indices = new IndexRange(0, $this$isBlank.length() - 1);
            boolean all = true;
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                Iterator<Integer> iterator = indices.iterator();
                while (iterator.hasNext()) {
                    if (!Assertions.isWhitespace($this$isBlank.charAt(((IndexIterator) iterator).nextInt()))) {
                        all = false;
                        break;
                    }
                }
            }
            if (!all) {
                z = false;
            }
        }
        return z;
    }

    public static final boolean regionMatches(String regionMatches, String str, int i,
                                              int i2, boolean z) {
        Intrinsics.checkNotNullParameter(regionMatches, "$this$regionMatches");
        Intrinsics.checkNotNullParameter(str, "other");
        // The receiver's region always starts at 0; i is the start in str and i2 the number of
        // characters compared.
        return !z ? regionMatches.regionMatches(0, str, i, i2)
                : regionMatches.regionMatches(z, 0, str, i, i2);
    }
}
