/*
 * Read-only container whose contents are the map held in j and whose total size is the number k,
 * both fixed by the constructor. size returns k without walking the map, a() returns that map
 * itself, and e() iterates through a v70 created over this object. clear throws
 * UnsupportedOperationException, and d() and c() throw AssertionError whenever they are called.
 * SerializationFields looks up both transient fields reflectively by name.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public abstract class MapBackedMultimap<K, V> extends i9<K, V> implements Serializable {
    // looked up by name in SerializationFields
    public final transient u70<K, ? extends p70<V>> j;
    /**
     * size returns this count as stored and never recomputes it from j, so the caller must pass
     * the actual number of values.
     */
    public final transient int k;

    private static final long serialVersionUID = 0L;

    public MapBackedMultimap(u70<K, ? extends p70<V>> j, int k) {
        this.j = j;
        this.k = k;
    }

    @Override
    public final Set<K> d() {
        throw new AssertionError("unreachable");
    }

    @Override
    public final Map<K, Collection<V>> c() {
        throw new AssertionError("should never be called");
    }

    @Override
    public final int size() {
        return k;
    }

    @Deprecated
    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean b(@NullableDecl Object o) {
        // A null argument returns false before the superclass is asked.
        return o != null && super.b(o);
    }

    @Override
    public final Iterator e() {
        return new v70(this);
    }

    @Override
    public final Map a() {
        return j;
    }

    public static final class SerializationFields {
        public static final nu0<MapBackedMultimap> mapField;
        public static final nu0<MapBackedMultimap> sizeField;

        static {
            try {
                // The lookups depend on the literal names "j" and "k"; renaming either field makes
                // this class's static initializer throw AssertionError.
                Field declaredField = MapBackedMultimap.class.getDeclaredField("j");
                mapField = new nu0<>(declaredField);
            } catch (NoSuchFieldException e) {
                throw new AssertionError(e);
            }
            try {
                Field declaredField = MapBackedMultimap.class.getDeclaredField("k");
                sizeField = new nu0<>(declaredField);
            } catch (NoSuchFieldException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class MultimapBuilderHolder<K, V> {
        public ik builder = new ik<>();
    }
}
