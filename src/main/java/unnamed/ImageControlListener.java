/*
 * Button 0 just asks the activity for the next image. Any other id treats the clicked view as a
 * ReadStateView and flips its state, which serves as the slideshow on/off switch.
 */
package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.view.ReadStateView;

/**
 * Image viewer buttons: 0 shows the next image, 1 starts or stops the slideshow, which steps on
 * after the configured delay.
 */
public final class ImageControlListener implements View.OnClickListener {
    public final ImageShowActivity activity;
    public final int id;

    public ImageControlListener(ImageShowActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        if (id == 0) {
            activity.showNextImage();
            return;
        }
        ReadStateView stateView = (ReadStateView) view;
        stateView.setReadState(!stateView.readState);
        // Without a handler, only the button's look changes.
        if (activity.slideshowHandler == null) {
            return;
        }
        // Any pending step is dropped first, so toggling never leaves two timers running. When on,
        // the next step is scheduled after the delay, e.g. 3 s gives 3000 ms.
        activity.slideshowHandler.removeMessages(1);
        if (stateView.readState) {
            activity.slideshowHandler.sendEmptyMessageDelayed(1, activity.delayConfig.delaySeconds * 1000L);
        }
    }
}
