/*
 * Handles the player buttons for either host, chosen by the constructor that ran: exactly one of
 * activity and fragment is set, and onClick checks activity first. The track index lives in the
 * shared GlobalState.audioState counters, so both hosts move the same index. After a successful
 * step the play position is reset to 0 before the track loads. stepNext and the previous-track
 * branch both move the index and undo the move when it leaves the list with repeat off, so the
 * index stays within range.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AudioPlayActivity;

import java.util.List;

/**
 * Music player buttons. On AudioPlayActivity: 0 the sleep-timer panel, 1 next track. On
 * AudioPlayFragment: 0 the sleep-timer panel, 1 next track, 2 auto play, 3 exit, 4 previous track.
 */
public final class AudioControlClickListener implements View.OnClickListener {
    public final AudioPlayActivity activity;
    public final AudioPlayFragment fragment;
    public final int id;

    public AudioControlClickListener(AudioPlayActivity activity, int id) {
        this.activity = activity;
        this.fragment = null;
        this.id = id;
    }

    public AudioControlClickListener(AudioPlayFragment fragment, int id) {
        this.activity = null;
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        // Read once per click; every branch below works on this shared object.
        SyncCounters counters = GlobalState.audioState;
        if (activity != null) {
            if (id == 0) {
                // The timer button toggles the panel. A visible panel is closed through the host's
                // reset. Otherwise the panel is shown and the timer view gets a translucent white
                // background (alpha 0x33).
                if (activity.timerSettingView.getVisibility() == View.VISIBLE) {
                    activity.resetTimerView();
                } else {
                    activity.timerSettingView.setVisibility(View.VISIBLE);
                    activity.timerView.setBackgroundColor(0x33ffffff);
                }
                return;
            }
            // On the activity, any id other than 0 means next track. The list comes from the view
            // model and stays null until the background scan posts it.
            List<String> list = activity.viewModel.fileList.getValue();
            if (list == null || !stepNext(list.size())) {
                return;
            }
            // stepNext has already moved the index, so this reads the new track.
            activity.audioPath = list.get(counters.getTrackIndex());
            counters.positionMs = 0;
            activity.loadAudio();
            return;
        }
        switch (id) {
            case 0:
                if (fragment.timerSettingView.getVisibility() == View.VISIBLE) {
                    fragment.hideTimerView();
                } else {
                    fragment.timerSettingView.setVisibility(View.VISIBLE);
                    fragment.timerView.setBackgroundColor(0x33ffffff);
                }
                return;
            case 1:
                if (stepNext(fragment.playlist.size())) {
                    counters.positionMs = 0;
                    fragment.loadCurrentTrack();
                }
                return;
            case 2:
                // Flips auto play and swaps the button's top drawable to match; invalidate forces
                // a redraw.
                counters.autoPlay = !counters.autoPlay;
                fragment.autoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(fragment.autoButton.getContext(), counters.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
                fragment.autoButton.invalidate();
                return;
            case 3: {
                // Stops the music and closes the panel, back to the folder list.
                if (fragment.playerManager != null) {
                    // The player is stopped before the shared counters are reset. The panel is
                    // then removed, and the folder list fragment, if present, is shown again in
                    // the same transaction.
                    fragment.playerManager.stop(true);
                }
                counters.reset();
                Activity host = fragment.requireActivity();
                FragmentManager fm = fragment.getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragment);
                Fragment list = fm.findFragmentByTag("folder_data_list");
                if (list != null) {
                    transaction.show(list);
                }
                transaction.commit();
                // The host's player views are hidden and the more button is restored. more_btn may
                // be absent from the layout, hence the null check.
                host.findViewById(R.id.canhide_layout).setVisibility(View.GONE);
                host.findViewById(R.id.audio_btn).setVisibility(View.GONE);
                View more = host.findViewById(R.id.more_btn);
                if (more != null) {
                    more.setVisibility(View.VISIBLE);
                }
                UiHelper.setMainBarBackground(host, R.drawable.side_nav_bar);
                return;
            }
            default: {
                int size = fragment.playlist.size();
                // With 0 or 1 tracks there is no previous track.
                if (size <= 1) {
                    return;
                }
                // Example: with 5 tracks at index 0 the step gives -1. With repeat on the index
                // becomes 4; with repeat off it goes back to 0 and nothing loads.
                counters.decrementTrackIndex();
                // Below the first track wraps to the last only with repeat on.
                if (counters.getTrackIndex() < 0) {
                    if (counters.loop) {
                        counters.setTrackIndex(size - 1);
                    } else {
                        counters.incrementTrackIndex();
                        return;
                    }
                }
                counters.positionMs = 0;
                fragment.loadCurrentTrack();
            }
        }
    }

    /**
     * Moves the track index one track on; past the last it wraps to 0 only with repeat on.
     * Returns false when there is nothing to play next.
     */
    private static boolean stepNext(int size) {
        SyncCounters counters = GlobalState.audioState;
        // Example with 3 tracks: index 2 steps to 3, which is past the last index 2. With repeat
        // on the index becomes 0; with repeat off it goes back to 2 and the method returns false.
        if (size <= 1) {
            return false;
        }
        counters.incrementTrackIndex();
        if (counters.getTrackIndex() > size - 1) {
            if (counters.loop) {
                counters.setTrackIndex(0);
            } else {
                counters.decrementTrackIndex();
                return false;
            }
        }
        return true;
    }
}
