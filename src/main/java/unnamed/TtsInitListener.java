package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * Does nothing on init: TtsUtils only builds a probe engine to read the default engine name.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public static final TtsInitListener INSTANCE = new TtsInitListener();

    @Override
    public final void onInit(int status) {
    }
}
