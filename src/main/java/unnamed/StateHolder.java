/*
 * An interface that reports whether the holder is ready and returns its current PageState.
 */
package unnamed;

public interface StateHolder {
    boolean isReady();

    PageState getState();
}
