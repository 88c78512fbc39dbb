/*
 * Abstract source of a width and a height that subclasses supply.
 */
package unnamed;

public abstract class SizeProvider
{

    public abstract int getWidth();

    public abstract int getHeight();
}
