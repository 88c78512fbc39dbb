package unnamed;

import android.speech.tts.TextToSpeech;
import android.widget.SeekBar;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.view.TipSeekBar;

/**
 * Speech rate bar of TXTReaderActivity or ReaderFragment, in hundredths (150 = 1.5). The tip
 * follows the bar; on release the rate is saved and given to the running engine.
 */
public final class SpeechRateListener implements SeekBar.OnSeekBarChangeListener {
    public final TXTReaderActivity activity;
    public final ReaderFragment fragment;

    public SpeechRateListener(TXTReaderActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public SpeechRateListener(ReaderFragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TipSeekBar) seekBar).setTip(progress == 0 ? "0.0" : String.valueOf(progress / 100f));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        ReaderConfig config = activity != null ? activity.config : fragment.readerSettings;
        TextToSpeech tts = activity != null ? activity.textToSpeech : fragment.tts;
        config.setSpeechRate(progress);
        if (tts != null) {
            tts.setSpeechRate(progress / 100f);
        }
    }
}
