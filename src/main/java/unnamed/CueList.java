/*
 * Maps sorted presentation times to cues, with one cue per time, and answers lookups by binary
 * search over timesUs. cues and timesUs are parallel arrays, so index i in one pairs with index i
 * in the other.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A {@link Timeline2} that consists of a list of {@link Cue}s with associated presentation times.
 */
public final class CueList implements Timeline2
{

    public final Cue[] cues;
    public final long[] timesUs;

    public CueList(Cue[] cues, long[] timesUs) {

        super();

        this.cues = cues;
        this.timesUs = timesUs;
    }

    @Override
    public final int indexOfTime(long timeUs) {

        int index = Constants.binarySearchCeil(timesUs, timeUs, false);

        // A search result equal to timesUs.length means no stored time qualifies, and that case is
        // reported as -1.
        return index < timesUs.length ? index : -1;
    }

    @Override
    public final List<Cue> getCuesAt(long timeUs) {

        List<Cue> result;

        int index = Constants.binarySearchFloor(timesUs, timeUs, false);

        // An index of -1 means timeUs lies before every stored time, and a Cue.EMPTY slot marks a
        // gap, so both cases give an empty list.
        if (index != -1 && cues[index] != Cue.EMPTY) {

            result = Collections.singletonList(cues[index]);
        } else {

            result = Collections.emptyList();
        }

        return result;
    }

    @Override
    public final long getTimeUs(int index) {

        Assertions.checkArgument(index >= 0);
        Assertions.checkArgument(index < timesUs.length);

        return timesUs[index];
    }

    @Override
    public final int size() {

        return timesUs.length;
    }
}
