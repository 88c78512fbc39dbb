/*
 * Declares a no-argument event callback, plus a nested implementation whose onEvent does nothing.
 */
package unnamed;

public interface VoidCallback
{
    void onEvent();
    
    final class NoOpVoidCallback implements VoidCallback
    {
        @Override
        public final void onEvent() {
        }
    }
}
