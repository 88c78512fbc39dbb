package unnamed;

import androidx.preference.Preference;

import com.melrovik.privatebox.layout.SettingFragment;

/**
 * Settings changes (the values are list entries, stored as text). Kind 0 (volume_items) sets the
 * music volume level at once; kind 1 (main_items_count) is the column count of the folder grids.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceChangeListener {
    public final SettingFragment fragment;
    public final int kind;

    public PreferenceClickListener(SettingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int value = Integer.parseInt(String.valueOf(newValue));
        if (kind == 0) {
            MiscUtils.setVolumeLevel(fragment.requireContext(), value);
        } else {
            GlobalState.columnCount = value;
        }
        return true;
    }
}
