package unnamed;

import android.widget.SeekBar;

import com.melrovik.privatebox.view.TipSeekBar;

/** Speech rate of TxtReaderFragment in hundredths (150 = 1.5). */
public final class SpeedBarListener implements SeekBar.OnSeekBarChangeListener {
    public final TxtReaderFragment fragment;

    public SpeedBarListener(TxtReaderFragment fragment) {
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
        fragment.readerConfig.setSpeechRate(seekBar.getProgress());
        if (fragment.tts != null) {
            fragment.tts.setSpeechRate(seekBar.getProgress() / 100f);
        }
    }
}
