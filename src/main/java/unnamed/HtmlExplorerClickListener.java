package unnamed;

import android.text.TextUtils;
import android.view.View;

import java.io.File;

/**
 * Browser buttons of HtmlExplorerFragment, as YaoKanClickListener does for YaoKanActivity:
 * 0 clear the address, 1 back, 2 save and share the page, any other kind hide the panel.
 */
public final class HtmlExplorerClickListener implements View.OnClickListener {
    public final HtmlExplorerFragment fragment;
    public final int kind;

    public HtmlExplorerClickListener(HtmlExplorerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.addressEdit.getText().clear();
                break;
            case 1:
                if (fragment.webView.canGoBack()) {
                    fragment.webView.goBack();
                }
                break;
            case 2: {
                String path = fragment.saveWebPage();
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    FileUtils.shareFile(fragment.requireActivity(), new File(path));
                }
                break;
            }
            default:
                fragment.hideWebMenu();
                break;
        }
    }
}
