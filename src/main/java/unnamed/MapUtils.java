/*
 * Puts each pair's first and second into the given map and returns that map; for a duplicate key,
 * the later pair wins.
 */
package unnamed;

import java.util.Map;

public class MapUtils extends FileTypes {
    public static final Map putPairs(Iterable pairs, Map map) {
        for (Pair2 pair : (Iterable<Pair2>) pairs) {
            map.put(pair.first, pair.second);
        }
		return map;
    }
}
