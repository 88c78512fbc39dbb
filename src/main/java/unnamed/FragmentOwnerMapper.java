package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentOwnerMapper implements ValueMapper<Void, Object> {

    public final Fragment fragment;

    public FragmentOwnerMapper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uses the host's registry when the host is a RegistryOwner, otherwise the value reached
     * through fragment.Y(). The argument is ignored.
     */
    @Override
    public final Object apply(Void arg) {
        FragmentHost host = fragment.y;
        if (host instanceof RegistryOwner) {
            return ((RegistryOwner) host).getRegistry();
        } else {
            return fragment.Y().o;
        }
    }
}
