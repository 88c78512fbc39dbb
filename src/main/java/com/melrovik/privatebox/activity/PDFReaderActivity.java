/*
 * Shows a PDF, found through the launching intent's data URI, as a vertical list of pages.
 * onCreate resolves the URI to a path, copies the file into a .pbtmpcache folder, and gives
 * PdfPageAdapter both the original path and the copy's canonical path; tapping a page toggles the
 * bottom control bar. The pdf_list button opens a full-screen page-list popup, built once by
 * SectionListClickListener and afterwards only re-highlighted. onDestroy empties the temporary
 * copy folder and the PDF image cache.
 */
package com.melrovik.privatebox.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.TouchScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.BaseActivity;
import unnamed.ClickDispatcher;
import unnamed.CommonUtils;
import unnamed.DrawableBackground;
import unnamed.FileUtils;
import unnamed.ListenerAdapter;
import unnamed.PageDividerDecoration;
import unnamed.PdfPageAdapter;
import unnamed.PageAdapter;
import unnamed.UiHelper;
import unnamed.ViewClickListener2;

@SuppressWarnings("deprecation")
public class PDFReaderActivity extends BaseActivity {

    public static final int NO_FLAG = 0;

    /**
     * Resolved from the intent URI in onCreate; if it is null, the activity finishes before any
     * view is wired.
     */
    public String filePath;
    /**
     * Created on the first page-list click and reused afterwards, so its page labels are built
     * only once per activity.
     */
    public PopupWindow sectionPopup;
    public RecyclerView pageRecyclerView;
    public View controlBar;

    /**
     * The current page is taken as the last visible item of pageRecyclerView, so a page only
     * partly shown at the bottom already counts as current.
     */
    public final class SectionListClickListener implements View.OnClickListener {
        public final PDFReaderActivity outer = PDFReaderActivity.this;
        public final PDFReaderActivity activity = PDFReaderActivity.this;

        @Override
        public final void onClick(View view) {
            Context context = view.getContext();
            // 获取界面RecyclerView的LayoutManager
            LinearLayoutManager rvLayoutManager = (LinearLayoutManager) pageRecyclerView
                    .getLayoutManager();
            if (sectionPopup == null) {
                sectionPopup = new PopupWindow(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                // 引入自定义的布局
                View popupView = inflater.inflate(R.layout.section_list,
                        null);
                sectionPopup.setContentView(popupView);
                Drawable drawable = new DrawableBackground();
                popupView.setBackground(drawable);
                popupView.findViewById(R.id.section_select_close).setOnClickListener(
                        new ViewClickListener2(this, 3));
                Point screenSize = UiHelper
                        .getScreenSize(context);
                // Sized to the full screen so the list covers the reader; showAtLocation below
                // pins it to the top.
                sectionPopup.setWidth(screenSize.x);
                sectionPopup.setHeight(screenSize.y);
                RecyclerView section_list = popupView
                        .findViewById(R.id.section_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        context);
                section_list.setLayoutManager(layoutManager);
                RecyclerView.Adapter baseAdapter = pageRecyclerView.getAdapter();
                int pageCount = baseAdapter.getItemCount();
                // With zero pages, no adapter is set and the popup opens empty; later clicks then
                // skip selectPage because getAdapter returns null.
                if (pageCount > 0) {
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < pageCount; i++) {
                        // Labels are one-based, e.g. index 0 becomes 第1页 and index 9 becomes 第10页.
                        data.add(new StringBuilder("第").append(i + 1).append("页").toString());
                    }
                    PageAdapter adapter = new PageAdapter(
                            rvLayoutManager.findLastVisibleItemPosition(), data,
                            new ListenerAdapter(this,
                                    rvLayoutManager, 2));
                    section_list.setAdapter(adapter);
                    int firstItem = layoutManager
                            .findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    int position = rvLayoutManager.findLastVisibleItemPosition();
                    // Right after setAdapter the popup list has not been laid out yet and has no
                    // children, so both lookups return RecyclerView.NO_POSITION (-1) and any page
                    // from 0 up takes scrollToPosition. The else path, scrolling by the row's top
                    // so it sits at the top edge, applies only when that row is already laid out.
                    if (position <= firstItem || position > lastItem) {
                        section_list.scrollToPosition(position);
                    } else {
                        View child = section_list.getChildAt(position - firstItem);
                        int top = child.getTop();
                        section_list.scrollBy(0, top);
                    }

                }
            } else {
                // 获取RecyclerView并更新其中内容
                View popupView = sectionPopup.getContentView();
                RecyclerView section_list = popupView
                        .findViewById(R.id.section_list);
                // Later clicks only move the highlight to the current page; the labels are not
                // rebuilt, so the page count stays the one seen on first open.
                int position = rvLayoutManager.findLastVisibleItemPosition();
                PageAdapter arrayAdapter = (PageAdapter) section_list
                        .getAdapter();
                if (arrayAdapter != null) {
                    arrayAdapter.selectPage(position);
                }
            }
            sectionPopup.showAtLocation(pageRecyclerView,
                    Gravity.TOP, 0, 0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // 禁止截屏
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The secure flag is set before super.onCreate, so no frame of the document is ever
        // captured in screenshots or the recents preview.
        super.onCreate(savedInstanceState);
        // 设置Activity全屏模式显示
        UiHelper.setImmersive(this, true);
        // 初始化页面布局
        setContentView(R.layout.fragment_pdf_explorer2);
        // 获取底部工具条视图
        controlBar = findViewById(R.id.pdf_control_bar);
        Intent intent = ActivityLauncher.getIntent(PDFReaderActivity.this);
        Uri uri = intent.getData();
        // Without a data URI or a resolvable path there is nothing to show, so the activity
        // finishes and returns before any view or cache work.
        if (uri == null) {
            finish();
            return;
        }
        filePath = FileUtils.getFilePathFromUri(PDFReaderActivity.this,
                uri);
        if (filePath == null) {
            finish();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pageRecyclerView = findViewById(R.id.scroll_pdf_view);
        RecyclerView.RecycledViewPool recycledViewPool = pageRecyclerView.getRecycledViewPool();
        recycledViewPool.clear();
        // The pool is cleared, and then idle page views of type 0 are capped at 3, or 2 on low-end
        // devices, which limits how many pages sit unused in memory.
        int loadCount = 3;
        if (ActivityLauncher.isLowEndDevice(PDFReaderActivity.this)) {
            loadCount = 2;
        }
        recycledViewPool.setMaxRecycledViews(0, loadCount);
        pageRecyclerView.setRecycledViewPool(recycledViewPool);
        // 这样我们就使用默认的线性列表布局
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // 然后给RecyclerView设置这个布局
        pageRecyclerView.setLayoutManager(mLinearLayoutManager);
        File pdfCacheDir = FileUtils.getPbCacheDir();
        File tmpDir = new File(pdfCacheDir, ".pbtmpcache");
        FileUtils.ensureDirectory(tmpDir);
        File pdfFile = new File(filePath);
        // The copy is named after the original plus .tmp, e.g. book.pdf becomes book.pdf.tmp
        // inside .pbtmpcache.
        File pdftmpFile = new File(tmpDir, pdfFile.getName() + ".tmp");
        FileUtils.recreateFile(pdftmpFile);
        String pdftmpPath = null;
        // If opening or copying fails, the exception is swallowed and pdftmpPath stays null, which
        // is then what PdfPageAdapter receives.
        try {
            InputStream pdfInput = new FileInputStream(pdfFile);
            OutputStream output = new FileOutputStream(pdftmpFile);
            FileUtils.copyStream(pdfInput, output);
            pdftmpPath = FileUtils.getCanonicalPathOrEmpty(pdftmpFile);
        } catch (Exception e) {
        }
        // onPdfRead flips the control bar between VISIBLE and GONE each time the page view reports
        // it.
        PdfPageAdapter adapter = new PdfPageAdapter(PDFReaderActivity.this, filePath, pdftmpPath,
                new TouchScaleImageView.PdfReadListener() {

                    @Override
                    public final void onPdfRead() {
                        if (controlBar.getVisibility() == View.VISIBLE) {
                            controlBar.setVisibility(View.GONE);
                        } else {
                            controlBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
        pageRecyclerView.setAdapter(adapter);
        findViewById(R.id.pdf_list)
                .setOnClickListener(new SectionListClickListener());
        findViewById(R.id.exit_pdf_explorer)
                .setOnClickListener(new ClickDispatcher(PDFReaderActivity.this,
                        adapter, 4));
        // Import this file
        ImportTextView import_btn = findViewById(R.id.import_this_pdf);
        import_btn.setVisibility(View.VISIBLE);
        ArrayList<String> textbooks = new ArrayList<>();
        String pdfCanonPath = FileUtils.getCanonicalPathOf(filePath);
        // Only a non-empty canonical path is added; if the lookup fails, the import button
        // receives an empty list.
        if (!TextUtils.isEmpty(pdfCanonPath)) {
            textbooks.add(pdfCanonPath);
        }
        import_btn.setImportFile(textbooks);
        pageRecyclerView.addItemDecoration(new PageDividerDecoration(
                pageRecyclerView.getContext()));
        // With flings consumed by NoFlingListener, pages move only as far as the finger drags
        // them.
        pageRecyclerView.setOnFlingListener(new NoFlingListener());
    }

    @Override
    public final void onDestroy() {
        // This is the same .pbtmpcache folder onCreate copied the PDF into; it is emptied before
        // the image cache and before super.onDestroy.
        FileUtils.clearSubCache(".pbtmpcache");
        File imageDir = CommonUtils.getPdfCacheImageDir();
        FileUtils.clearDirectory(imageDir);
        super.onDestroy();
    }
}
