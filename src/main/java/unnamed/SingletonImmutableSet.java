/*
 * Represents an immutable set of exactly one element. The hash code is computed lazily and cached,
 * and both iteration and the list view yield only that element.
 */
package unnamed;

import com.google.errorprone.annotations.concurrent.LazyInit;

import java.util.Objects;

public final class SingletonImmutableSet<E> extends ImmutableSet<E> {
    public final transient E element;
    @LazyInit
    public transient int hashCodeCache;

    public SingletonImmutableSet(E obj) {
        Objects.requireNonNull(obj);
        this.element = obj;
    }

    /**
     * Stores the element and a precomputed hash code as given, without the null check of the other
     * constructor.
     */
    public SingletonImmutableSet(E obj, int i) {
        this.element = obj;
        this.hashCodeCache = i;
    }

    @Override
    public final int copyIntoArray(Object[] objArr, int i) {
        objArr[i] = this.element;
        return i + 1;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        // Delegates to the element's equals, so the comparison follows the element's own equality
        // rules.
        return this.element.equals(obj);
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final UnmodifiableIterator<E> singletonIterator() {
        return new SingletonIterator(this.element);
    }

    @Override // java.util.Collection, java.util.AbstractCollection, java.lang.Iterable
    public final UnmodifiableIterator<E> iterator() {
        return singletonIterator();
    }

    @Override // java.util.Collection, java.util.Set
    public final int hashCode() {
        int cached = this.hashCodeCache;
        if (cached != 0) {
            return cached;
        }
        // A set's hash is the sum of its elements' hashes, so with one element it is just that
        // element's hash.
        int hashCode = this.element.hashCode();
        this.hashCodeCache = hashCode;
        return hashCode;
    }

    @Override
    public final ImmutableList<E> createAsList() {
        return ImmutableList.of(this.element);
    }

    @Override
    public final boolean isHashCodeCached() {
        return this.hashCodeCache != 0;
    }

    @Override // java.util.Collection, java.util.Set
    public final int size() {
        return 1;
    }

    @Override // java.util.AbstractCollection
    public final String toString() {
        return '[' + this.element.toString() + ']';
    }
}
