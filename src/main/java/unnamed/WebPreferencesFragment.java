/*
 * Shows a preference screen loaded from the web_preferences XML resource. rootKey is ignored, so
 * the whole resource is added.
 */
package unnamed;

import android.os.Bundle;

public class WebPreferencesFragment extends androidx.preference.PreferenceFragmentCompat {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(com.melrovik.privatebox.R.xml.web_preferences);
    }
}
