/*
 * Holds a single value whose type is set at construction: either a container or handler picked by
 * an integer kind, or a plain string. Callers must cast value to match how it was built.
 */
package unnamed;

import android.os.Looper;

import androidx.core.os.HandlerCompat;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.HashMap;

public final class CollectionHolder {

    public Object value;

    // The kind selects which container or handler is held
    public CollectionHolder(int kind) {
        // Kinds 2 and 3 both give a HashMap, 5 gives an async Handler on the main looper and 6
        // gives a SparseArray. Any other kind, including 0 or a negative one, gives an ArrayDeque.
        if (kind != 2) {
            if (kind != 3) {
                if (kind != 5) {
                    if (kind != 6) {
                        this.value = new ArrayDeque();
                    } else {
                        this.value = new SparseArray();
                    }
                } else {
                    this.value = HandlerCompat.createAsync(Looper.getMainLooper());
                }
            } else {
                this.value = new HashMap();
            }
        } else {
            this.value = new HashMap();
        }
    }

    public CollectionHolder(String str) {
        this.value = str;
    }
}
