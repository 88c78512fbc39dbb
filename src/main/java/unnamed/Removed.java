/*
 * Immutable wrapper for a LinkedNode whose text form is Removed[node].
 */
package unnamed;

public final class Removed {
    public final LinkedNode value;

    public Removed(
            LinkedNode value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Removed[" + value + ']';
    }
}
