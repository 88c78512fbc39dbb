/*
 * Attaches one throwable to another as a suppressed exception, after Intrinsics rejects null for
 * either argument.
 */
package unnamed;

public class SuppressingExceptionHandler extends AbstractExceptionHandler {

  @Override
  public final void addSuppressed(Throwable cause, Throwable exception) {
    Intrinsics.checkNotNullParameter(cause, "cause");
    Intrinsics.checkNotNullParameter(exception, "exception");
    cause.addSuppressed(exception);
  }
}
