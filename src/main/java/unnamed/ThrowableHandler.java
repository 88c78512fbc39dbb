/*
 * Base for LinkedNode subclasses that handle a Throwable and also act as a Throwable-to-Unit
 * function.
 */
package unnamed;

public abstract class ThrowableHandler extends LinkedNode implements UnaryFunction<Throwable, Unit> {
    public abstract void handle(Throwable th);
}
