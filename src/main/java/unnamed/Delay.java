/*
 * Declares a delay taking a time and a Resumable continuation of Unit.
 */
package unnamed;

public interface Delay {
    void delay(long time, Resumable<? super Unit> continuation);
}
