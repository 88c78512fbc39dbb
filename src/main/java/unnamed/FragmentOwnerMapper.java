package unnamed;

import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.fragment.app.Fragment;

public final class FragmentOwnerMapper implements ValueMapper<Void, Object> {

    public final Fragment fragment;

    public FragmentOwnerMapper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uses the host's activity-result registry when the host is an ActivityResultRegistryOwner,
     * otherwise the registry of fragment.requireActivity(). The argument is ignored.
     */
    @Override
    public final Object apply(Void arg) {
        Object host = fragment.getHost();
        if (host instanceof ActivityResultRegistryOwner) {
            return ((ActivityResultRegistryOwner) host).getActivityResultRegistry();
        } else {
            return fragment.requireActivity().getActivityResultRegistry();
        }
    }
}
