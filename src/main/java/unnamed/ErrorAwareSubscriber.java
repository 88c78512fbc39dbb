/*
 * Subscriber that treats a child's cancellation as already handled and cancels itself on any other
 * child failure, returning the result of cancelWith.
 */
package unnamed;

public final class ErrorAwareSubscriber<T> extends AbstractSubscriber<T>
{

    public ErrorAwareSubscriber(CoroutineContext context, Continuation<? super T> continuation) {

        super(context, continuation);
    }

    @Override
    public final boolean onChildFailure(Throwable cause) {

        if (cause instanceof CancellationException2) {

            return true;
        }

        return cancelWith(cause);
    }
}
