/*
 * Connects a seek bar to a player. The player pauses while the user drags, then seeks to the
 * chosen share of the duration and resumes.
 */
package unnamed;

import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public SimpleExoPlayer player;

    public SeekBarListener(SimpleExoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is a percentage of the total duration
        this.player.seekTo((this.player.getDuration() * ((long) seekBar.getProgress())) / 100);
        this.player.setPlayWhenReady(true);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses for the whole drag, and onStopTrackingTouch resumes it.
        this.player.setPlayWhenReady(false);
    }
}
