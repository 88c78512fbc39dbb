package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.melrovik.privatebox.activity.MainActivity;

/**
 * The "more" menu of the main screen, second part: kind 0 opens the in-app browser and kind 1 the
 * change-password screen, both under "information_list" over the hidden folder list.
 */
public final class PopupMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popup;
    public final int kind;

    public PopupMenuClickListener(MainActivity activity, PopupWindow popup, int kind) {
        this.activity = activity;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        if (kind == 0) {
            PopupActionClickListener.showInformation(activity, "folder_data_list", new HtmlExplorerFragment());
        } else {
            PopupActionClickListener.showInformation(activity, "folder_data_list", new ChangePwdFragment());
        }
    }
}
