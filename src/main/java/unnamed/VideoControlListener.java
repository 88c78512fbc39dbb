/*
 * Pairs with VideoClickListener on the same VideoPlayFragment and dispatches on id. 0 flips
 * repeat, swaps its icon and refreshes the controls. 1 stops playback and removes the player
 * fragment to show the folder list again. Any other id steps back one video, changing currentIndex
 * and calling startPlayback, and wraps only when repeat is on.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;

/**
 * Box video player: 0 repeat on or off, 1 exit back to the folder list, 2 previous video.
 */
public final class VideoControlListener implements View.OnClickListener {
    public final VideoPlayFragment fragment;
    public final int id;

    public VideoControlListener(VideoPlayFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 0:
                fragment.loop = !fragment.loop;
                fragment.binding.recycleText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(view.getContext(), fragment.loop ? R.drawable.audio_recycle_focus : R.drawable.audio_recycle), null, null);
                // refreshControls runs after loop is flipped, so it sees the new value.
                VideoPlayFragment.refreshControls(fragment);
                break;
            case 1: {
                if (fragment.player != null) {
                    fragment.player.stop(true);
                }
                // requireActivity throws if the fragment has no activity, so this case needs the
                // fragment attached.
                Activity activity = fragment.requireActivity();
                FragmentManager fm = fragment.getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(fragment);
                // The folder list is shown only if it is found under the tag folder_data_list; if
                // it is missing, the player is still removed.
                Fragment list = fm.findFragmentByTag("folder_data_list");
                if (list != null) {
                    transaction.show(list);
                }
                transaction.commit();
                // After the transaction, the activity's own layout is restored: canhide_layout
                // hidden, main_bar shown, fullscreen off.
                activity.findViewById(R.id.canhide_layout).setVisibility(View.GONE);
                activity.findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
                UiHelper.setFullscreen(activity, false);
                break;
            }
            default: {
                int size = fragment.videoList.size();
                if (size <= 1) {
                    return;
                }
                // Example with 3 videos at index 0: previous is -1, so it becomes 2 with loop on;
                // otherwise the click does nothing.
                int previous = fragment.currentIndex - 1;
                // Before the first video wraps to the last only with repeat on.
                if (previous < 0) {
                    if (!fragment.loop) {
                        return;
                    }
                    previous = size - 1;
                }
                fragment.currentIndex = previous;
                fragment.startPlayback();
                break;
            }
        }
    }
}
