package unnamed;

import android.os.Handler;
import android.widget.SeekBar;

import com.melrovik.privatebox.view.AudioView;

/**
 * The music players' progress bar: dragging pauses playback, the progress updates (214) and the
 * animation; releasing seeks to that percentage of the track and plays on.
 */
public class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPlayer player;
    public final AudioView audioView;
    public final Handler handler;

    public PlayerSeekListener(VideoPlayer player, AudioView audioView, Handler handler) {
        this.player = player;
        this.audioView = audioView;
        this.handler = handler;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeMessages(214);
        player.setPlayWhenReady(false);
        audioView.clearAnimation();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        player.seekTo(player.getDuration() * seekBar.getProgress() / 100);
        player.setPlayWhenReady(true);
        handler.sendEmptyMessage(214);
    }
}
