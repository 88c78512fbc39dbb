/*
 * Set helpers: a live intersection view of two sets, equality and hash-code rules for Set
 * implementations, and two AbstractSet bases. The intersection view computes every query from both
 * backing sets on each call. It therefore follows later changes to those sets, and the view itself
 * cannot be modified. ImprovedAbstractSet picks its removal strategy from the relative sizes of
 * the sets.
 */
package unnamed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class SetUtils {
    /**
     * Nothing is copied, and contains and containsAll need both sets to agree. size walks set1 and
     * probes set2 on every call; for example, {1,2,3} and {2,3,4} count 2.
     */
    public static <E> ImmutableSetBase<E> intersection(Set<E> set1, final Set<?> set2) {
        Objects.requireNonNull(set1, "set1");
        Objects.requireNonNull(set2, "set2");
        return new ImmutableSetBase<E>() {
            @Override
            public final boolean contains(Object obj) {
                return set1.contains(obj) && set2.contains(obj);
            }

            @Override
            public final boolean containsAll(Collection<?> collection) {
                return set1.containsAll(collection) && set2.containsAll(collection);
            }

            @Override
            public final boolean isEmpty() {
                // Empty exactly when the two sets share no element.
                return Collections.disjoint(set2, set1);
            }

            @Override
            public final Iterator<E> iterator() {
                return new IntersectionIterator(this);
            }

            @Override
            public final int size() {
                Iterator<E> it = set1.iterator();
                int i = 0;
                while (it.hasNext()) {
                    if (set2.contains(it.next())) {
                        i++;
                    }
                }
                return i;
            }
        };
    }

    /**
     * Same reference is equal, and a non-Set is never equal. Otherwise equal sizes plus one set
     * containing every element of the other are enough. A NullPointerException or
     * ClassCastException from that check counts as unequal.
     */
    public static boolean setEquals(Set<?> set, @NullableDecl Object obj) {
        if (set != obj) {
            if (obj instanceof Set) {
                Set set2 = (Set) obj;
                try {
                    if (set.size() != set2.size() || !set.containsAll(set2)) {
                        return false;
                    }
                    return true;
                } catch (NullPointerException | ClassCastException e) {
                    return false;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Sum of the element hash codes with null as 0, wrapping on int overflow, so the result does
     * not depend on iteration order.
     */
    public static int setHashCode(Set<?> set) {
        int i = 0;
        for (Object obj : set) {
            i = ~(~(i + (obj != null ? obj.hashCode() : 0)));
        }
        return i;
    }

    /**
     * Base whose every mutator throws UnsupportedOperationException; the intersection view above
     * extends it.
     */
    public abstract static class ImmutableSetBase<E> extends AbstractSet<E> {
        public ImmutableSetBase() {
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        @Deprecated
        @CanIgnoreReturnValue
        public final boolean add(E e) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        @Deprecated
        @CanIgnoreReturnValue
        public final boolean addAll(Collection<? extends E> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.AbstractCollection, java.util.Collection
        @Deprecated
        public final void clear() {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        @Deprecated
        @CanIgnoreReturnValue
        public final boolean remove(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        @Deprecated
        @CanIgnoreReturnValue
        public final boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
        @Deprecated
        @CanIgnoreReturnValue
        public final boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }
    }

    public abstract static class ImprovedAbstractSet<E> extends AbstractSet<E> {
        public ImprovedAbstractSet() {
        }

        /**
         * A CountedCollection is first replaced by its elementSet(). When the argument is a Set
         * larger than this one, this set's own elements are walked and removed through its
         * iterator: 3 elements against a 10-element set cost 3 lookups. Otherwise each element of
         * the argument is removed with remove(Object).
         */
        @Override
        public boolean removeAll(Collection<?> collection) {
            Objects.requireNonNull(collection);
            if (collection instanceof CountedCollection) {
                collection = ((CountedCollection) collection).elementSet();
            }
            boolean changed = false;
            // A larger set is cheaper to probe than to iterate
            if (collection instanceof Set && collection.size() > size()) {
                Iterator<E> iterator = iterator();
                while (iterator.hasNext()) {
                    if (collection.contains(iterator.next())) {
                        iterator.remove();
                        changed = true;
                    }
                }
            } else {
                for (Object obj : collection) {
                    changed |= remove(obj);
                }
            }
            return changed;
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            // Rejects a null argument before delegating to AbstractSet's retainAll.
            Objects.requireNonNull(collection);
            return super.retainAll(collection);
        }
    }
}
