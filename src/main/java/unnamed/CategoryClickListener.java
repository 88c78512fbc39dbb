/*
 * Turns a tap on an overview link into a screen start: the activity and kind are fixed at
 * construction, and onClick maps the kind to a screen class and hands an explicit intent to
 * ActivityLauncher.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.VideoPlayActivity;

/**
 * Links of the overview screen: kind 0 opens the camera, 1 the video player, 2 the image viewer.
 */
public final class CategoryClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public CategoryClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 or 1 falls through to the image viewer, so kind 2 and, say, kind 5
        // open the same screen.
        Class<?> screen = kind == 0 ? CameraActivity.class : kind == 1 ? VideoPlayActivity.class : ImageShowActivity.class;
        ActivityLauncher.start(activity, new Intent(activity, screen));
    }
}
