/*
 * Builds the settings screen from setting_preferences and attaches a listener to each preference
 * it finds. Each key is looked up with findPreference and checked for null, so a key missing from
 * the XML is simply skipped. The background-picture summary and the thumbnail title show the
 * stored values from SettingsStore at the moment the screen is built. The activity title is set
 * last.
 */
package com.melrovik.privatebox.layout;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.melrovik.privatebox.R;

import unnamed.CallbackAdapter;
import unnamed.ListenerAdapter;
import unnamed.PreferenceClickListener;
import unnamed.SettingsStore;
import unnamed.StringConcat;
import unnamed.ThumbnailPrefListener;
import unnamed.UiHelper;

public class SettingFragment extends PreferenceFragmentCompat {

	public static final int NONE = 0;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The preferences have to be inflated first, because every findPreference call below
		// depends on it.
		this.addPreferencesFromResource(R.xml.setting_preferences);

		String bgPicturePath;

		Preference preference = findPreference(this.getString(R.string.background_picture_files));
		if (preference != null) {
			bgPicturePath = SettingsStore.INSTANCE.getBackgroundPicturePath();
			// With no stored path, the summary shows fixed default text. Otherwise it shows the
			// stored path on a second line.
			preference.setSummary(TextUtils.isEmpty(bgPicturePath) ? "默认背景" : StringConcat.concat("背景图片路径:\n", bgPicturePath));
			preference.setOnPreferenceClickListener(new CallbackAdapter(this, 14));
		}

		preference = findPreference(this.getString(R.string.volume_items));
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new PreferenceClickListener(this, 0));
		}

		preference = findPreference(this.getString(R.string.camera_save_to_path));
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new ListenerAdapter(this, preference, 5));
		}

		preference = findPreference(this.getString(R.string.main_items_count));
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new PreferenceClickListener(this, 1));
		}

		preference = findPreference(this.getString(R.string.show_thumbnails));
		// The title reflects the thumbnail setting when the screen opens. The shared
		// ThumbnailPrefListener is attached whichever title is chosen.
		if (SettingsStore.INSTANCE.isShowThumbnails()) {
			if (preference != null) {
				preference.setTitle("显示缩略图");
			}
		} else if (preference != null) {
			preference.setTitle("不显示缩略图");
		}

		if (preference != null) {
			preference.setOnPreferenceChangeListener(ThumbnailPrefListener.INSTANCE);
		}

		UiHelper.setMainTitle(this.requireActivity(), "设置");
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}
}
