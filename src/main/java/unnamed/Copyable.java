/*
 * Declares an object whose copy method returns another Copyable.
 */
package unnamed;

public interface Copyable {
    Copyable copy();
}
