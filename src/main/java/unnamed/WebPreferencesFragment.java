package unnamed;

import android.os.Bundle;

public class WebPreferencesFragment extends androidx.preference.b {
    @Override
    public final void E(Bundle bundle) {
        super.E(bundle);
    }

    @Override
    public final void j0() {
        i0(com.melrovik.privatebox.R.xml.web_preferences);
    }
}
