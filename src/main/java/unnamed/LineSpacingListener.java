/*
 * Turns the bar position into seconds with integer arithmetic; during a drag only the tip label
 * changes, and the reader setting is written once, when the finger lifts.
 */
package unnamed;

import android.widget.SeekBar;

import com.melrovik.privatebox.view.TipSeekBar;

/** Auto page interval of ReaderFragment (intervalBar): the bar maps onto 6..60 seconds. */
public final class LineSpacingListener implements SeekBar.OnSeekBarChangeListener {
    public final ReaderFragment fragment;

    public LineSpacingListener(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TipSeekBar) seekBar).setTip(String.valueOf(6 + progress * 54 / seekBar.getMax()));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Multiplying before dividing keeps the step exact: progress 50 of max 100 gives 6 + 2700
        // / 100 = 33 seconds.
        fragment.readerSettings.setAutoSeconds(6 + seekBar.getProgress() * 54 / seekBar.getMax());
    }
}
