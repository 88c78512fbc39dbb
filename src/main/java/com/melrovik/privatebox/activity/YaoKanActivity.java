/*
 * Hosts a single WebView browser screen with an address bar, a history dropdown, a sliding loading
 * indicator and a side panel of actions. onCreate wires views and click handlers, configures the
 * WebView, and loads either the URI from the launching intent or the latest URI kept in
 * RecordDatabase. Page callbacks keep the address field, the loading indicator and the main panel
 * in step with navigation. Typing in the address field queries RecordDatabase and refreshes a
 * PopupWindow list of matches. onDestroy tears the WebView, popup and indicator down and nulls the
 * fields that callbacks check.
 */
package com.melrovik.privatebox.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.List;

import unnamed.ActivityLauncher;
import unnamed.AddressAdapter;
import unnamed.AppContextHolder;
import unnamed.ArchiveSaveCallback;
import unnamed.BaseActivity;
import unnamed.CancelDialogListener;
import unnamed.FileDownloadListener;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.ListenerAdapter;
import unnamed.PermissionUtils;
import unnamed.ExplorerChromeClient;
import unnamed.RecordDatabase;
import unnamed.SafeWebViewClient;
import unnamed.SettingsStore;
import unnamed.StringConcat;
import unnamed.TtsConfirmListener;
import unnamed.UiHelper;
import unnamed.WebFileListFragment;
import unnamed.YaoKanClickListener;
import unnamed.YaoKanClickListener2;

public class YaoKanActivity extends BaseActivity {
    public WebView webView;
    public PopupWindow addressPopup;
    public EditText addressInput;
    /**
     * One-shot flag read by onPageFinished: when true, the next finished load slides the main
     * panel away and the flag drops back to false.
     */
    public boolean hideOnLoad = false;
    /**
     * Direction flag for the loading indicator's back-and-forth animation: true when the
     * indicator's last slide went to the WebView's width, so the next animation end sends it back
     * to 0.
     */
    public boolean panelOffscreen = true;
    /**
     * Loading indicator, assigned only after the chrome client is installed, so the callbacks read
     * it at call time and check it for null; onDestroy sets it to null.
     */
    public View loadingView;
    public static final int DEFAULT_MODE = 0;

    /**
     * Leaves the screen through the base class back behavior, because onBackPressed is overridden
     * to show a dialog. The indicator listener is cleared first: ViewPropertyAnimator keeps a
     * listener for later animations, so without this the bounce loop started in onPageStarted
     * could keep firing while the activity closes.
     */
    public static void closeActivity(YaoKanActivity activity) {
        View view = activity.loadingView;
        if (view != null) {
            view.animate().setListener(null);
            activity.loadingView.clearAnimation();
        }
        activity.webView.clearAnimation();
        activity.callSuperBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiHelper.setImmersive(this, true);
        setContentView(R.layout.activity_html_explorer);

        // Both listener classes take the activity and an integer code, and the same class is bound
        // to several buttons with different codes.
        findViewById(R.id.switch_to_access).setOnClickListener(new YaoKanClickListener(this, 0));

        webView = findViewById(R.id.yaokan_show);
        final View addressButton = findViewById(R.id.yaokan_url);
        addressInput = findViewById(R.id.yaokan_address);
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(addressInput, InputMethodManager.SHOW_IMPLICIT);
        // Built from the application context with no background; its content view stays null until
        // the first text change, and afterTextChanged uses that null to decide whether the
        // suggestion list still has to be built.
        addressPopup = new PopupWindow(AppContextHolder.get().context);
        addressPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        addressPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        addressPopup.setBackgroundDrawable(null);
        addressButton.setOnClickListener(new YaoKanClickListener2(this, 0));
        findViewById(R.id.yaokan_clear_url).setOnClickListener(new YaoKanClickListener(this, 1));
        findViewById(R.id.next_yaokan).setOnClickListener(new YaoKanClickListener2(this, 1));
        findViewById(R.id.previous_yaokan).setOnClickListener(new YaoKanClickListener(this, 2));

        WebSettings webViewSetting = webView.getSettings();

        // Mixed content compatibility mode lets a secure page load some insecure subresources.
        // Wide viewport together with overview mode scales pages to fit the screen width.
        webViewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webViewSetting.setPluginState(WebSettings.PluginState.ON);
        webViewSetting.setUseWideViewPort(true);
        webViewSetting.setLoadWithOverviewMode(true);
        // The suffix is appended to the WebView's default user agent rather than replacing it.
        webViewSetting.setUserAgentString(webViewSetting.getUserAgentString() + " SiHe/1.2.3");
        webViewSetting.setAppCacheEnabled(false);
        webViewSetting.setAllowUniversalAccessFromFileURLs(false);
        webViewSetting.setDefaultTextEncodingName("UTF-8");
        webViewSetting.setBlockNetworkLoads(false);
        webViewSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        // Pinch zoom stays available while both on-screen zoom control widgets are turned off.
        webViewSetting.setSupportZoom(true);
        webViewSetting.setBuiltInZoomControls(false);
        webViewSetting.setDisplayZoomControls(false);
        webViewSetting.setGeolocationEnabled(false);

        // DOM storage and web databases are enabled while file access stays off.
        webViewSetting.setDomStorageEnabled(true);
        webViewSetting.setDatabaseEnabled(true);
        webViewSetting.setAllowFileAccess(false);
        webViewSetting.setBlockNetworkImage(false);

        webView.setWebChromeClient(new ExplorerChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the indicator once progress passes 40, e.g. at 41, before the page
                // finishes. Clearing the listener first keeps the end handler from queuing another
                // slide.
                if (newProgress > 40 && loadingView != null) {
                    loadingView.animate().setListener(null);
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        loadingView = findViewById(R.id.yaokan_show_me);
        webView.setWebViewClient(new SafeWebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load removes RecordDatabase records for the failing URL's host. A URL
                // that is empty or has no host is skipped.
                if(!TextUtils.isEmpty(failingUrl)) {
                    String host = Uri.parse(failingUrl).getHost();
                    if(!TextUtils.isEmpty(host)) RecordDatabase.INSTANCE.deleteUriRecordsByHost(host);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is reset after use, so only the first page that finishes after it is
                // set hides the panel.
                if(hideOnLoad) {
                    hideMainPanel();
                    hideOnLoad = false;
                }
                if (loadingView != null) {
                    loadingView.animate().setListener(null);
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // setText fires the address watcher, which can pop up suggestions. Dismissing
                // right after it keeps the popup closed while a page loads.
                addressInput.setText(url);
                addressPopup.dismiss();

                // Starts a 1000 ms slide of the indicator to the WebView's width.
                // ViewPropertyAnimator keeps this listener and duration for later animations on
                // the same view, so each slide started in the end handler ends in another call.
                // The indicator bounces between 0 and the width until some handler sets the
                // listener to null.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.animate()
                        .setDuration(1000)
                        .translationX(webView.getWidth())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (loadingView == null) return;
                                // With panelOffscreen starting true, the first end, with the
                                // indicator at the width, sends it to 0 and sets false; the next
                                // end sends it to the width and sets true, and so on.
                                if (panelOffscreen) {
                                    loadingView.animate().translationX(0f);
                                    panelOffscreen = false;
                                }
                                else {
                                    loadingView.animate().translationX(webView.getWidth());
                                    panelOffscreen = true;
                                }
                            }
                        });
            }
        });

        webView.setDownloadListener(new FileDownloadListener(AppContextHolder.get().context));
        // Must run after the clients are set, and before saveArchive relies on GlobalState.downloadDir.
        applyWebSettings();

        findViewById(R.id.setting_yaokan).setOnClickListener(new YaoKanClickListener2(this, 2));
        findViewById(R.id.more_operations).setOnClickListener(new YaoKanClickListener(this, 6));
        View filesView = findViewById(R.id.files_yaokan);
        View downloadView = findViewById(R.id.download_yaokan);
        View shareView = findViewById(R.id.html_share);
        findViewById(R.id.yaokan_right_go).setOnClickListener(new YaoKanClickListener(this, 4));
        // The files button uses the inner FileListOpener rather than a coded listener.
        filesView.setOnClickListener(new FileListOpener());
        downloadView.setOnClickListener(new YaoKanClickListener2(this, 4));
        shareView.setOnClickListener(new YaoKanClickListener(this, 5));
        findViewById(R.id.pdf_print_save).setOnClickListener(new YaoKanClickListener2(this, 5));
        // Reads web_more_operations' visibility at this moment, so the three buttons match the
        // panel state as onCreate finishes its setup.
        updateActionButtons();  // binding visibility
        findViewById(R.id.yaokan_left_go).setOnClickListener(new YaoKanClickListener(this, 3));
        findViewById(R.id.refresh_yaokan).setOnClickListener(new YaoKanClickListener2(this, 3));

        addressInput.addTextChangedListener(new InputWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String hostOrStr = s.toString();
                if(TextUtils.isEmpty(hostOrStr)) hostOrStr = "";
                else {
                    String uriHost = Uri.parse(hostOrStr).getHost();
                    if(!TextUtils.isEmpty(uriHost)) hostOrStr = uriHost;
                }
                List<String> recentUris = RecordDatabase.INSTANCE.listRecentUris(hostOrStr);
                // An entry equal to the key itself is dropped, so typing a bare host does not
                // suggest that same host back.
                recentUris.remove(hostOrStr);
                // A null content view means the suggestion list was never built, so this branch
                // builds it once.
                if(addressPopup.getContentView() == null) {
                    int width = addressInput.getWidth();
                    // Returning here leaves the content view null, so the build is retried on the
                    // next text change.
                    if (width <= 0) return; // the input has not been laid out yet

                    View popupView = LayoutInflater.from(AppContextHolder.get().context).inflate(R.layout.address_list, null);
                    addressPopup.setContentView(popupView);
                    // The popup width is matched to the laid-out address field so the dropdown
                    // lines up under it.
                    addressPopup.setWidth(addressInput.getWidth());

                    RecyclerView recyclerView = popupView.findViewById(R.id.address_recycler_view);
                    // Here this is the InputWatcher, not the activity.
                    AddressAdapter adapter = new AddressAdapter(recentUris, new ListenerAdapter(this, addressButton, 3));
                    recyclerView.setAdapter(adapter);
                    Context context = AppContextHolder.get().context;
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // An empty first result still builds the list but leaves the popup hidden.
                    if(!recentUris.isEmpty()) addressPopup.showAsDropDown(addressInput, 0, 0);
                } else {
                    // Later changes reuse the adapter and replace the contents of its item list in
                    // place rather than installing a new list.
                    RecyclerView popupView = addressPopup.getContentView().findViewById(R.id.address_recycler_view);
                    AddressAdapter adapter = (AddressAdapter) popupView.getAdapter();
                    if(adapter == null) return;
                    List<String> current = adapter.items;
                    if(current == null) return;

                    current.clear();
                    // With no matches the list is emptied, refreshed and the popup dismissed.
                    if(recentUris.isEmpty()) {
                        adapter.refresh();
                        addressPopup.dismiss();
                        return;
                    }

                    current.addAll(recentUris);
                    adapter.refresh();
                    // showAsDropDown is called only while the popup is hidden, so a popup already
                    // showing is just refreshed.
                    if(!addressPopup.isShowing()) addressPopup.showAsDropDown(addressInput, 0, 0);
                }
            }
        });

        // Without a data URI in the launching intent, the latest stored URI is loaded and written
        // into the address field here. With a data URI, the field is filled later by
        // onPageStarted.
        Intent startIntent = ActivityLauncher.from(this);
        Uri uri = startIntent.getData();
        String uriStr;
        if(uri == null) {
            String lastUsedUri = RecordDatabase.INSTANCE.getLatestUri();
            Editable editable = addressInput.getText();
            editable.clear();
            editable.insert(0, lastUsedUri);
            addressInput.setText(editable);
            uriStr = lastUsedUri;
        } else uriStr = uri.toString();
        webView.loadUrl(uriStr);
    }

    /**
     * Saves the current page as a web archive and returns its canonical path. When that path comes
     * back empty, nothing is saved and the empty string is returned.
     */
    public final String saveArchive() {

        String downloadDir = GlobalState.downloadDir;
        String fileName;
        String webTitle = webView.getTitle();
        // Without a title the name is t followed by the current milliseconds. With one it is the
        // title plus the _pb%d pattern filled with the low 16 bits of the milliseconds, a number
        // from 0 to 65535; e.g. title News with low bits 4660 gives News_pb4660.mhtml.
        if(TextUtils.isEmpty(webTitle)) fileName = new StringBuilder("t").append(System.currentTimeMillis()).toString();
        else fileName = new StringBuilder(webTitle)
                .append(PermissionUtils.format("_pb%d", System.currentTimeMillis() & 0xFFFF))
                .toString();

        // The file lands under GlobalState.downloadDir, which applyWebSettings sets. That method must
        // have run before this one.
        File file = new File(downloadDir, StringConcat.concat(fileName, ".mhtml"));
        // The file is touched before its canonical path is read and before the WebView writes the
        // archive into it.
        FileUtils.touchFile(file);

        String path = FileUtils.getCanonicalPathOrEmpty(file);
        if(!TextUtils.isEmpty(path)) {
            // With autoname false, saveWebArchive treats path as the full file name.
            // ArchiveSaveCallback receives both the path and the File for the result.
            this.webView.saveWebArchive(path, false, new ArchiveSaveCallback(this, path, file));
        }
        return path;
    }

    public final void applyWebSettings(){
        WebSettings webViewSetting = webView.getSettings();
        // JavaScript defaults to off. The image flag is negated, so a stored auto_load_images of
        // true turns automatic image loading off, while a missing key leaves it on.
        webViewSetting.setJavaScriptEnabled(SettingsStore.INSTANCE.prefs.getBoolean("enable_javascript", false));
        webView.getSettings().setLoadsImagesAutomatically(!SettingsStore.INSTANCE.prefs.getBoolean("auto_load_images", false));
        GlobalState.downloadDir = FileUtils.getDownloadCacheDir(this);
    }

    @Override
    public final void onDestroy() {
        // The WebView is stopped, cleared and detached from yaokan_main before destroy, then
        // nulled so later code that checks the field skips it.
        if(webView != null) {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            ((ViewGroup) findViewById(R.id.yaokan_main)).removeView(webView);
            webView.destroy();
            webView = null;
        }

        if(addressPopup != null) {
            addressPopup.dismiss();
            addressPopup = null;
        }

        // Clearing the listener ends the indicator's bounce loop before the field is nulled; the
        // end handler also returns early once the field is null.
        if(loadingView != null) {
            loadingView.animate().setListener(null);
            loadingView.clearAnimation();
            loadingView = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // Back shows a confirmation dialog instead of leaving. The positive button gets a
        // TtsConfirmListener built with the activity and code 2, and the negative button gets a
        // shared cancel listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("私盒浏览器");
        builder.setPositiveButton("关闭", new TtsConfirmListener(this, 2));
        builder.setNegativeButton("取消", CancelDialogListener.INSTANCE);
        final Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_d);
    }

    /**
     * Slides the main panel right by the full screen width over 400 ms. Only when the slide ends
     * is the panel set GONE, the popup dismissed and yaokan_left_go shown.
     */
    public final void hideMainPanel() {
        Point point = UiHelper.getScreenSize(this);
        final View mainPanel = findViewById(R.id.yaokan_main);
        mainPanel.animate()
                .setDuration(400)
                .translationX(point.x)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(addressPopup != null && addressPopup.isShowing()) addressPopup.dismiss();
                        mainPanel.setVisibility(View.GONE);
                        findViewById(R.id.yaokan_left_go).setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The download, files and print-save buttons show only when SettingsStore reports unlocked and
     * web_more_operations is visible; otherwise all three become GONE.
     */
    public final void updateActionButtons(){
        View webLeftComportment = findViewById(R.id.web_more_operations);
        View downloadView = findViewById(R.id.download_yaokan);
        View filesViews = findViewById(R.id.files_yaokan);
        View printSaveView = findViewById(R.id.pdf_print_save);
        if(SettingsStore.INSTANCE.isUnlocked() && webLeftComportment.getVisibility() == View.VISIBLE) {
            downloadView.setVisibility(View.VISIBLE);
            filesViews.setVisibility(View.VISIBLE);
            printSaveView.setVisibility(View.VISIBLE);
        } else {
            downloadView.setVisibility(View.GONE);
            filesViews.setVisibility(View.GONE);
            printSaveView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the web file list over the browser. The panel slides away, the WebView is hidden, and
     * a WebFileListFragment tagged web_file_list is added to yaokan_activity_layout without a back
     * stack entry.
     */
    public final class FileListOpener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideMainPanel();
            findViewById(R.id.yaokan_show).setVisibility(View.GONE);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.yaokan_activity_layout, new WebFileListFragment(), "web_file_list");
            transaction.commit();
        }
    }

    /**
     * The address field's watcher; ListenerAdapter type 3 reaches the activity through it.
     */
    public abstract class InputWatcher implements TextWatcher {
        public final YaoKanActivity activity = YaoKanActivity.this;
    }

    /**
     * Lets the static closeActivity reach the base class back behavior that onBackPressed
     * overrides.
     */
    private void callSuperBackPressed() {
        super.onBackPressed();
    }
}
