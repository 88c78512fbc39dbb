/*
 * While the auto-reading limit bar is dragged, its tip shows the current value; the value is
 * stored in the shared session store only when the touch ends.
 */
package unnamed;

import android.widget.SeekBar;

import com.melrovik.privatebox.view.TipSeekBar;

/** Number of sections auto reading goes on for (0 = no limit), ReaderFragment columnBar. */
public final class ColumnListener implements SeekBar.OnSeekBarChangeListener {
    public final ReaderFragment fragment;

    public ColumnListener(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TipSeekBar) seekBar).setTip(progress == 0 ? "不限" : String.valueOf(progress));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Only the final position is saved, so values passed during a drag never reach the session
        // store's limit, and 0 is stored unchanged.
        GlobalState.sessionStore.limit = seekBar.getProgress();
    }
}
