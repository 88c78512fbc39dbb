package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.VideoPlayActivity;

import java.util.List;

/**
 * Video player buttons: 0 a tap on the video shows or hides the controls, 1 next file of the list,
 * 2 exit, 3 previous file of the list.
 */
public final class ControlClickListener implements View.OnClickListener {
    public final VideoPlayActivity activity;
    public final int id;

    public ControlClickListener(VideoPlayActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        switch (id) {
            case 0:
                if (activity.controlView.getVisibility() == View.VISIBLE) {
                    activity.controlView.setVisibility(View.GONE);
                    activity.controlsVisible = false;
                    UiHelper.setFullscreen(activity, true);
                } else {
                    activity.controlView.setVisibility(View.VISIBLE);
                    activity.controlsVisible = true;
                    activity.hideTickCount = 0;
                    UiHelper.setFullscreen(activity, false);
                }
                break;
            case 2:
                activity.finish();
                break;
            default:
                List<String> list = activity.viewModel.fileData.getValue();
                // With no list or a single file there is nothing to step to.
                if (list == null || list.size() <= 1) {
                    return;
                }
                int index = list.indexOf(activity.videoPath) + (id == 1 ? 1 : -1);
                if (index < 0) {
                    index = list.size() - 1;
                } else if (index >= list.size()) {
                    index = 0;
                }
                activity.videoPath = list.get(index);
                activity.loadVideo();
                break;
        }
    }
}
