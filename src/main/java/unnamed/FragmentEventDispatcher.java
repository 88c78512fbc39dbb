/*
 * Calls one of four methods on the object passed to c, chosen by kind: 0, 1 and 2 each pick their
 * own method, and any other value picks the fourth. The argument must be a CameraSession2 or the
 * cast throws. owner is stored but never read here.
 */
package unnamed;

public final class FragmentEventDispatcher implements nb0.a {
    public final int kind;
    public final CameraSession2.Listener owner;

    public FragmentEventDispatcher(CameraSession2.Listener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void c(Object listener) {
        switch (kind) {
            case 0:
                ((CameraSession2) listener).j0();
                return;
            case 1:
                ((CameraSession2) listener).V();
                return;
            case 2:
                ((CameraSession2) listener).W();
                return;
            default:
                ((CameraSession2) listener).d0();
                return;
        }
    }
}
