package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.melrovik.privatebox.R;

import java.util.HashSet;

/**
 * Keeps navigation inside the WebView and decides whether non-web links may open other apps.
 */
public class SafeWebViewClient extends WebViewClient {
    /**
     * These actions are refused even when the user allows links to open other apps; an empty
     * action is never matched.
     */
    public static final HashSet blockedIntentActions = new HashSet();

    //region 屏蔽部分危险的Intent
    static {
        blockedIntentActions.add("android.intent.action.CALL");
        blockedIntentActions.add("android.intent.action.SENDTO");
        blockedIntentActions.add("android.intent.action.DELETE");
        blockedIntentActions.add("android.intent.action.DIAL");
        blockedIntentActions.add("android.intent.action.REBOOT");
        blockedIntentActions.add("android.intent.action.RUN");
        blockedIntentActions.add("android.intent.action.PASTE");
    }

    //endregion

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap b) {

    }

    @Override
    public void onPageFinished(WebView webView, String url) {

    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
    }

    @Override
    public void onPageCommitVisible(WebView webView, String url) {
    }

    /**
     * Returning null lets the WebView load every resource itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView,
                                          KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
    }

    /**
     * 加载出错（无效URL或连接失败）时，删除该主机的访问记录
     */
    @Override
    public void onReceivedError(WebView webView
            , WebResourceRequest webResourceRequest
            , WebResourceError webResourceError) {
        // The request-based error callback is only delivered from API 23, so getErrorCode is only
        // reached on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only bad URLs and failed connections clear the host's records; other errors leave them.
        switch (webResourceError.getErrorCode()) {
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_CONNECT:
                if (webResourceRequest.getUrl() != null) {
                    String host = webResourceRequest.getUrl().getHost();
                    if (!TextUtils.isEmpty(host)) {
                        RecordDatabase.INSTANCE.deleteUriRecordsByHost(host);
                    }
                }
                break;
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        // Every client certificate request is declined, so no certificate is ever sent.
        clientCertRequest.cancel();

    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {

    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Context context = view.getContext();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.user_authorition, null);
        CheckBox checkBox = layout.findViewById(R.id.display_web_password);
        checkBox.setButtonDrawable(R.drawable.password_selector);
        EditText editText = layout.findViewById(R.id.web_password);
        checkBox.setOnCheckedChangeListener(new FolderCheckListener(editText, 4));
        DialogInterface.OnClickListener confirmed = new ConfirmClickListener(layout, handler, editText, 4);
        DialogInterface.OnClickListener cancelled = new TtsConfirmListener(handler, 5);
        // The builder uses the inflated layout's context, which is the WebView's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(layout.getContext());
        builder.setView(layout);
        builder.setNegativeButton("取消", cancelled);
        builder.setPositiveButton("确定", confirmed);
        builder.setTitle("验证用户");
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_d);
        dialog.closeOptionsMenu();
        dialog.show();
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        //拒绝加载任何SSL出现异常的网页
        handler.cancel();
    }

    /**
     * 阻止intent协议转向第三方应用
     *
     * @return 阻止外链跳转返回true
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null URL, or one without a scheme, is swallowed rather than loaded.
        if (url == null) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return true;
        }
        // http, https and file URLs stay in the WebView.
        if (scheme.toLowerCase().startsWith("http")
                || scheme.toLowerCase().startsWith("https")
                || scheme.toLowerCase().startsWith("file")) {
            return false;
        }
        Context context = view.getContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Opening other apps stays off unless the user has turned it on.
        boolean enable = preferences.getBoolean("enable_overriding_url_loading", false);
        if (!enable) {
            Toast.makeText(view.getContext(), "阻止转向第三方APP", Toast.LENGTH_SHORT).show();
            // intent and youku links are swallowed; other schemes fall back to the default
            // handling.
            if (!url.startsWith("intent") && !url.startsWith("youku")) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;

        } else {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Grant flags from the page's URI are removed, so the started activity receives no
                // URI permissions through it.
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && blockedIntentActions.contains(action)) {
                    return true;
                }
                // Clearing component and selector and requiring BROWSABLE restricts the target to
                // activities that accept browsable links, not a component the page names.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                view.getContext().startActivity(intent);
                return false;
            } catch (Exception e) {
                return true;
            }
        }
    }

    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        // Returning false keeps the platform default, which ends the app process after a renderer
        // crash.
        return false;
    }
}
