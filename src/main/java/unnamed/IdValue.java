/*
 * Wraps one object as an identifier whose equality and hash code follow the wrapped value.
 */
package unnamed;

public final class IdValue extends Identifiers.Id {

    public final Object value;

    @Override
    public final String toString() {
        StringBuilder builder = StringBuilders.start("Id{value=");
        builder.append(this.value);
        builder.append("}");
        return builder.toString();
    }

    public IdValue(Object obj) {
        this.value = obj;
    }

    @Override
    public final Object value() {
        return this.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // This matches any Identifiers.Id with an equal value, not only another IdValue. A null
        // value would throw here and in hashCode.
        if (obj instanceof Identifiers.Id) {
            return this.value.equals(((Identifiers.Id) obj).value());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equal values give equal hashes, because the same constant is XORed into each.
        return this.value.hashCode() ^ 1000003;
    }
}
