/*
 * Implements ResultCallback with an empty body, so it relies on the interface's defaults.
 */
package unnamed;

public final class NoOpCallback implements ResultCallback {
}
