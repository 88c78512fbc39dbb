package unnamed;

import androidx.preference.Preference;

/**
 * The show_thumbnails switch: its title follows the value and the lists use it at once.
 */
public final class ThumbnailPrefListener implements Preference.OnPreferenceChangeListener {
    public static final ThumbnailPrefListener INSTANCE = new ThumbnailPrefListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean show = (Boolean) newValue;
        preference.setTitle(show ? "显示缩略图" : "不显示缩略图");
        GlobalState.showThumbnails = show;
        return true;
    }
}
