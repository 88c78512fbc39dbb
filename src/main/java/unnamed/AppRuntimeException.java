/*
 * Unchecked exception that carries only a message; being final, it cannot be subclassed.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {
	public AppRuntimeException(String msg) {
		super(msg);
	}
}
