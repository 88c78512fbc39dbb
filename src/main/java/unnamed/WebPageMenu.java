package unnamed;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Print of the page shown in a WebView (HTML viewer and browser "pdf_print_save"): hands the page
 * to the system print service, which also offers "save as PDF".
 */
public final class WebPageMenu {
    public final WebView webView;
    public final Activity activity;

    public WebPageMenu(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void show() {
        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null || webView == null) {
            return;
        }
        String title = webView.getTitle();
        String jobName = TextUtils.isEmpty(title) ? "PrivateBox" : title;
        PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
    }
}
