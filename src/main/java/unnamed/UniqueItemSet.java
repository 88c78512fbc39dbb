/*
 * Keeps items in a HashSet so duplicates collapse; getItems returns a read-only snapshot whose
 * order follows the set's iteration, not insertion.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class UniqueItemSet<C> {

    public HashSet<C> items = new HashSet<>();

    public final void addItems(List<C> items) {
        this.items.addAll(items);
    }

    public final List<C> getItems() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public abstract UniqueItemSet<C> clone();
}
