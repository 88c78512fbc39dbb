/*
 * Multimap base class that stores each key's values in a list from createCollection and keeps
 * totalSize in step with every accepted put. wrapCollection returns a RandomAccessWrappedList view
 * when the backing list supports random access and a WrappedList otherwise. asMap builds its view
 * once and reuses it.
 */
package unnamed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Multimap whose values for each key are kept in a list.
 * @param <K>
 * @param <V>
 */
public abstract class ListBackedMultimap<K extends Object, V extends Object> extends MapBackedMultimap<K, V> {
    private static final long serialVersionUID = 6588350623831699109L;

    @CanIgnoreReturnValue
    public final boolean put(@NullableDecl K key, @NullableDecl V value) {
        Collection<V> collection = this.map.get(key);
        if (collection == null) {
            Collection<V> collection2 = this.createCollection();
            if (!collection2.add(value)) throw new AssertionError("New Collection violated the Collection spec");
            this.totalSize++;
            // The key is mapped only after its first value is in, so put never leaves an empty
            // collection in the map.
            this.map.put(key, collection2);
            return true;
        }
        if (collection.add(value)) {
            ++this.totalSize;
            return true;
        }
        return false;
    }

    public ListBackedMultimap(Map<K, Collection<V>> map) {
        super(map);
    }

    @Override
    public final Map<K, Collection<V>> asMap() {
        // The cache check is not synchronized: two threads may each build a view, and the last
        // assignment wins.
        Map<K, Collection<V>> map = this.asMapCache;
        if (map == null) {
            this.asMapCache = this.createAsMap();
            map = this.asMapCache;
        }
        return map;
    }

    @Override
    public final boolean equals(@NullableDecl Object object) {
        return super.equals(object);
    }

    @Override
    public final Collection<V> wrapCollection(K k, Collection<V> collection) {
        // The cast requires createCollection to produce List instances; any other collection type
        // throws ClassCastException here.
        List list = (List)collection;
        return list instanceof RandomAccess ? new RandomAccessWrappedList(k, list, null) : new WrappedList(k, list, null);
    }

}
