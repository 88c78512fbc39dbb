/*
 * Combines two holder interfaces and adds a setter next to getValue.
 */
package unnamed;

public interface MutableStateHolder<T> extends StateHolder<T>, SharedStateHolder<T> {
    @Override
    T getValue();

    void setValue(T obj);
}
