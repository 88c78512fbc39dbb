/*
 * Declares a single release method for implementers to define.
 */
package unnamed;

public interface Updatable
{

    void release();
}
