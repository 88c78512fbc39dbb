package unnamed;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.SettingFragment;

/**
 * The "more" menu of the main screen. Kind 0 opens the settings, kind 1 the about dialog and
 * kind 2 the overview (file counts). The popup is dismissed first in every kind.
 */
public final class PopupActionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popup;
    public final int kind;

    public PopupActionClickListener(MainActivity activity, PopupWindow popup, int kind) {
        this.activity = activity;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        popup.dismiss();
        switch (kind) {
            case 0:
                showInformation(activity, "folder_data_list", new SettingFragment());
                break;
            case 1:
                showAbout(activity);
                break;
            default:
                showInformation(activity, "folder_data_list", new FileCountFragment());
                break;
        }
    }

    /**
     * Hides the list under listTag and puts fragment under "information_list" in root_main,
     * replacing an earlier one. The back handlers (showExitDialog, hideInformationList) undo it.
     */
    public static void showInformation(FragmentActivity activity, String listTag, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment list = fm.findFragmentByTag(listTag);
        if (list != null && !list.isHidden()) {
            transaction.hide(list);
        }
        Fragment information = fm.findFragmentByTag("information_list");
        if (information != null) {
            transaction.remove(information);
        }
        transaction.add(R.id.root_main, fragment, "information_list");
        transaction.commit();
    }

    /**
     * The about dialog: the app name and its version.
     */
    public static void showAbout(FragmentActivity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(activity).setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.app_name) + " " + (version == null ? "" : version))
                .setPositiveButton(R.string.view_confirm, null)
                .show();
    }
}
