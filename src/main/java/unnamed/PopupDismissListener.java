/*
 * On click, dismisses the stored popup and unregisters the stored receiver from the clicked view's
 * application context; the owner listener is only null-checked.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Objects;

public final class PopupDismissListener implements View.OnClickListener {
    public final View.OnClickListener owner;
    public final PopupWindow popup;
    public final BroadcastReceiver receiver;

    public PopupDismissListener(View.OnClickListener outerClass, PopupWindow window, BroadcastReceiver broadcast) {
        this.owner = outerClass;
        this.popup = window;
        this.receiver = broadcast;
    }

    @Override
    public final void onClick(View v) {
        View.OnClickListener listener = this.owner;
        PopupWindow popup = this.popup;
        BroadcastReceiver receiver = this.receiver;
        Objects.requireNonNull(listener);
        popup.dismiss();
        try {
            // Unregistering a receiver that is not registered throws, so every failure is
            // swallowed and repeat clicks do not crash.
            v.getContext().getApplicationContext().unregisterReceiver(receiver);
        } catch (Throwable th) {
        }
    }
}
