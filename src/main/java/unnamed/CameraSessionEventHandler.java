/*
 * ListenerGroup event that casts its argument to CameraSession2 and calls one of two session
 * callbacks, chosen by kind.
 */
package unnamed;

public final class CameraSessionEventHandler implements ListenerGroup.Event {

    public final int kind;

    public final CameraSession2.Listener target;
    public final boolean flag;

    @Override
    public final void invoke(Object v) {
        // Kind 0 calls onFlagEvent and any other value calls onFlagChanged; if v is not a
        // CameraSession2, either cast throws ClassCastException.
        switch (this.kind) {
            case 0:{
                final CameraSession2 session = (CameraSession2)v;
                session.onFlagEvent();
                return;
            }

            default: {
                final CameraSession2 session = (CameraSession2)v;
                session.onFlagChanged();
            }
        }
    }
    public CameraSessionEventHandler(final CameraSession2.Listener target, final boolean flag, final int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }
}
