package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.SettingFragment;
import com.melrovik.privatebox.tools.CTools;

/**
 * The picture chosen in the background list opened from the settings: it becomes the stored
 * background_picture_files, the settings entry shows it, and the screens are told to reload their
 * background (the same broadcast as the list's "default" button).
 */
public final class SettingFragmentCallback implements ResultListener {
    public final SettingFragment fragment;

    public SettingFragmentCallback(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(FileItem item) {
        String key = fragment.getString(R.string.background_picture_files);
        SettingsStore.INSTANCE.prefs.edit().putString(key, item.path).apply();
        Preference preference = fragment.findPreference(key);
        if (preference != null) {
            preference.setSummary(StringConcat.concat("背景图片路径:\n", item.path));
        }
        Intent intent = new Intent();
        intent.setPackage(CTools.getPacketName());
        intent.setAction("BACKGROUND_IMAGE_CHANGE");
        intent.putExtra("BACKGROUND_IMAGE_CHANGE", 1);
        fragment.requireContext().sendBroadcast(intent);
    }
}
