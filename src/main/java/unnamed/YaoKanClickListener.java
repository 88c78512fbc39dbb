/*
 * Handles clicks in YaoKanActivity, with the mode given at construction choosing the action. The
 * modes share a saved archive, hide or restore the main panel, go back in the web view, clear the
 * address input, or leave for AccessActivity. Any other mode toggles the extra operations panel.
 * Each branch acts directly on the activity and then returns.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;

import java.io.File;

public final class YaoKanClickListener implements View.OnClickListener
{
    /**
     * Action selector: modes 0 to 5 have their own branches, and any other value toggles the
     * more-operations panel.
     */
    public final int mode;
    public final YaoKanActivity activity;
    
    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 5: {
                // Shares only when saveArchive returns a non-empty path to an existing file;
                // otherwise the click does nothing.
                final String saveArchive = this.activity.saveArchive();
                if (!TextUtils.isEmpty(saveArchive)) {
                    final File file = new File(saveArchive);
                    if (file.exists()) {
                        FileUtils.shareFile(this.activity, file);
                    }
                }
                return;
            }
            case 4: {
                final YaoKanActivity activity = this.activity;
                activity.hideMainPanel();
                return;
            }
            case 3: {
                final YaoKanActivity activity2 = this.activity;
                // Removes the setting list and file list fragments when they are present, each in
                // its own transaction, before showing the main panel again.
                final FragmentManager manager = activity2.getSupportFragmentManager();
                final Fragment settingList = manager.findFragmentByTag("web_setting_list");
                if (settingList != null) {
                    final FragmentTransaction settingTransaction = manager.beginTransaction();
                    settingTransaction.remove(settingList);
                    settingTransaction.commit();
                }
                final Fragment fileList = manager.findFragmentByTag("web_file_list");
                if (fileList != null) {
                    final FragmentTransaction fileTransaction = manager.beginTransaction();
                    fileTransaction.remove(fileList);
                    fileTransaction.commit();
                }
                activity2.findViewById(R.id.yaokan_show).setVisibility(View.VISIBLE);
                activity2.findViewById(R.id.yaokan_left_go).setVisibility(View.GONE);
                final View viewById = activity2.findViewById(R.id.yaokan_main);
                viewById.setVisibility(View.VISIBLE);
                // Slides the main panel back to x = 0 over 500 ms. The listener adapter overrides
                // nothing.
                viewById.animate().setDuration(500L).translationX(0.0f).setListener(new AnimatorListenerAdapter() {});
                // Settings are applied and the buttons refreshed only after the panel is visible
                // again.
                activity2.applyWebSettings();
                activity2.updateActionButtons();
                return;
            }
            case 2: {
                final YaoKanActivity activity3 = this.activity;
                // Goes back only when the web view has history, so a click on the first page does
                // nothing.
                if (activity3.webView.canGoBack()) {
                    activity3.webView.goBack();
                }
                return;
            }
            case 1: {
                final YaoKanActivity activity4 = this.activity;
                final Editable text = activity4.addressInput.getText();
                // Clears the Editable in place and then sets it back on the input.
                text.clear();
                activity4.addressInput.setText(text);
                return;
            }
            case 0: {
                final Activity activity5 = this.activity;
                // Opens AccessActivity with ACCESS_SWITCH set to fromNetExplorer, then finishes
                // this activity so it leaves the back stack.
                final Intent intent = new Intent(activity5, AccessActivity.class);
                intent.putExtra("ACCESS_SWITCH", "fromNetExplorer");
                ActivityLauncher.start(activity5, intent);
                activity5.finish();
                return;
            }
            default: {
                final YaoKanActivity activity6 = this.activity;
                final View viewById2 = activity6.findViewById(R.id.web_more_operations);
                // Toggles between GONE and VISIBLE. Any other visibility is treated as
                // shown and becomes GONE.
                if (viewById2.getVisibility() == View.GONE) {
                    viewById2.setVisibility(View.VISIBLE);
                }
                else {
                    viewById2.setVisibility(View.GONE);
                }
                // The buttons are refreshed after either toggle.
                activity6.updateActionButtons();
                return;
            }
        }
    }

    public YaoKanClickListener(final YaoKanActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
