/*
 * Records that a continuation was cancelled, with the given cause or, when none is given, a
 * CancellationException naming the continuation.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ContinuationCancellation extends FailedCompletion {
    /**
     * newUpdater requires _resumed to be a volatile int with exactly this name, or class
     * initialization fails.
     */
    public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(ContinuationCancellation.class, "_resumed");
    private volatile int _resumed = 0;

    public ContinuationCancellation(bm<?> continuation, Throwable th, boolean z) {
        super(th == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : th, z);
    }
}
