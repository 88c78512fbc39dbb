/*
 * Dismisses the popup it was built with on any tap; since the popup is fixed at construction, each
 * popup needs its own listener.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Closes a list popup (0 AudioPlayFragment, 2 VideoPlayFragment playlists).
 */
public final class DialogClickListener2 implements View.OnClickListener {
    public final PopupWindow popup;
    public final int id;

    public DialogClickListener2(PopupWindow popup, int id) {
        this.popup = popup;
        this.id = id;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
    }
}
