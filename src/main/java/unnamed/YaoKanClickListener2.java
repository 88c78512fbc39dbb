/*
 * A single click listener for several buttons on the browser screen, with action choosing the
 * behaviour. 0 loads the typed address and records its host in the history; 1 goes forward; 2
 * opens the web settings page; 3 reloads; 4 saves an archive and shows a toast; any other value
 * opens the page menu.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.YaoKanActivity;

import java.util.ArrayList;

public final class YaoKanClickListener2 implements View.OnClickListener {
  public final int action;
  public final YaoKanActivity activity;

  @Override
  public final void onClick(View v) {
    switch (action) {
      case 0: {
        YaoKanActivity activity = this.activity;
        String url = activity.addressInput.getText().toString();
        // input without a scheme is loaded as an http address
        if (Uri.parse(url).getScheme() == null) {
          url = StringConcat.concat("http://", url);
        }
        activity.webView.loadUrl(url);
        RecordDatabase history = RecordDatabase.INSTANCE;
        if (!TextUtils.isEmpty(url)) {
          Uri uri = Uri.parse(url);
          String scheme = uri.getScheme();
          String host = uri.getHost();
          // A host with no record gets a new one holding its scheme; a host that is already known
          // has the time of every matching record updated instead.
          ArrayList<Long> ids = (ArrayList) history.findUriRecordIdsByHost(host);
          if (ids.isEmpty()) {
            history.insertUriRecord(scheme, host);
          } else {
            for (Long id : ids) {
              history.updateUriTime(id, System.currentTimeMillis());
            }
          }
        }
        // The address popup is closed, and hideOnLoad is set for the activity to read once loading
        // finishes.
        activity.addressPopup.dismiss();
        activity.hideOnLoad = true;
        break;
      }
      case 1: {
        YaoKanActivity activity = this.activity;
        if (activity.webView.canGoForward()) {
          activity.webView.goForward();
        }
        break;
      }
      case 2: {
        YaoKanActivity activity = this.activity;
        // The main panel and the yaokan_show view are hidden before the settings page is shown in
        // their place.
        activity.hideMainPanel();
        activity.findViewById(R.id.yaokan_show).setVisibility(View.GONE);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first time, the settings fragment is added; after that a fresh instance replaces the
        // one under the same tag instead of being stacked on top of it.
        if (manager.findFragmentByTag("web_setting_list") == null) {
          transaction.add(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list");
        } else {
          transaction.replace(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list");
        }
        transaction.commit();
        break;
      }
      case 3:
        activity.webView.reload();
        break;
      case 4: {
        YaoKanActivity activity = this.activity;
        activity.saveArchive();
        // The toast uses the application context taken from AppContextHolder, not the activity.
        Toast.makeText(AppContextHolder.get().context, "\u4fdd\u5b58\u5b8c\u6bd5", Toast.LENGTH_LONG).show();
        break;
      }
      default: {
        YaoKanActivity activity = this.activity;
        // Every action value other than 0 to 4 falls through to here.
        new WebPageMenu(activity.webView, activity).show();
        break;
      }
    }
  }

  public YaoKanClickListener2(YaoKanActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }


}
