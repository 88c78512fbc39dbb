/*
 * Adapts a bound SuspendCreator into a one-argument function. Invoking it with a Continuation
 * wraps the receiver in a CreateBlock and runs it through MiscUtils.runWithContext with a null
 * first argument, returning that call's result.
 */
package unnamed;

import java.util.Objects;

public final class CreateContinuation extends BoundFunctionReference implements Function1 {
    @Override
    public final Object invoke(Object continuation) {
        Continuation completion = (Continuation) continuation;
        SuspendCreator creator = (SuspendCreator) this.receiver;
        Objects.requireNonNull(creator);
        return MiscUtils.runWithContext(null, new CreateBlock(creator, null), completion);
    }

    public CreateContinuation(SuspendCreator<Object, Object> creator) {
        // Arguments are the arity 1, the bound receiver, its owner class, the member name and its
        // JVM signature.
        super(1, creator, SuspendCreator.class, "create", "create(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;");
    }
}
