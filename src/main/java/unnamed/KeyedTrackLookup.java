/*
 * Maps integer keys to track outputs by a linear search over two parallel arrays, where keys[i]
 * pairs with values[i].
 */
package unnamed;

public final class KeyedTrackLookup implements ChunkOutputs.Provider {
    public final int[] keys;
    public final TrackEntry[] values;

    public KeyedTrackLookup(int[] keys, TrackEntry[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public final TrackOutput findByKey(int key) {
        // The first match wins when keys repeat. The values array must be at least as long as
        // keys.
        for (int i = 0; i < keys.length; i++) {
            if (key == keys[i]) {
                return values[i];
            }
        }
        // Unknown key: hand out an output that discards the data.
        return new NullTrackOutput();
    }
}
