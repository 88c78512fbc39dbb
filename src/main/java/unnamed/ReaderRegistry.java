/*
 * Looks up a Reader by key in a static map, reading under LOCK. It falls back to
 * StaticReader.instance when nothing non-null is stored.
 */
package unnamed;

import java.util.HashMap;

public final class ReaderRegistry {
    public static final HashMap READERS = new HashMap();
    public static final Object LOCK = new Object();

    public static Reader lookup(Object key) {
        HashMap map = READERS;
        Object o;
        synchronized (LOCK) {
            o = map.get(key);
        }
        Reader reader = (Reader) o;

        if (reader == null) {
            return StaticReader.instance;
        }
        return reader;
    }
}
