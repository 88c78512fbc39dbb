/*
 * Bundles a flow with its buffer capacity, overflow policy and coroutine context. The
 * constructor's unchecked cast lets a flow of a subtype be stored as Flow3<T>.
 */
package unnamed;

public final class FlowConfig<T> {
    public final Flow3<T> flow;
    public final int capacity;
    public final BufferOverflow onBufferOverflow;
    public final CoroutineContext context;

    public FlowConfig(Flow3<? extends T> flow, int capacity, BufferOverflow onBufferOverflow, CoroutineContext context) {
        this.flow = (Flow3<T>) flow;
        this.capacity = capacity;
        this.onBufferOverflow = onBufferOverflow;
        this.context = context;
    }
}
