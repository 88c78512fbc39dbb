/*
 * Abstract base that implements TaskScope and declares nothing of its own.
 */
package unnamed;

public abstract class AbstractMarker implements TaskScope {}
