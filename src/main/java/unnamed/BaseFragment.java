package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments; it adds nothing to androidx.fragment.app.Fragment.
 */
public class BaseFragment extends Fragment {
}
