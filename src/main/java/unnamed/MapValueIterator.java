/*
 * An iterator that walks a delegate iterator and returns each element's Map.Entry value. hasNext
 * and remove pass straight through to the delegate.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public abstract class MapValueIterator<F, T> implements Iterator<T> {
    public final Iterator<? extends F> delegate;

    public MapValueIterator(Iterator<? extends F> it) {
        Objects.requireNonNull(it);
        this.delegate = it;
    }

    @Override
    public final T next() {
        // Elements must be Map.Entry instances despite the declared F type; anything else throws
        // ClassCastException.
        return (T) ((Map.Entry) this.delegate.next()).getValue();
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override
    public final void remove() {
        this.delegate.remove();
    }
}
