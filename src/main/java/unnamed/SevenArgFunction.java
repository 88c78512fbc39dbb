/*
 * Kotlin function marker for seven typed arguments and a result; it declares no method.
 */
package unnamed;

public interface SevenArgFunction<A1, A2, A3, A4, A5, A6, A7, R> extends kotlin.Function<R> {}
