package unnamed;

public final class ReleaseLambda extends ArityLambda implements ObserverTransform {
    public final Object value;
    public final ReleasableLock owner;

    // The argument is ignored; invoking always releases the owner with the stored value.
    @Override
    public final Object invoke(Object arg) {
        this.owner.release(this.value);
        return Unit.INSTANCE;
    }

    public ReleaseLambda(ReleasableLock lock) {
        super(1);
        this.value = null;
        this.owner = lock;
    }
}
