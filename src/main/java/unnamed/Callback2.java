/*
 * Declares a generic callback that receives one value and returns nothing.
 */
package unnamed;

public interface Callback2<T> {
    public void accept(T t);
}
