package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melrovik.privatebox.R;

/**
 * Bottom buttons of the web files list: kind 0 "delete" enters selection mode for deleting
 * (operation 1, like ClickHandler 4 does for import); any other kind closes the list and brings
 * back the browser it was opened from.
 */
public final class WebFilesClickListener implements View.OnClickListener {
    public final WebFilesFragment fragment;
    public final int kind;

    public WebFilesClickListener(WebFilesFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            fragment.operationMode = 1;
            MenuItem item = fragment.binding.operations.getMenu().findItem(R.id.operation_confirm);
            item.setTitle(R.string.view_confirm);
            item.setIcon(R.drawable.ic_delete);
            fragment.exitSelectionMode(fragment.binding.operations, fragment.binding.bottomLayout);
            return;
        }
        FragmentActivity activity = fragment.requireActivity();
        FragmentManager manager = fragment.getParentFragmentManager();
        Fragment browser = manager.findFragmentByTag("information_list");
        if (browser != null && browser.isHidden()) {
            manager.beginTransaction().remove(fragment).show(browser).commit();
        } else {
            manager.beginTransaction().remove(fragment).commit();
        }
        View back = activity.findViewById(R.id.yaokan_left_go);
        if (back != null && back.getVisibility() == View.VISIBLE) {
            back.performClick();
        }
    }
}
