package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;

/**
 * The main screen's receiver for the reader services' state and for background picture changes.
 * A reader service sends "close" = 1 when it stops reading: the speech button goes away and the
 * reading session is reset. "BACKGROUND_IMAGE_CHANGE" reloads the background of root_main.
 */
public final class ServiceStateReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final ImageButton speechButton;

    public ServiceStateReceiver(MainActivity activity, ImageButton speechButton) {
        this.activity = activity;
        this.speechButton = speechButton;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("BACKGROUND_IMAGE_CHANGE".equals(intent.getAction())) {
            UiHelper.setBackgroundImage(activity.findViewById(R.id.root_main));
        } else if (intent.getIntExtra("close", 0) == 1) {
            speechButton.setVisibility(View.GONE);
            GlobalState.sessionStore.reset();
        }
    }
}
