package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * TxtReaderFragment. Kind 0: the settings button shows or hides the settings panel. Kind 1: the
 * speech switch; on saves the choice and starts an engine if there is none, off stops and
 * releases the engine (compare ReaderToggleListener 0 of TXTReaderActivity).
 */
public final class SpeechToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final TxtReaderFragment fragment;
    public final int kind;

    public SpeechToggleListener(TxtReaderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        TxtReaderFragment f = fragment;
        if (kind == 0) {
            f.settingsView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            return;
        }
        f.readerConfig.setSpeechEnabled(f.isSpeechEnabled());
        f.readerSurface.setSpeech(f.readerConfig.speechEnabled);
        if (f.isSpeechEnabled()) {
            if (f.readerSurface.getTts() == null) {
                String engine = TtsUtils.getDefaultTtsEngine(button.getContext());
                if (engine != null) {
                    f.tts = TtsUtils.createTextToSpeech(f.readerSurface.getContext(), f.new TtsInitListener(), engine);
                }
            }
            return;
        }
        if (f.tts != null) {
            f.tts.stop();
            f.tts.shutdown();
            f.tts = null;
            f.readerSurface.setTTS(null);
        }
        // auto reading goes on by timer once speech no longer turns the pages
        if (f.handler != null && f.autoButton.isChecked()) {
            f.handler.sendEmptyMessageDelayed(1001, f.readerConfig.autoSeconds * 1000L);
        }
    }
}
