package unnamed;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The cancel button of a popup menu (main screen kind 1, file explorer kind 0): it only dismisses
 * the popup, whatever the kind.
 */
public final class PopupCancelListener implements View.OnClickListener {
    public final PopupWindow popup;
    public final int kind;

    public PopupCancelListener(PopupWindow popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
    }
}
