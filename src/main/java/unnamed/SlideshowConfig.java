package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The image slideshow's delay in seconds (6 to 60), kept in the app's preferences.
 */
public final class SlideshowConfig {
    public static final String KEY = "image_slideshow_delay";
    public final SharedPreferences preferences;
    public int delaySeconds;

    public SlideshowConfig(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        delaySeconds = preferences.getInt(KEY, 6);
    }

    public final void setDelay(int seconds) {
        delaySeconds = seconds;
        preferences.edit().putInt(KEY, seconds).apply();
    }
}
