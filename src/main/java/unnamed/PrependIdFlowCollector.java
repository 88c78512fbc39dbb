/*
 * Suspend lambda that, each time it runs, offers the snapshot state's current prepend generation
 * id to that state's prependIdChannel. create and invoke both build a fresh instance bound to the
 * same state. invoke then runs the body at once and returns Unit, ignoring its first argument.
 */
package unnamed;

/* compiled from: PageFetcherSnapshotState.kt */
@CoroutineDebugInfo(c = "androidx.paging.PageFetcherSnapshotState$consumePrependGenerationIdAsFlow$1", f = "PageFetcherSnapshotState.kt", l = {}, m = "invokeSuspend")
public final class PrependIdFlowCollector extends AbstractLambda implements TwoArgFunction {
    public final SnapshotState<Object, Object> flow;

    public PrependIdFlowCollector(SnapshotState<Object, Object> state, Continuation<? super PrependIdFlowCollector> continuation) {
        super(2, (Continuation) continuation);
        this.flow = state;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new PrependIdFlowCollector(this.flow, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object collector, Object continuation) {
        PrependIdFlowCollector lambda = new PrependIdFlowCollector(this.flow, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        lambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ArgumentChecks.throwOnFailure(result);
        SnapshotState<Object, Object> state = this.flow;
        // The id is read when the body runs, so the value sent is whatever prependGenerationId
        // holds at that moment, boxed into a new Integer.
        state.prependIdChannel.offer(new Integer(state.prependGenerationId));
        return Unit.INSTANCE;
    }
}
