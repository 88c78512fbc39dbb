package unnamed;

/**
 * Passes a failure on together with the coroutine's context and reports it as handled.
 */
public class ErrorReporter2 extends AbstractCoroutine<Unit> {
    public ErrorReporter2(CoroutineContext ctx, boolean active) {
        super(ctx, active);
    }

    /**
     * Returns true in every case, once the exception has been passed on.
     */
    @Override
    public final boolean onError(Throwable ex) {
        ProgressionUtils.handleException(context, ex);
        return true;
    }
}
