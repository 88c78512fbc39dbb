package unnamed;

import android.widget.SeekBar;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.view.TipSeekBar;

public final class ProgressTipListener implements SeekBar.OnSeekBarChangeListener {
    public ProgressTipListener(TXTReaderActivity activity) {
        this.activity = activity;
    }

    // Maps the progress onto the auto page interval, 6 to 60 seconds
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
                                        boolean fromUser) {
        ((TipSeekBar) seekBar).setTip(String.valueOf(6 + progress * 54 / seekBar.getMax()));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Integer division truncates: with a maximum of 100, progress 50 gives 6 + 2700 / 100 =
        // 33. The interval changes only on release; dragging only updates the tip.
        activity.config
                .setAutoSeconds(6 + seekBar.getProgress() * 54 / seekBar.getMax());

    }

    public final TXTReaderActivity activity;

}
