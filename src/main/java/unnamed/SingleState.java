/*
 * Non-reentrant lock held in one volatile field. tryLock ignores its owner argument, atomically
 * swaps null for Utils.noneState, and fails if the slot is already taken. unlock writes null back
 * without checking the owner and returns an empty array, so no continuations are resumed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SingleState extends AbstractState
{

    public static final AtomicReferenceFieldUpdater stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SingleState.class,
                    Object.class,
                    "_state");

    // null while free, Utils.noneState while taken.

    public volatile Object _state = null;

    @Override
    public final boolean tryLock(Object owner) {

        boolean result;

        if (!stateUpdater.compareAndSet(this, null, Utils.noneState)) {

            result = false;

        } else {

            result = true;
        }

        return result;
    }

    @Override
    public final Continuation[] unlock(Object owner) {

        _state = null;

        return MiscUtils.EMPTY_CONTINUATION_ARRAY;
    }
}
