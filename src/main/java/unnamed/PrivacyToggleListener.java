/*
 * One shared, stateless listener that stores each checked change of a toggle as the
 * privacy-accepted setting in SettingsStore.
 */
package unnamed;

import android.widget.CompoundButton;

public final class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public static final PrivacyToggleListener INSTANCE = new PrivacyToggleListener();
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SettingsStore.INSTANCE.setPrivacyAccepted(isChecked);
    }
}
