/*
 * Describes a job held as a coroutine context element. It covers cancellation, attaching children,
 * awaiting completion, starting, and completion and cancellation callbacks. Companion is the key
 * used to look the element up in a context. DefaultImpls fills in default flag values from a bit
 * mask before forwarding to invokeOnCompletion.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.ChildJob;
import kotlinx.coroutines.DisposableHandle;

public interface JobHandle extends CoroutineContext.Element {
    /**
     * Always 0, since initDefaultValue returns a constant.
     */
    int defaultValue = initDefaultValue();

    final class Companion implements CoroutineContext.Key<JobHandle> {
        public static final Companion INSTANCE = new Companion();
    }

    final class DefaultImpls {
        // Bit 0 of the mask forces the first flag off, bit 1 decides the second flag
        public static DisposableHandle invokeOnCompletionDefaults(JobHandle jobHandle, boolean firstFlag, boolean secondFlag, Function1 observerTransform, int mask, Object marker) {
            // Example: mask 0 forwards (firstFlag, false), mask 1 forwards (false, false) and mask
            // 3 forwards (false, true). The secondFlag and marker arguments do not affect the
            // call.
            return jobHandle.invokeOnCompletion((mask & 1) != 0 ? false : firstFlag, (mask & 2) != 0, observerTransform);
        }
    }

    CancellationException getCancellationException();

    ChildHandle attachChild(ChildJob child);

    void cancel(CancellationException cancellationException);

    Object awaitJoin(Continuation<? super Unit> continuation);

    boolean isActive();

    boolean start();

    DisposableHandle invokeOnCompletion(boolean firstFlag, boolean secondFlag, Function1<? super Throwable, Unit> observerTransform);

    static int initDefaultValue() {
        return 0;
    }

    DisposableHandle invokeOnCancellation(Function1<? super Throwable, Unit> observerTransform);
}
