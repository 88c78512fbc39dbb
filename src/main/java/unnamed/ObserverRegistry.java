/*
 * Coroutine context element that adapts and dispatches subscribers; Holder.INSTANCE is a context
 * key typed to it, and DEFAULT_VALUE is 0 via initDefaultValue.
 */
package unnamed;

public interface ObserverRegistry extends CoroutineContext.ContextElementType {

    final class Holder implements CoroutineContext.ContextKey<ObserverRegistry> {
        public static final Holder
                INSTANCE = new Holder();
    }


    static int initDefaultValue() {
        return 0;
    }

    <T> Subscriber<T> adapt(Subscriber<? super T> subscriber);

    void dispatch(Subscriber<?> subscriber);


    public static final int         DEFAULT_VALUE  = initDefaultValue();
}
