/*
 * Declares a callback, onChanged, that signals a change without passing any value.
 */
package unnamed;

public interface StateListener<S>
{
    void onChanged();
}
