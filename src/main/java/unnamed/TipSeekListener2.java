/*
 * Works like TipSeekListener, but for minutes: the tip follows the drag and shows the no-limit
 * label at 0. The value is written once, when the touch ends.
 */
package unnamed;

import android.widget.SeekBar;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.view.TipSeekBar;

/** Minutes after which auto reading stops (0 = no limit), TXTReaderActivity speedSeek. */
public final class TipSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    public final TXTReaderActivity activity;

    public TipSeekListener2(TXTReaderActivity activity) {
        this.activity = activity;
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
        // Writes the same autoStopMinutes field as TimerBarListener, so whichever bar was released
        // last sets the limit.
        GlobalState.sessionStore.autoStopMinutes = seekBar.getProgress();
    }
}
