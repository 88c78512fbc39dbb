/*
 * Casts its input to j51 and returns it unchanged, so input of another type throws
 * ClassCastException; owner is only null-checked.
 */
package unnamed;

import java.util.Objects;

public final class PassThroughFunction implements f20 {
    public final h10 owner;

    @Override
    public final Object apply(Object obj) {
        h10 source = this.owner;
        j51 value = (j51) obj;
        Objects.requireNonNull(source);
        return value;
    }

    public PassThroughFunction(h10 owner) {
        this.owner = owner;
    }
}
