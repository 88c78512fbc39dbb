/*
 * Declares a start and stop pair that concrete jobs implement.
 */
package unnamed;

public abstract class Job<I>
{

    public abstract void start();

    public abstract void stop();
}
