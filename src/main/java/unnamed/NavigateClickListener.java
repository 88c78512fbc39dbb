package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;

/**
 * Links of the overview screen: kind 0 opens the device file explorer, kind 1 the music player.
 */
public final class NavigateClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public NavigateClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        Class<?> screen = kind == 0 ? FileExplorerActivity.class : AudioPlayActivity.class;
        ActivityLauncher.start(activity, new Intent(activity, screen));
    }
}
