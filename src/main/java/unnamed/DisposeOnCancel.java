/*
 * Cancellation callback that disposes the held Disposable whether it is invoked as a function or
 * through onCancel; the cause is ignored on both paths.
 */
package unnamed;

public final class DisposeOnCancel extends CancelCallback {
    public final Disposable disposable;

    @Override
    public final Object invoke(Object cause) {
        this.disposable.dispose();
        // Returns Unit so that the function form yields a value.
        return Unit.INSTANCE;
    }

    public DisposeOnCancel(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringBuilderFactory.newBuilder("DisposeOnCancel[");
        builder.append(this.disposable);
        builder.append(']');
        return builder.toString();
    }

    @Override
    public final void onCancel(Throwable cause) {
        this.disposable.dispose();
    }
}
