/*
 * Handles the audio player's button clicks, choosing the action from the mode fixed at
 * construction. Mode 0 flips the global autoplay flag and swaps the button icon to match. Mode 1
 * stops playback, resets the shared audio state and closes the activity. Any other mode steps back
 * one track in the activity's file list. All modes work on the shared GlobalState.audioState.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AudioPlayActivity;

import java.util.List;

public final class AudioPlayClickListener implements View.OnClickListener {
    public final int mode;
    public final AudioPlayActivity activity;

    public AudioPlayClickListener(AudioPlayActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AudioPlayActivity audioPlayActivity;
        switch (this.mode) {
            case 0:
                audioPlayActivity = this.activity;
                audioPlayActivity.getClass();
                SyncCounters counters = GlobalState.audioState;
                GlobalState.audioState.autoPlay = counters.autoPlay ? false : true;
                // The icon is chosen from the flag after it has been flipped, so it shows the new
                // setting.
                audioPlayActivity.autoView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(audioPlayActivity.autoView.getContext(), GlobalState.audioState.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
                audioPlayActivity.autoView.invalidate();
                return;
            case 1:
                audioPlayActivity = this.activity;
                audioPlayActivity.player.stop(false);
                GlobalState.audioState.reset();
                audioPlayActivity.finish();
                return;
            default:
                audioPlayActivity = this.activity;
                if (audioPlayActivity.viewModel.fileList.getValue() != null) {
                    List list = audioPlayActivity.viewModel.fileList.getValue();
                    // With one entry or none there is no other track to go to, so the index is
                    // left alone.
                    if (list.size() <= 1) {
                        return;
                    }
                    SyncCounters audioState = GlobalState.audioState;
                    audioState.decrementTrackIndex();
                    // Going below 0 wraps to the last entry when loop is on. Otherwise the decrement
                    // is undone and nothing plays. Example: 3 entries, track index 0 becomes -1, then
                    // 2.
                    if (audioState.getTrackIndex() < 0) {
                        if (audioState.loop) {
                            audioState.setTrackIndex(list.size() - 1);
                        } else {
                            audioState.incrementTrackIndex();
                            return;
                        }
                    }
                    audioPlayActivity.audioPath = (String) list.get(audioState.getTrackIndex());
                    // Clearing the saved position makes the chosen track start from its beginning,
                    // and loadAudio then opens the new audioPath.
                    audioState.positionMs = 0;
                    audioPlayActivity.loadAudio();
                    return;
                }
                return;
        }
    }
}
