/*
 * Lazy mapping view over an item sequence. Each iterator call wraps a fresh source iterator, and
 * the mapper runs once per next, so no mapped value is cached.
 */
package unnamed;

import java.util.Iterator;

public final class MappedIterable<T, R> implements ItemSequence<R> {
    public final ItemSequence<T> source;
    public final ObserverTransform<T, R> mapper;

    public MappedIterable(ItemSequence<? extends T> source, ObserverTransform<? super T, ? extends R> mapper) {
        this.source = (ItemSequence<T>) source;
        this.mapper = (ObserverTransform<T, R>) mapper;
    }

    @Override
    public final Iterator<R> iterator() {
        return new Iterator<R>() {
            public final Iterator<T> sourceIterator;
            {
                this.sourceIterator = source.iterator();
            }
            @Override
            public final R next() {
                return mapper.apply(sourceIterator.next());
            }
            @Override
            public final boolean hasNext() {
                return sourceIterator.hasNext();
            }
            @Override
            public final void remove() {
                // Removal is refused, so the view stays read-only.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
