package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.melrovik.privatebox.activity.MainActivity;

/**
 * The "exit" button of the main screen's exit dialog (kind 1): closes the window, which shuts the
 * background pool, forgets shared files and finishes; onDestroy then stops the services and
 * clears the caches.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final View button;
    public final int kind;

    public DialogActionListener(MainActivity activity, View button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.closeWindow(button);
    }
}
