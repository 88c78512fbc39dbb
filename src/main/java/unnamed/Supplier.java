/*
 * Produces a value of type T on each get call; callers may ignore the result.
 */
package unnamed;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

public interface Supplier<T> {

  @CanIgnoreReturnValue
  T get();
}
