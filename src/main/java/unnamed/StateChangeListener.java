package unnamed;

import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;
import com.melrovik.privatebox.activity.VideoPlayActivity;

/**
 * Fits the video surface into the screen, keeping the video's aspect ratio.
 */
public final class StateChangeListener implements Player.Listener {
    public final VideoPlayActivity activity;

    public StateChangeListener(VideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (activity.playerView == null || videoSize.width == 0 || videoSize.height == 0) {
            return;
        }
        float ratio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height;
        int width = activity.screenWidth;
        int height = (int) (width / ratio);
        if (height > activity.screenHeight) {
            height = activity.screenHeight;
            width = (int) (height * ratio);
        }
        ViewGroup.LayoutParams params = activity.playerView.getLayoutParams();
        params.width = width;
        params.height = height;
        activity.playerView.setLayoutParams(params);
    }
}
