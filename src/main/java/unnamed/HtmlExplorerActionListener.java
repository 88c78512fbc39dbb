/*
 * A single click handler serves many buttons; the action number is fixed at construction and picks
 * the branch. Loading an address also keeps per-host history in RecordDatabase. A host seen for
 * the first time is inserted; for a known host, every record found has its time set to now. The
 * settings button puts WebPreferencesFragment into the activity layout under the tag
 * "web_setting_list".
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.melrovik.privatebox.R;

import java.util.List;

/**
 * Browser buttons of HtmlExplorerFragment, as YaoKanClickListener2 does for YaoKanActivity:
 * 0 load the typed address (+ history), 1 forward, 2 settings, 3 reload, 4 show/hide the more
 * operations row, 5 save the page, any other action print.
 */
public final class HtmlExplorerActionListener implements View.OnClickListener {
    public final HtmlExplorerFragment fragment;
    public final int action;

    public HtmlExplorerActionListener(HtmlExplorerFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                String url = fragment.addressEdit.getText().toString();
                // input without a scheme is loaded as an http address
                if (Uri.parse(url).getScheme() == null) {
                    url = StringConcat.concat("http://", url);
                }
                fragment.webView.loadUrl(url);
                RecordDatabase history = RecordDatabase.INSTANCE;
                // The host comes from the address after the prefix was added, so a bare typed name
                // still yields a host.
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                List<Long> ids = history.findUriRecordIdsByHost(host);
                if (ids.isEmpty()) {
                    history.insertUriRecord(uri.getScheme(), host);
                } else {
                    // The host may have several records; each of them gets the same current time.
                    for (Long id : ids) {
                        history.updateUriTime(id, System.currentTimeMillis());
                    }
                }
                fragment.popupWindow.dismiss();
                fragment.pendingHide = true;
                break;
            }
            case 1:
                if (fragment.webView.canGoForward()) {
                    fragment.webView.goForward();
                }
                break;
            case 2: {
                fragment.hideWebMenu();
                fragment.requireActivity().findViewById(R.id.yaokan_show).setVisibility(View.GONE);
                FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                // The tag lookup decides between adding and replacing. Replace first clears the
                // container, so only one settings list stays stacked there.
                if (manager.findFragmentByTag("web_setting_list") == null) {
                    manager.beginTransaction().add(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list").commit();
                } else {
                    manager.beginTransaction().replace(R.id.yaokan_activity_layout, new WebPreferencesFragment(), "web_setting_list").commit();
                }
                break;
            }
            case 3:
                fragment.webView.reload();
                break;
            case 4: {
                View more = fragment.mainView.findViewById(R.id.web_more_operations);
                // Only GONE becomes VISIBLE; a VISIBLE or INVISIBLE row becomes GONE. The
                // operation buttons are then refreshed to match the new state.
                more.setVisibility(more.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                fragment.updateOperationButtons(fragment.mainView);
                break;
            }
            case 5:
                fragment.saveWebPage();
                break;
            // Any action number other than 0 to 5 opens the page menu.
            default:
                new WebPageMenu(fragment.webView, fragment.requireActivity()).show();
                break;
        }
    }
}
