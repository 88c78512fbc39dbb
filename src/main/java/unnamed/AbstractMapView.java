/*
 * Base for maps whose entrySet and values views are built on first request and cached in the two
 * transient fields, so later calls return the same view object. The entry set is created as an
 * inner object of MapHolder.ViewMap, so a subclass that calls entrySet must be that type.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.compatqual.MonotonicNonNullDecl;

public abstract class AbstractMapView<K, V> extends AbstractMap<K, V> {

    @MonotonicNonNullDecl public transient MapHolder.ViewMap.EntrySet entrySetView;

    @MonotonicNonNullDecl public transient MapValues valuesView;

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        MapHolder.ViewMap.EntrySet result = entrySetView;
        if (result == null) {
            MapHolder.ViewMap map = (MapHolder.ViewMap) this;
            entrySetView = result = map.new EntrySet();
        }
        return (Set) result;
    }

    @Override
    public Collection<V> values() {
        MapValues result = valuesView;
        if (result == null) {
            valuesView = result = new MapValues<>(this);
        }
        return result;
    }

}
