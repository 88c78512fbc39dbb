package unnamed;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelStore;

/**
 * The activity type the fragments call into (the FragmentActivity returned by Fragment.requireActivity(),
 * seen by the fragments as HostActivity). All the app's activities extend it through BaseActivity or
 * BaseAppActivity. It adds only the short names the decompiled callers use: o() = getSupportFragmentManager(),
 * g()/getModelStore() = getViewModelStore().
 */
public class HostActivity extends AppCompatActivity {

    public FragmentManager o() {
        return getSupportFragmentManager();
    }

    public ViewModelStore g() {
        return getViewModelStore();
    }

    public ViewModelStore getModelStore() {
        return getViewModelStore();
    }
}
