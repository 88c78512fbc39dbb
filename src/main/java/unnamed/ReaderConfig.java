/*
 * Loads every reader setting into public fields when built and writes each change back through a
 * setter that updates the field and the preference together. Readers use the fields directly. Only
 * the constructor reads the preferences, so a value changed elsewhere after construction is not
 * seen by this instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import com.melrovik.privatebox.R;

/**
 * Text reader settings, kept in the default SharedPreferences. The speech rate shares the key
 * reader_speech_speed with the read-aloud services (percent, default 90). The auto page interval
 * is 6..60 seconds. The PDF page size is a code: 13/14/15 = A3/A4/A5, 24/25 = B4/B5, 100 = the
 * reader's current page.
 */
public final class ReaderConfig {
    /**
     * The default preferences of the application context, the same store the read-aloud services
     * read the speech rate from.
     */
    private final SharedPreferences prefs;
    /**
     * The speech rate key is a string resource, so the services and this class agree only as long
     * as they use that same resource.
     */
    private final String speechRateKey;

    public int fontSize;
    public int autoSeconds;
    public int txtColor;
    public int groundColor;
    public int titleColor;
    public boolean speechEnabled;
    public int speechRate;
    public int pageSize;
    public boolean simpleMode;

    public ReaderConfig(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        speechRateKey = context.getResources().getString(R.string.reader_speech_speed);
        // Stored as the font size bar's progress, as ReaderSeekListener saves
        // seekBar.getProgress(); default 4.
        fontSize = prefs.getInt("reader_font_size", 4);
        // Read without clamping, so a value stored outside 6..60 by other code is used as is until
        // setAutoSeconds runs.
        autoSeconds = prefs.getInt("reader_auto_seconds", 15);
        txtColor = prefs.getInt("reader_txt_color", Color.BLACK);
        groundColor = prefs.getInt("reader_ground_color", 0xFFE9E2CF);
        titleColor = prefs.getInt("reader_title_color", 0xFF444444);
        speechEnabled = prefs.getBoolean("reader_speech_enabled", false);
        speechRate = prefs.getInt(speechRateKey, 90);
        pageSize = prefs.getInt("reader_pdf_page_size", 100);
        simpleMode = prefs.getBoolean("reader_simple_mode", false);
    }

    /**
     * Each setter changes the field at once; apply writes the preference asynchronously, so the
     * field is the current value even before the write lands.
     */
    public void setFontSize(int size) {
        fontSize = size;
        prefs.edit().putInt("reader_font_size", size).apply();
    }

    /**
     * Clamped before storing: 3 becomes 6, 90 becomes 60, 15 stays 15.
     */
    public void setAutoSeconds(int seconds) {
        autoSeconds = Math.max(6, Math.min(60, seconds));
        prefs.edit().putInt("reader_auto_seconds", autoSeconds).apply();
    }

    public void setTxtColor(int color) {
        txtColor = color;
        prefs.edit().putInt("reader_txt_color", color).apply();
    }

    public void setGroundColor(int color) {
        groundColor = color;
        prefs.edit().putInt("reader_ground_color", color).apply();
    }

    public void setTitleColor(int color) {
        titleColor = color;
        prefs.edit().putInt("reader_title_color", color).apply();
    }

    public void setSpeechEnabled(boolean enabled) {
        speechEnabled = enabled;
        prefs.edit().putBoolean("reader_speech_enabled", enabled).apply();
    }

    /**
     * No range check; the value goes under the shared key the services read.
     */
    public void setSpeechRate(int rate) {
        speechRate = rate;
        prefs.edit().putInt(speechRateKey, rate).apply();
    }

    public void setPageSize(int size) {
        pageSize = size;
        prefs.edit().putInt("reader_pdf_page_size", size).apply();
    }

    public void setSimpleMode(boolean simple) {
        simpleMode = simple;
        prefs.edit().putBoolean("reader_simple_mode", simple).apply();
    }
}
