/*
 * Wraps a Kotlin Continuation so that resumption goes to the wrapped continuation while getContext
 * reports a context supplied at construction. copy exposes the delegate only when it is itself
 * Copyable.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class ContinuationWrapper<T> implements Continuation<T>, Copyable {
    public final Continuation<T> delegate;
    public final CoroutineContext context;

    public ContinuationWrapper(Continuation<? super T> continuation, CoroutineContext coroutineContext) {
        this.delegate = (Continuation<T>) continuation;
        this.context = coroutineContext;
    }

    @Override // kotlin.coroutines.Continuation
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override // kotlin.coroutines.Continuation
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    @Override // unnamed.Copyable
    public final Copyable copy() {
        Continuation<T> continuation = this.delegate;
        if (continuation instanceof Copyable) {
            return (Copyable) continuation;
        }
        return null;
    }
}
