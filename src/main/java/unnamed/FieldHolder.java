/*
 * Holds a reflected Field, made accessible as soon as it is wrapped.
 */
package unnamed;

import java.lang.reflect.Field;

public final class FieldHolder<T> {
    public final Field field;

    public FieldHolder(Field field) {
        this.field = field;
        field.setAccessible(true);
    }
}
