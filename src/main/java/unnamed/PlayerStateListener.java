/*
 * Resizes the player view whenever the video size changes, so the video fills the screen width or
 * height with no distortion.
 */
package unnamed;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Fits the video surface into the screen, keeping the video's aspect ratio.
 */
public final class PlayerStateListener implements Player.Listener {
    public final VideoPlayFragment fragment;

    public PlayerStateListener(VideoPlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (fragment.binding == null || videoSize.width == 0 || videoSize.height == 0) {
            return;
        }
        // Example: a 1920x1080 video with square pixels gives 1.78; on a 2340x1080 screen, width
        // 2340 gives height 1316, which is too tall. So the height is capped at 1080 and the width
        // becomes 1920.
        float ratio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
        int width = fragment.screenWidth;
        int height = (int) (width / ratio);
        if (height > fragment.screenHeight) {
            height = fragment.screenHeight;
            width = (int) (height * ratio);
        }
        ViewGroup.LayoutParams params = fragment.binding.playerView.getLayoutParams();
        params.width = width;
        params.height = height;
        fragment.binding.playerView.setLayoutParams(params);
    }
}
