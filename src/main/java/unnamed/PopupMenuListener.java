package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.layout.SettingFragment;

/**
 * The menu of the device file explorer: kind 0 opens the settings over the hidden
 * "file_explorer_fragment", kind 1 the about dialog. The popup is dismissed first.
 */
public final class PopupMenuListener implements View.OnClickListener {
    public final FileExplorerActivity activity;
    public final PopupWindow popup;
    public final int kind;

    public PopupMenuListener(FileExplorerActivity activity, PopupWindow popup, int kind) {
        this.activity = activity;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        if (kind == 0) {
            PopupActionClickListener.showInformation(activity, "file_explorer_fragment", new SettingFragment());
        } else {
            PopupActionClickListener.showAbout(activity);
        }
    }
}
