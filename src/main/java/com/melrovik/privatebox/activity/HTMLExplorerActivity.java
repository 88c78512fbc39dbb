/*
 * Shows a local HTML or MHTML file, named by the launching Intent, in a WebView inside a secure
 * window. JavaScript and network loads are turned off. When a page finishes loading, the file is
 * offered to the import button. An MHTML file is offered by its own path; any other page is first
 * saved as a web archive beside it. onCreate resolves the file, configures the WebView and its
 * client, and loads the file Uri, and onDestroy stops and destroys the WebView.
 */
package com.melrovik.privatebox.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.ExplorerChromeClient;
import unnamed.BaseActivity;
import unnamed.ClickHandler;
import unnamed.ViewClickListener2;
import unnamed.SafeWebViewClient;
import unnamed.MimeTypes;
import unnamed.FileUtils;
import unnamed.ActivityLauncher;

public class HTMLExplorerActivity extends BaseActivity {

    public WebView webView;
    /**
     * Set in onCreate from the Intent's Uri and read by the page-finished callback; it stays null
     * when no Uri or path resolves, and then no import is offered.
     */
    public File currentFile;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and the content view, so the window is secure
        // from its first frame and its content cannot be captured in screenshots.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_html_explorer);

        ImportTextView importBtn = findViewById(R.id.import_this_html);
        // The button is shown only when import is enabled; the page-finished callback checks this
        // visibility before handing it any path.
        importBtn.setVisibility(importBtn.importEnabled ? View.VISIBLE : View.GONE);

        WebView web = findViewById(R.id.html_show);
        this.webView = web;
        web.clearCache(true);

        WebSettings ws = this.webView.getSettings();
        // Scripts, popups, geolocation and network loads are off, and the WebView is told it has
        // no network. File access stays on because the page is loaded from a file Uri.
        ws.setJavaScriptEnabled(false);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setBlockNetworkLoads(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(false);
        ws.setGeolocationEnabled(false);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setBlockNetworkImage(false);
        ws.setLoadsImagesAutomatically(true);
        this.webView.setNetworkAvailable(false);
        this.webView.setWebChromeClient(new ExplorerChromeClient());
        this.webView.setWebViewClient(new SafeWebViewClient() {
            // Offers the page for import, saving non-MHTML pages as a web archive first
            @Override
            public final void onPageFinished(WebView view, String url) {
                // Runs after each finished load and does nothing if there is no current file or it
                // no longer exists.
                if (HTMLExplorerActivity.this.currentFile != null && HTMLExplorerActivity.this.currentFile.exists()) {
                    String name = HTMLExplorerActivity.this.currentFile.getName().toLowerCase();
                    File outFile;
                    if (name.endsWith(".mhtml") || name.endsWith(".mht")) {
                        ArrayList<String> importPaths = new ArrayList<>();
                        String path = FileUtils.getCanonicalPathOrEmpty(HTMLExplorerActivity.this.currentFile);
                        if (!TextUtils.isEmpty(path)) {
                            importPaths.add(path);
                        }
                        if (importBtn.getVisibility() == View.VISIBLE) {
                            importBtn.setImportFile(importPaths);
                        }
                    } else {
                        // The archive goes in the same directory, named from stripExtension of the
                        // file name plus .mhtml. The file is created first, and the archive is
                        // written and offered only when its canonical path is non-empty.
                        File parent = HTMLExplorerActivity.this.currentFile.getParentFile();
                        outFile = new File(parent, FileUtils.stripExtension(HTMLExplorerActivity.this.currentFile.getName()) + ".mhtml");
                        FileUtils.touchFile(outFile);
                        String outPath = FileUtils.getCanonicalPathOrEmpty(outFile);
                        if (!TextUtils.isEmpty(outPath)) {
                            HTMLExplorerActivity.this.webView.saveWebArchive(outPath);
                        }
                        ArrayList<String> importPaths = new ArrayList<>();
                        if (!TextUtils.isEmpty(outPath)) {
                            importPaths.add(outPath);
                        }
                        if (importBtn.getVisibility() == View.VISIBLE) {
                            importBtn.setImportFile(importPaths);
                        }
                    }
                }
            }
        });

        View exitBtn = findViewById(R.id.exit_html_explorer);
        exitBtn.setOnClickListener(new ViewClickListener2(this, 1));

        Intent intent = ActivityLauncher.getIntent(this);
        Uri uri = intent.getData();
        // Without a Uri or a resolvable path the activity stays open with an empty WebView and no
        // print button; a path to a missing file closes it.
        if (uri == null) {
            return;
        }
        String path = FileUtils.getFilePathFromUri(this, uri);
        if (path == null) {
            return;
        }
        this.currentFile = new File(path);
        if (!this.currentFile.exists()) {
            finish();
            return;
        }

        // Both branches load the same file Uri; only the branch for types starting with mht
        // catches any Throwable from loadUrl.
        String mime = MimeTypes.getType(path);
        Uri fileUri = Uri.fromFile(this.currentFile);
        if (mime.startsWith("mht")) {
            try {
                this.webView.loadUrl(fileUri.toString());
            } catch (Throwable t) {
            }
        } else {
            this.webView.loadUrl(fileUri.toString());
        }

        // The print button is shown only once a file has been loaded.
        View printBtn = findViewById(R.id.html_print_pdf);
        printBtn.setVisibility(View.VISIBLE);
        printBtn.setOnClickListener(new ClickHandler(this, 2));
    }

    @Override
    public final void onDestroy() {
        // The WebView is stopped, its cache cleared and the view destroyed before super.onDestroy;
        // the field is nulled so the destroyed view is not reused.
        WebView wv = this.webView;
        if (wv != null) {
            wv.stopLoading();
            this.webView.clearCache(true);
            wv.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }
}
