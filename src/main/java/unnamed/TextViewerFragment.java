package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melrovik.privatebox.R;

import java.io.File;

/**
 * Viewer for an HTML or other text file kept in the box (args HTML_PATH and suffix): the
 * decrypted cache copy is shown in a local-only WebView (JavaScript and network off), as
 * HTMLExplorerActivity does for device files. The exit button is ClickDispatcher kind 6, which
 * goes back to the file's folder list.
 */
public class TextViewerFragment extends Fragment {
    public WebView webView;
    public String filePath = "";
    public String suffix = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_html_explorer, container, false);
        Bundle args = getArguments();
        if (args != null) {
            filePath = args.getString("HTML_PATH", "");
            suffix = args.getString("suffix", "");
        }
        FragmentActivity activity = requireActivity();
        View mainBar = activity.findViewById(R.id.main_bar);
        if (mainBar != null) {
            mainBar.setVisibility(View.GONE);
        }
        UiHelper.setFullscreen(activity, true);
        view.findViewById(R.id.import_this_html).setVisibility(View.GONE);
        view.findViewById(R.id.exit_html_explorer).setOnClickListener(new ClickDispatcher(this, activity, 6));

        webView = view.findViewById(R.id.html_show);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(false);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setBlockNetworkLoads(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setGeolocationEnabled(false);
        ws.setAllowFileAccess(true);
        webView.setNetworkAvailable(false);
        webView.setWebChromeClient(new ExplorerChromeClient());
        webView.setWebViewClient(new SafeWebViewClient());

        File copy = FileUtils.getCacheFileForPath(new File(filePath));
        if (copy != null) {
            // The cache copy keeps the box's stored name; the type suffix lets the WebView render it.
            if (!suffix.isEmpty() && !copy.getName().endsWith("." + suffix)) {
                File named = new File(copy.getParentFile(), copy.getName() + "." + suffix);
                if (named.exists() || copy.renameTo(named)) {
                    copy = named;
                }
            }
            webView.loadUrl(Uri.fromFile(copy).toString());
            View printBtn = view.findViewById(R.id.html_print_pdf);
            printBtn.setVisibility(View.VISIBLE);
            printBtn.setOnClickListener(v -> new WebPageMenu(webView, activity).show());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView = null;
        }
        super.onDestroyView();
    }
}
