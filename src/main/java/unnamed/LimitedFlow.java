/*
 * Wraps an upstream Flow3 so that collection runs through a LimitedCollector built from a fresh
 * ValueRef, maxCount and the downstream collector.
 */
package unnamed;

public final class LimitedFlow implements Flow3 {
    public final int maxCount;

    public final Flow3 upstream;

    public LimitedFlow(Flow3 upstream, int maxCount) {
        this.upstream = upstream;
        this.maxCount = maxCount;
    }


    @Override
    public Object collect(FlowCollector flowCollector, Continuation continuation) {
        ValueRef ref = new ValueRef();
        Object collect = this.upstream.collect(new LimitedCollector(ref, maxCount, flowCollector), continuation);
        // The suspension marker is passed through unchanged; otherwise the finished collection
        // returns Unit.
        if (collect == CoroutineUtil.COROUTINE_SUSPENDED) {
            return collect;
        }

        return Unit.INSTANCE;
    }

}
