/*
 * Runs an in-app web browser. It has an address field with a history-suggestion popup, a WebView
 * configured here and in applyWebSettings, a view that swings across the page while it loads, and
 * saving of the page as an MHTML archive. onCreateView wires the buttons and ends by loading the
 * latest stored address from RecordDatabase, which also feeds the suggestions. The WebViewClient,
 * the text watcher and hideWebMenu share popupWindow, showMeView, pendingHide and panelOpen.
 * onDestroy destroys the WebView and nulls these views, and the swing callbacks check showMeView
 * for null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.List;

/** 网页管理器.*/
public class HtmlExplorerFragment
        extends BaseFragment {
    /** 编辑地址.*/
    public EditText addressEdit;
    /** 编辑地址弹窗.*/
    public PopupWindow popupWindow;
    /** 页面加载完成后隐藏菜单.*/
    public boolean pendingHide = false;
    /** 主布局.*/
    public View mainView;
    /** 显示布局.*/
    public View showMeView;
    /** 百叶窗状态.*/
    public boolean panelOpen = true;
	/** Web 显示.*/
    public WebView webView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the layout, the address popup, the WebView and the buttons. webView must be assigned
     * before the settings calls and applyWebSettings run.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        UiHelper.setImmersive(requireActivity(), true);
        final View view = inflater.inflate(R.layout.activity_html_explorer, container, false);
        view.findViewById(R.id.switch_to_access).setVisibility(View.GONE);
        UiHelper.setMainTitle(requireActivity(), "遥看浏览器");

        webView = view.findViewById(R.id.yaokan_show);
        mainView = view.findViewById(R.id.yaokan_main);
        final View addressImage = view.findViewById(R.id.yaokan_url);
        addressEdit = view.findViewById(R.id.yaokan_address);
        final Context context = requireActivity();
        requireContext();
        // Requests the soft keyboard for the address field right away.
        final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(addressEdit,0);
        // The popup starts with no content; the text watcher inflates its list the first time
        // suggestions are needed.
        popupWindow = new PopupWindow(addressEdit.getContext());
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);

        addressImage.setOnClickListener(new HtmlExplorerActionListener(this, 0));
        view.findViewById(R.id.yaokan_clear_url).setOnClickListener(new HtmlExplorerClickListener(this, 0));
        view.findViewById(R.id.next_yaokan).setOnClickListener(new HtmlExplorerActionListener(this, 1));
        view.findViewById(R.id.previous_yaokan).setOnClickListener(new HtmlExplorerClickListener(this, 1));

        // Fixed settings: file access and universal file-URL access are off, scripts may not open
        // windows on their own, and geolocation is off. Zoom, DOM storage and database storage are
        // on. JavaScript and automatic image loading come from preferences in applyWebSettings.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setUseWideViewPort(true); // 当加载的网页需要重新布局，调用这个方法就可以让html自适应屏幕
        webSettings.setLoadWithOverviewMode(true); // 设置是否使用预览模式加载界面。
        // Keeps the default user agent and appends a fixed token to it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " SiHe/1.2.3");
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportZoom(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBlockNetworkImage(false);

        webView.setWebChromeClient(new ExplorerChromeClient());
        showMeView = view.findViewById(R.id.yaokan_show_me);
        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // A failing URL with a host makes RecordDatabase delete the records for that host.
                // Empty URLs and URLs without a host are ignored.
                if (!TextUtils.isEmpty(failingUrl)) {
                    String host = Uri.parse(failingUrl).getHost();
                    if (!TextUtils.isEmpty(host)) {
                        RecordDatabase.INSTANCE.deleteUriRecordsByHost(host);
                    }
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // A hide requested while loading runs once the page finishes, and the flag is
                // reset so it runs only once.
                if (pendingHide) {
                    hideWebMenu();
                    pendingHide = false;
                }
                // showMeView is null after onDestroy.
                if (showMeView == null) {
                    return;
                }
                // The listener is cleared before cancel because cancelling still delivers
                // onAnimationEnd, which would otherwise start another swing.
                showMeView.animate().setListener(null).cancel();
                showMeView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Setting the text fires the address watcher, which may show suggestions.
                // Dismissing afterwards keeps the popup hidden while a page loads.
                addressEdit.setText(url);
                popupWindow.dismiss();
                showMeView.setVisibility(View.VISIBLE);
                // The view slides to the web view's width over 1000 ms. The listener stays on the
                // view's animator, so each follow-up slide also ends here. The view keeps swinging
                // between 0 and that width, flipping panelOpen each time, until onPageFinished
                // clears the listener.
                showMeView.animate().setDuration(1000).translationX(webView.getWidth()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (showMeView == null) {
                            return;
                        }
                        if (panelOpen) {
                            showMeView.animate().translationX(0);
                            panelOpen = false;
                        } else {
                            showMeView.animate().translationX(webView.getWidth());
                            panelOpen = true;
                        }
                    }
                });
            }
        });
        webView.setDownloadListener(new FileDownloadListener(webView.getContext()));

        // Must run after webView is assigned. It also sets GlobalState.downloadDir, the folder
        // saveWebPage writes into.
        applyWebSettings();

        //显示菜单
        view.findViewById(R.id.setting_yaokan).setOnClickListener(new HtmlExplorerActionListener(this, 2));
        mainView.findViewById(R.id.more_operations).setOnClickListener(new HtmlExplorerActionListener(this, 4));
        // Shows or hides the download, files and print buttons inside mainView. The same check
        // runs on the whole layout once the remaining listeners are set.
        updateOperationButtons(mainView);

        final View downloadWeb = view.findViewById(R.id.download_yaokan);
        final View filesWeb = view.findViewById(R.id.files_yaokan);
        final View shareWeb = view.findViewById(R.id.html_share);
        filesWeb.setOnClickListener(new WebFileListClickListener());
        shareWeb.setOnClickListener(new HtmlExplorerClickListener(this, 2));
        downloadWeb.setOnClickListener(new HtmlExplorerActionListener(this, 5));
        view.findViewById(R.id.yaokan_right_go).setOnClickListener(new HtmlExplorerClickListener(this, 3));
        mainView.findViewById(R.id.pdf_print_save).setOnClickListener(new HtmlExplorerActionListener(this, 6));
        updateOperationButtons(view);
        //显示菜单

        view.findViewById(R.id.yaokan_left_go).setOnClickListener(new ClickDispatcher(this, view, 9));
        view.findViewById(R.id.refresh_yaokan).setOnClickListener(new HtmlExplorerActionListener(this, 3));
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Builds the query. Empty text stays empty. Text that parses with a host, such as
                // a full web address, is cut to that host. Text without a scheme has no host and
                // is used as typed.
                String content = editable.toString();
                if (TextUtils.isEmpty(content)) {
                    content = "";
                } else {
                    final Uri uri = Uri.parse(content);
                    final String host = uri.getHost();
                    if (!TextUtils.isEmpty(host)) {
                        content = host;
                    }
                }
                final List<String> latestUris = RecordDatabase.INSTANCE.listRecentUris(content);
                // The query itself is not offered as a suggestion; List.remove drops only its
                // first occurrence.
                latestUris.remove(content);
                if (popupWindow.getContentView() == null) {
                    // The popup is sized to the address field, so while the field has no width
                    // nothing is built and the next edit tries again.
                    if (addressEdit.getWidth() <= 0) {
                        return;
                    }
                    final View contentView = LayoutInflater.from(addressEdit.getContext()).inflate(R.layout.address_list, null);
                    popupWindow.setContentView(contentView);
                    popupWindow.setWidth(addressEdit.getWidth());
                    final RecyclerView recyclerView = contentView.findViewById(R.id.address_recycler_view);
                    // Picking a suggestion closes the popup, puts the text in the field and clicks
                    // the address image view, which runs that view's action.
                    final AddressAdapter listAdapter = new AddressAdapter(latestUris, input -> {
                        popupWindow.dismiss();
                        addressEdit.setText(input);
                        addressImage.performClick();
                    });
                    recyclerView.setAdapter(listAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(addressEdit.getContext()));
                    popupWindow.showAsDropDown(addressEdit, 0, 0);
                } else {
                    // Later edits reuse the adapter and replace its items. The popup closes when
                    // nothing matches, and opens again when there are items and it is hidden.
                    final RecyclerView addressListView = popupWindow.getContentView().findViewById(R.id.address_recycler_view);
                    final AddressAdapter listAdapter = (AddressAdapter) addressListView.getAdapter();
                    if (listAdapter == null) {
                        return;
                    }
                    listAdapter.items.clear();
                    if (latestUris.isEmpty()) {
                        listAdapter.refresh();
                        popupWindow.dismiss();
                        return;
                    }
                    listAdapter.items.addAll(latestUris);
                    listAdapter.refresh();
                    if (popupWindow.isShowing()) {
                        return;
                    }
                    popupWindow.showAsDropDown(addressEdit, 0, 0);
                }
            }
        });
        // Starts on the most recently used address. Filling the field runs the text watcher before
        // the page load begins.
        final String putUri = RecordDatabase.INSTANCE.getLatestUri();
        final Editable editable = addressEdit.getText();
        editable.clear();
        editable.insert(0, putUri);
        addressEdit.setText(editable);
        webView.loadUrl(putUri);
        return view;
    }

    /**
     * 保存网页.
     *
     * @return 文件路径
     */
    public String saveWebPage() {
        // Uses the folder set by applyWebSettings. The page title names the file, or "t" plus the
        // current milliseconds when the title is empty.
        final String dir = GlobalState.downloadDir;
        final String preferTitle = webView.getTitle();
        String title = TextUtils.isEmpty(preferTitle) ? ("t" + System.currentTimeMillis()) : preferTitle;
        File file = new File(dir, StringConcat.concat(title, ".mhtml"));
        // A title holding path parts can point outside the folder. A title of "../x" resolves to a
        // file beside the folder, so the timestamp name is used instead. A title such as "a/b"
        // stays inside and is kept.
        if (!isInsideDir(dir, file)) {
            title = "t" + System.currentTimeMillis();
            file = new File(dir, StringConcat.concat(title, ".mhtml"));
        }
        FileUtils.recreateFile(file);
        final String path = FileUtils.getCanonicalPathOrEmpty(file);
        // If the canonical path cannot be resolved, nothing is saved and an empty string is
        // returned. The toast shows only once the archive has been written.
        if (!TextUtils.isEmpty(path)) {
            final Context context = webView.getContext();
            final ArchiveSaveCallback saveCallback = new ArchiveSaveCallback(this, path, file);
            // With autoname false, WebView writes to exactly this path and later passes the saved
            // name, or null on failure, to the callback. ArchiveSaveCallback gets every result;
            // the toast appears only on success.
            webView.saveWebArchive(path, false, value -> {
                saveCallback.onReceiveValue(value);
                if (value != null) {
                    Toast.makeText(context, "保存完毕", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Returned before the archive is written, since saving finishes in the callback.
        return path;
    }

    /**
     * Both paths come from FileUtils.getCanonicalPathOrEmpty, and an empty result gives false. The
     * separator is added so a sibling sharing the prefix is rejected. With base "/d/web", the file
     * "/d/webx/a.mhtml" gives false, and so does the folder itself.
     */
    private static boolean isInsideDir(final String dir, final File file) {
        final String base = FileUtils.getCanonicalPathOrEmpty(new File(dir));
        final String path = FileUtils.getCanonicalPathOrEmpty(file);
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(path)) {
            return false;
        }
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * JavaScript follows the enable_javascript preference, off by default. Image loading uses the
     * inverse of auto_load_images, so images load automatically unless that preference is true.
     */
    public void applyWebSettings() {
        webView.getSettings().setJavaScriptEnabled(SettingsStore.INSTANCE.prefs.getBoolean("enable_javascript", false));
        webView.getSettings().setLoadsImagesAutomatically(!SettingsStore.INSTANCE.prefs.getBoolean("auto_load_images", false));
        GlobalState.downloadDir = FileUtils.getDownloadCacheDir(webView.getContext());
    }

    @Override
    public void onDestroy() {
        // The WebView stops loading, has its history and cache cleared, and is then destroyed and
        // nulled. The popup is dismissed next, and super.onDestroy runs last.
        if (null != webView) {
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        // Removing the listener and nulling showMeView stops the swing callbacks, which return
        // early on null.
        if (showMeView != null) {
            showMeView.animate().setListener(null);
            showMeView.clearAnimation();
            showMeView = null;
        }
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        super.onDestroy();
    }

    /**
     * 隐藏菜单.
     */
    public void hideWebMenu() {
        // The activity is captured now, because requireActivity would throw if the end callback
        // ran after the fragment is detached.
        final FragmentActivity activity = requireActivity();
        final int screenWidth = UiHelper.getScreenSize(requireContext()).x;
        // mainView slides right by the screen width over 400 ms. When the slide ends, the popup is
        // closed if showing, mainView is hidden and the yaokan_left_go view is shown.
        mainView.animate().setDuration(400).translationX(screenWidth).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                mainView.setVisibility(View.GONE);
                activity.findViewById(R.id.yaokan_left_go).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 操作按钮更新.
     *
     * @param view 视图
     */
    public void updateOperationButtons(final View view) {
        // The view must contain all four ids. The three buttons are shown only when SettingsStore
        // reports unlocked and web_more_operations in that view is visible; otherwise all three
        // are gone.
        final View download = view.findViewById(R.id.download_yaokan);
        final boolean enabled = SettingsStore.INSTANCE.isUnlocked();
        final View files = view.findViewById(R.id.files_yaokan);
        final View printJpg = view.findViewById(R.id.pdf_print_save);
        final int visibility;
        if (enabled && view.findViewById(R.id.web_more_operations).getVisibility() == View.VISIBLE) {
            visibility = View.VISIBLE;
            download.setVisibility(View.VISIBLE);
            files.setVisibility(View.VISIBLE);
        } else {
            visibility = View.GONE;
            files.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        }
        printJpg.setVisibility(visibility);
    }

    /**
     * 文件列表点击监听.
     *
     */
    public final class WebFileListClickListener
            implements View.OnClickListener {
        /**
         * 构建监听器.
         */
        public WebFileListClickListener() {}

        /**
         * Acts only when the fragment tagged information_list is an HtmlExplorerFragment. That
         * fragment is hidden, not removed, so its WebView and state stay. A WebFileListFragment
         * tagged web_file_list is then added on root_main.
         */
        @Override
        public void onClick(final View v) {
            final FragmentActivity activity = requireActivity();
            final FragmentManager manager = activity.getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();
            final Fragment prev = manager.findFragmentByTag("information_list");
            if (prev instanceof HtmlExplorerFragment) {
                transaction.hide(prev);
                transaction.add(R.id.root_main, new WebFileListFragment(), "web_file_list");
                transaction.commit();
            }
        }
    }
}
