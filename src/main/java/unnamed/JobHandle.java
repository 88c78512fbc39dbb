package unnamed;

import java.util.concurrent.CancellationException;

public interface JobHandle extends CoroutineContext.ContextElementType {
    /**
     * Always 0, as initDefaultValue returns 0.
     */
    int defaultValue = initDefaultValue();

    final class Companion implements CoroutineContext.ContextKey<JobHandle> {
        public static final Companion INSTANCE = new Companion();
    }

    /**
     * Fills in defaults for invokeOnCompletion: the passed secondFlag and marker are never read,
     * so only the mask bits and firstFlag count.
     */
    final class DefaultImpls {
        // Bit 0 of the mask forces the first flag off, bit 1 decides the second flag
        public static Registration invokeOnCompletionDefaults(JobHandle jobHandle, boolean firstFlag, boolean secondFlag, ObserverTransform observerTransform, int mask, Object marker) {
            return jobHandle.invokeOnCompletion((mask & 1) != 0 ? false : firstFlag, (mask & 2) != 0, observerTransform);
        }
    }

    CancellationException getCancellationException();

    ChildAttachment attachChild(AttachableChild child);

    void cancel(CancellationException cancellationException);

    Object awaitJoin(Continuation<? super Unit> continuation);

    boolean isActive();

    boolean start();

    /**
     * Callers that need defaults for the flags go through DefaultImpls.
     */
    Registration invokeOnCompletion(boolean firstFlag, boolean secondFlag, ObserverTransform<? super Throwable, Unit> observerTransform);

    static int initDefaultValue() {
        return 0;
    }

    Registration invokeOnCancellation(ObserverTransform<? super Throwable, Unit> observerTransform);
}
