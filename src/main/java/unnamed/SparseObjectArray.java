/*
 * Map from int keys to objects, kept as two parallel arrays sorted by key, with size counting the
 * slots in use. Lookups binary-search the first size keys. put appends directly when the key
 * exceeds the last one and otherwise defers to insert, which overwrites an existing key, reuses a
 * DELETED slot or shifts later entries right. The arrays grow to Intrinsics.idealIntArraySize of
 * the needed length.
 */
package unnamed;

public final class SparseObjectArray<E> implements Cloneable
{

    /**
     * Marker value for an emptied slot: getOrDefault treats it as absent, and insert can reuse its
     * position.
     */
    public static final Object DELETED = new Object();
    public int size;
    public int[] keys;
    public Object[] values;

    @Override
    public final SparseObjectArray<E> clone() {

        SparseObjectArray<E> clone;

        try {

            //noinspection unchecked
            clone = (SparseObjectArray<E>) super.clone();
            // The arrays are cloned, so inserts on the copy leave the original's arrays untouched,
            // though the stored values themselves are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();

        } catch (CloneNotSupportedException e) {

            throw new AssertionError(e);
        }

        return clone;
    }

    public final E getOrDefault(int key, E defaultValue) {

        E result = defaultValue;

        int i = Intrinsics.binarySearch(keys, size, key);

        if (i < 0 || values[i] == DELETED) {

            // nothing to do.
        } else {

            //noinspection unchecked
            result = (E) values[i];
        }

        return result;
    }

    public final void insert(int key, E value) {

        int i = Intrinsics.binarySearch(keys, size, key);

        if (i >= 0) {

            values[i] = value;

        } else {

            // A negative search result is the bitwise complement of the insertion point. For keys
            // 2, 5 and 9 and the new key 7, the result is ~2, so i becomes 2.
            i = ~i;

            // Reusing the DELETED slot at i keeps the keys in order, since the new key falls
            // between keys[i-1] and the old keys[i].
            if (i < size && values[i] == DELETED) {

                keys[i] = key;
                values[i] = value;

            } else {

                if (size >= keys.length) {

                    // Grow the array since it has reached capacity.

                    final int newSize = Intrinsics.idealIntArraySize(size + 1);

                    int[] newKeys = new int[newSize];
                    Object[] newValues = new Object[newSize];

                    System.arraycopy(keys, 0, newKeys, 0, keys.length);
                    System.arraycopy(values, 0, newValues, 0, values.length);

                    keys = newKeys;
                    values = newValues;
                }

                // With keys 2, 5 and 9 and i = 2, n is 1, so 9 moves to index 3 and 7 is written
                // at index 2, giving 2, 5, 7, 9.
                int n = size - i;

                if (n != 0) {

                    // Shift the objects and keys by one to create the space for a new one.

                    System.arraycopy(keys, i, keys, i + 1, n);
                    System.arraycopy(values, i, values, i + 1, n);
                }

                keys[i] = key;
                values[i] = value;

                ++size;
            }
        }
    }

    /**
     * Neither accessor checks index against size, so callers must keep 0 <= index < size, and a
     * slot in that range can still hold DELETED.
     */
    public final E valueAt(int index) {

        //noinspection unchecked
        return (E) values[index];
    }

    public final int keyAt(int index) {

        return keys[index];
    }

    public final void put(int key, E value) {

        final int s = size;

        // Keys that arrive in ascending order take this path and skip the binary search.
        if (s == 0 || key > keys[s - 1]) {

            // If we are adding an object whose key is greater than the last one.

            if (s >= keys.length) {

                // Grow the array since it has reached capacity.

                final int newSize = Intrinsics.idealIntArraySize(s + 1);

                int[] newKeys = new int[newSize];
                Object[] newValues = new Object[newSize];

                System.arraycopy(keys, 0, newKeys, 0, keys.length);
                System.arraycopy(values, 0, newValues, 0, values.length);

                keys = newKeys;
                values = newValues;
            }

            keys[s] = key;
            values[s] = value;

            size = s + 1;

        } else insert(key, value);
    }

    public final int size() {

        return size;
    }

    @Override
    public final String toString() {

        String result;

        if (size() <= 0) {

            result = "{}";

        } else {

            // Reserves about 28 characters per entry to limit buffer growth.
            StringBuilder buffer = new StringBuilder(size * 28);

            buffer.append('{');

            for (int i = 0; i < size; ++i) {

                if (i > 0) {

                    buffer.append(", ");
                }

                buffer.append(keyAt(i)).append('=');

                Object value = valueAt(i);

                // A map that contains itself prints as (this Map) rather than recursing into its
                // own toString without end.
                if (value != this) {

                    buffer.append(value);

                } else {

                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');

            result = buffer.toString();
        }

        return result;
    }

    public SparseObjectArray() {

        final int initialCapacity = Intrinsics.idealIntArraySize(10);

        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
    }
}
