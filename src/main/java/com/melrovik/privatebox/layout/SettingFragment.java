package com.melrovik.privatebox.layout;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;

import com.melrovik.privatebox.R;

import unnamed.CallbackAdapter;
import unnamed.ListenerAdapter;
import unnamed.PreferenceClickListener;
import unnamed.SettingsStore;
import unnamed.StringConcat;
import unnamed.ThumbnailPrefListener;
import unnamed.UiHelper;

/**
 * Handlers are attached only to preferences whose keys exist in setting_preferences; a missing key
 * is skipped.
 */
public class SettingFragment extends androidx.preference.b {

	public static final int NONE = 0;

	@Override
	public final void E(Bundle bundle) {
		super.E(bundle);
	}

	@Override
	public final void j0() {
		this.i0(R.xml.setting_preferences);

		String bgPicturePath;

		Preference preference = d(this.x(R.string.background_picture_files));
		if (preference != null) {
			bgPicturePath = SettingsStore.Preferences.getBackgroundPicturePath();
			// The summary shows the stored background path, or a default label when none is
			// stored.
			preference.B(TextUtils.isEmpty(bgPicturePath) ? "默认背景" : StringConcat.concat("背景图片路径:\n", bgPicturePath));
			preference.l = new CallbackAdapter(this, 14);
		}

		preference = d(this.x(R.string.volume_items));
		if (preference != null) {
			preference.k = new PreferenceClickListener(this, 0);
		}

		preference = d(this.x(R.string.camera_save_to_path));
		if (preference != null) {
			preference.k = new ListenerAdapter(this, preference, 5);
		}

		preference = d(this.x(R.string.main_items_count));
		if (preference != null) {
			preference.k = new PreferenceClickListener(this, 1);
		}

		preference = d(this.x(R.string.show_thumbnails));
		// The title reflects the thumbnail setting at the time the screen is built. All instances
		// share one listener.
		if (SettingsStore.Preferences.isShowThumbnails()) {
			if (preference != null) {
				preference.C("显示缩略图");
			}
		} else if (preference != null) {
			preference.C("不显示缩略图");
		}

		if (preference != null) {
			preference.k = ThumbnailPrefListener.INSTANCE;
		}

		UiHelper.setMainTitle(this.Y(), "设置");
	}

	@Override
	public final void I() {
		this.I = true;
	}
}
