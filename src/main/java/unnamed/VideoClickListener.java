/*
 * One listener serves three VideoPlayFragment controls, chosen by id: 0 toggles the controls
 * overlay together with fullscreen, 1 flips auto play of the next video and swaps its icon, and
 * any other id steps to the next video. Every case writes straight into the fragment's public
 * fields. The step case calls startPlayback after moving currentIndex.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.melrovik.privatebox.R;

/**
 * Box video player: 0 a tap on the video shows or hides the controls, 1 auto play of the next
 * video on or off, 2 next video.
 */
public final class VideoClickListener implements View.OnClickListener {
    public final VideoPlayFragment fragment;
    public final int id;

    public VideoClickListener(VideoPlayFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 0:
                if (fragment.binding.controlsLayout.getVisibility() == View.VISIBLE) {
                    fragment.binding.controlsLayout.setVisibility(View.GONE);
                    fragment.controlsVisible = false;
                    UiHelper.setFullscreen(fragment.requireActivity(), true);
                } else {
                    fragment.binding.controlsLayout.setVisibility(View.VISIBLE);
                    fragment.controlsVisible = true;
                    // hideCounter restarts from 0 each time the controls are shown.
                    fragment.hideCounter = 0;
                    UiHelper.setFullscreen(fragment.requireActivity(), false);
                }
                break;
            case 1:
                fragment.autoPlayNext = !fragment.autoPlayNext;
                // The icon follows the new value: the focus drawable means auto play is on.
                fragment.binding.autoText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(view.getContext(), fragment.autoPlayNext ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
                break;
            default:
                int size = fragment.videoList.size();
                // With zero or one video there is nothing to step to.
                if (size <= 1) {
                    return;
                }
                // Example with 3 videos at index 2: next is 3, past the last index 2, so it
                // becomes 0 with loop on; otherwise the click is ignored.
                int next = fragment.currentIndex + 1;
                // Past the last video wraps to the first only with repeat on.
                if (next > size - 1) {
                    if (!fragment.loop) {
                        return;
                    }
                    next = 0;
                }
                fragment.currentIndex = next;
                fragment.startPlayback();
                break;
        }
    }
}
