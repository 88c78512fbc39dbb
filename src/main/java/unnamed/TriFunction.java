package unnamed;

/**
 * The three-argument form of kotlin.Function, returning R.
 */
public interface TriFunction<P1, P2, P3, R> extends kotlin.Function<R> {

    /**
     * Invokes the function with the specified arguments.
     * @param p1 first argument.
     * @param p2 second argument.
     * @param p3 third argument.
     */
    public R invoke(P1 p1, P2 p2, P3 p3);

}
