/*
 * Shows a plain .txt file as a full-screen, portrait, screenshot-blocked reader that splits it
 * into sections and pages, with optional auto page turning and text-to-speech. onCreate wires the
 * panels and listeners, checks the intent's file, and hands loading to a background
 * ReaderLoadTask. Pages are read from a per-section cache file (currentFile) built by
 * PdfTextCache, and the position is kept in RecordDatabase as the section id (lastAccess) and a
 * page counter (currentPage). Forward moves go through showPage and backward moves through the
 * surface's previousPage callback; the firstPage flag lets the two agree on how currentPage is
 * stored. A main-thread Handler runs auto-flip, speech-driven advance and reset messages, and
 * onDestroy cancels them, stops speech, queues a cleanup of the file path and deletes its reading
 * record.
 */
package com.melrovik.privatebox.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.impl.WorkManagerImpl;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.ReadStateView;
import com.melrovik.privatebox.view.SimpleToggleButton;
import com.melrovik.privatebox.view.TipSeekBar;
import com.melrovik.privatebox.view.TxtReaderSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.BaseActivity;
import unnamed.MiscUtils;
import unnamed.ReaderBinding;
import unnamed.ViewStateCallback;
import unnamed.StringUtil;
import unnamed.CleanupTask;
import unnamed.ResultConsumer;
import unnamed.GlobalState;
import unnamed.ActivityClickListener;
import unnamed.ReadLimiter;
import unnamed.FileSaveRecord;
import unnamed.ReaderToggleListener;
import unnamed.FileCounter;
import unnamed.ReaderSwitchListener2;
import unnamed.SectionClickCallback;
import unnamed.ReaderSeekListener;
import unnamed.ActivityButtonListener;
import unnamed.PageSizeCheckedListener;
import unnamed.ReaderLoadTask;
import unnamed.UiHelper;
import unnamed.ProgressTipListener;
import unnamed.FileNameObfuscator;
import unnamed.SectionListAdapter;
import unnamed.ReaderViewModel;
import unnamed.TtsUtils;
import unnamed.FileUtils;
import unnamed.ActivityLauncher;
import unnamed.BackgroundExecutor;
import unnamed.RecordDatabase;
import unnamed.PdfRecord;
import unnamed.PdfTextCache;
import unnamed.PermissionUtils;
import unnamed.ReaderConfig;
import unnamed.SectionToPdfListener;
import unnamed.ExportCancelClickListener;
import unnamed.TipSeekListener;
import unnamed.TipSeekListener2;
import unnamed.SpeechRateListener;
import unnamed.ThemeColorClickListener;

/**
 * Shares its state (cache file, line counts, page geometry, speech engine) with the listener
 * classes it passes itself to, so those fields stay public and are read and written from several
 * callbacks.
 */
public class TXTReaderActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    public String filePath; // 文件路径
    public ReaderBinding binding;
    public TxtReaderSurface surface;
    public PdfTextCache sectionFiles;

    public ReadStateView readStateView;
    /**
     * Records which way the last move went: showPage leaves it true and previousPage leaves it
     * false, because forward moves store currentPage as one past the shown page and backward moves
     * store it as one before.
     */
    public boolean firstPage = true;
    public Handler handler; // 消息
    public ScheduledExecutorService scheduler;
    public ConstraintLayout topPanel;
    public ConstraintLayout bottomPanel;
    public ReaderConfig config;

    public TextView sectionsView; // 目录
    public TextToSpeech textToSpeech = null; // 语音
    public ReaderSession session;
    public ReaderViewModel viewModel;
    // 数据分页
    public int viewHeight = 350;
    public int viewWidth = 300;
    public int charsPerLine; // 每行的字符数
    /**
     * Number of lines in currentFile; readPageLines clamps its range to it and updatePageLabel
     * divides it into pages, so it must be re-read each time currentFile is rebuilt.
     */
    public int totalCount; // 正文总行数
    /**
     * Lines per page, set by updateTextSize from viewHeight and the font scale; it can be 0 when
     * the font is large, which pageCount treats as a single page.
     */
    public int pageSize; // 每页行数

    /**
     * Cache file of the current section only; each section change deletes it before building the
     * next one, and a null or deleted file makes showPage and previousPage rebuild it.
     */
    public File currentFile = null;

    public android.app.AlertDialog progressDialog;

    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is set before super.onCreate and the content view, so the window is
        // protected from the first frame and keeps screenshots and screen recording out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        UiHelper.setFullscreen(this, true);
        binding = ReaderBinding.bind(getLayoutInflater().inflate(R.layout.fragment_txt_reader, null, false));
        setContentView(binding.root);
        surface = binding.readerSurface;
        binding.hiddenView.setVisibility(View.GONE);

        config = new ReaderConfig(this);

        topPanel = binding.topPanel;
        bottomPanel = binding.bottomPanel;
        binding.backButton.setOnClickListener(new ActivityClickListener(this, 0));
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication());
        viewModel = new ViewModelProvider(this.getViewModelStore(), factory).get(ReaderViewModel.class);

        binding.bottomTipSwitch.setOnCheckedChangeListener(new ReaderSwitchListener2(this, 0));

        binding.lockSwitch.setOnCheckedChangeListener(new ReaderToggleListener(this, 1));

        binding.pageNumberSwitch.setOnCheckedChangeListener(new ReaderSwitchListener2(this, 1));
        binding.fontSwitch.setOnCheckedChangeListener(new ReaderToggleListener(this, 2));

        binding.modeSwitch.setOnCheckedChangeListener(new ReaderSwitchListener2(this, 2));
        ThemeColorClickListener.bind(binding.root, this::applyColors);

        binding.prevSectionButton.setOnClickListener(new ActivityButtonListener(this, 2));

        binding.prevPageButton.setOnClickListener(new ActivityClickListener(this, 1));

        binding.nextSectionButton.setOnClickListener(new ActivityButtonListener(this, 3));

        binding.nextPageButton.setOnClickListener(new ActivityClickListener(this, 2));

        binding.skipButton.setOnClickListener(new ActivityButtonListener(this, 4));

        binding.paragraphButton.setOnClickListener(new ActivityClickListener(this, 3));

        readStateView = binding.readStateView;
        binding.forwardButton.setOnClickListener(new ActivityButtonListener(this, 0));

        // 保存PDF页面选择
        RadioGroup pageSizeView = binding.pdfPageGroup;
        int pdfPageId = R.id.pdf_page_current;
        // Maps the stored PDF page size code to its radio button; any code not in the list falls
        // back to the current-page option.
        switch (config.pageSize) {
            case 13:
                pdfPageId = R.id.pdf_page_a3;
                break;
            case 14:
                pdfPageId = R.id.pdf_page_a4;
                break;
            case 15:
                pdfPageId = R.id.pdf_page_a5;
                break;
            case 24:
                pdfPageId = R.id.pdf_page_b4;
                break;
            case 25:
                pdfPageId = R.id.pdf_page_b5;
                break;
        }
        // The saved choice is checked before the listener is attached, so restoring it does not
        // fire PageSizeCheckedListener and write the value back.
        pageSizeView.check(pdfPageId);
        pageSizeView.setOnCheckedChangeListener(new PageSizeCheckedListener(this, 0));

        readStateView.setOnClickListener(new ActivityButtonListener(this, 1));

        // 目录选择
        sectionsView = binding.sectionsText;
        sectionsView.setOnClickListener(new SectionPopupClickListener());

        // Supplies the surface's page callbacks: forward flips go to showPage, backward flips are
        // handled here, and the panel methods switch between full-screen reading and the visible
        // top panel.
        surface.setPageListener(new ViewStateCallback() {
            @Override
            public void nextPage(int flip) {
                // While the read-state view is active, page turns come only from the handler and
                // speech callbacks, so touch flips are ignored.
                if (!readStateView.readState) {
                    showPage(flip, 1);
                }
            }

            @Override
            public void previousPage(int flip) {
                if (readStateView.readState) {
                    return;
                }
                // Closes an open menu before turning back, the same way the 10020 and 10050
                // messages do for forward flips.
                if (topPanel.getVisibility() == View.VISIBLE) {
                    surface.getPageListener().hidePanels();
                }
                RecordDatabase rd = new RecordDatabase(surface.getContext());

                PdfRecord pr = rd.findFileInfoByName(filePath);
                int current = pr.currentPage;
                String remark = rd.getFileRemark(filePath);
                boolean isNumberFile = PermissionUtils.isNumericRemark(remark);
                // After a forward move the stored page is one past the shown page, so going back
                // one page means subtracting 2; after a backward move the stored value already
                // points at the page to show.
                if (firstPage) {
                    current -= 2;
                }
                // A result below 1 means the start of the section was passed, so the previous
                // section is loaded and opened on its last page.
                if (current < 1) {
                    // With a numeric remark, sections are numbered and the previous one is simply
                    // lastAccess minus 1; below 0 there is nothing earlier and the flip is
                    // dropped.
                    if (isNumberFile) {
                        long lv = pr.lastAccess - 1;
                        // 退到头了
                        if (lv < 0) {
                            rd.close();
                            return;
                        }
                        pr.lastAccess = lv;
                        if (currentFile != null && currentFile.exists()) {
                            FileUtils.deleteFile(currentFile);
                        }
                        // The record must point at the new section before the cache is built,
                        // because PdfTextCache works from the stored position.
                        rd.updateFileInfoParentAndLength(pr.offset, lv, current);
                        currentFile = sectionFiles.createSplitCache(charsPerLine);
                        totalCount = FileUtils.readFileCount(currentFile);
                        // Last page of the new section rounded up, e.g. 45 lines with pageSize 20
                        // gives 2 full pages plus a partial one, so current becomes 3.
                        int cc = totalCount / pageSize;
                        current = totalCount % pageSize > 0 ? cc + 1 : cc;
                    } else {
                        // Otherwise the previous section comes from the saved records; an id of 0
                        // or less means none exists.
                        long lv = rd.findPreviousFileSaveId(pr.offset, pr.lastAccess);
                        // 退到头了
                        if (lv <= 0) {
                            rd.close();
                            return;
                        }
                        if (currentFile != null && currentFile.exists()) {
                            FileUtils.deleteFile(currentFile);
                        }
                        rd.updateFileInfoParentAndLength(pr.offset, lv, current);
                        // The wrapped cache is used for non-numeric sections, where the numeric
                        // branch uses the split cache; both are built with charsPerLine.
                        currentFile = sectionFiles.createWrappedCache(charsPerLine);
                        totalCount = FileUtils.readFileCount(currentFile);
                        int cc = totalCount / pageSize;
                        if (totalCount % pageSize > 0) {
                            cc++;
                        }
                        current = cc;
                    }
                }
                // Also covers a cache deleted elsewhere, such as by showPage at the end of the
                // text.
                if (currentFile == null || !currentFile.exists()) {
                    currentFile = sectionFiles.createCacheFile(charsPerLine);
                    totalCount = FileUtils.readFileCount(currentFile);
                }
                List<String> lines = null;
                int count = current;
                try {
                    // The record is reloaded because the branch above may have changed it, and
                    // count minus 1 is stored so that a later forward move can add 2 and land on
                    // the next page.
                    lines = readPageLines(currentFile, count);
                    pr = rd.findFileInfoByName(filePath);
                    rd.updateFileInfoParentAndLength(pr.offset, pr.lastAccess, count - 1);
                } catch (Exception ignored) {
                }
                FileSaveRecord fsr = rd.getFileSaveRecord(pr.lastAccess);
                rd.close();
                // The title is built from the decoded last path segment, or from the whole path
                // when it has no separator.
                int fileNameStart = filePath.lastIndexOf(File.separator);
                String ff = "";
                if (fileNameStart > -1) {
                    ff = FileNameObfuscator.getInstance().decodeDisplayName(filePath.substring(fileNameStart + 1));
                } else {
                    ff = FileNameObfuscator.getInstance().decodeDisplayName(filePath);
                }
                // Numeric sections show a 1-based number, so lastAccess 0 shows as section 1;
                // other sections append the saved record's name when one exists.
                if (isNumberFile) {
                    ff = StringUtil.joinBuilder(ff, " 第").append(pr.lastAccess + 1).append('节').toString();
                } else if (fsr != null) {
                    ff = StringUtil.joinBuilder(ff, " ").append(fsr.fileName).toString();
                }
                surface.setSectName(ff);
                updatePageLabel(totalCount, current);
                surface.setStrTxt(lines);
                refreshSpeech();
                // The new text and labels are set before the animation starts, so the flip shows
                // the page that was just loaded.
                surface.animateFlip(flip);
                firstPage = false;
            }

            @Override
            public boolean isPanelShown() {
                return topPanel.getVisibility() == View.VISIBLE;
            }

            @Override
            public void showPanels() {
                UiHelper.setFullscreen(TXTReaderActivity.this, false);
                UiHelper.setFullSize(surface, false);
                topPanel.setVisibility(TextView.VISIBLE);
            }

            @Override
            public void hidePanels() {
                UiHelper.setFullscreen(TXTReaderActivity.this, true);
                UiHelper.setFullSize(surface, true);
                topPanel.setVisibility(TextView.GONE);
            }
        });

        // 消息处理
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the looper that created the activity, so every case may touch views; the
                // codes used are 1006 for a toast, 10010 and 10030 to advance, 10020 and 10050 to
                // animate, and 10040 to reset.
                switch (msg.what) {
                    default:
                        super.handleMessage(msg);
                        break;
                    // Shows the text stored under the "process" key of the message bundle as a
                    // long toast.
                    case 1006:
                        Bundle bundle = msg.getData();
                        String process = bundle.getString("process");
                        Toast.makeText(surface.getContext(), process, Toast.LENGTH_LONG).show();
                        break;
                    // Auto page turning: each message shows the next page and schedules the next
                    // one after config.autoSeconds, e.g. 15 seconds gives a 15000 ms delay.
                    case 10010:
                        // 自动翻页
                        try {
                            showPage(0, 1);
                            if (handler != null && !isSpeechEnabled()) {
                                // With speech on, this chain stops and SpeechProgressListener
                                // advances with 10030 once an utterance finishes, so pages are not
                                // turned faster than they are read.
                                handler.sendEmptyMessageDelayed(10010, config.autoSeconds * 1000L);
                            }
                        } catch (Exception ex) {
                            // nothing
                        }
                        break;
                    // Posted at the end of showPage for a pdf argument of 0; 10050 is the same
                    // step with animateFlip(1).
                    case 10020:
                        if (topPanel.getVisibility() == View.VISIBLE) {
                            surface.getPageListener().hidePanels();
                        }
                        surface.animateFlip(0);
                        break;
                    case 10030:
                        try {
                            showPage(0, 1);
                        } catch (Exception ex) {
                            // nothing
                        }
                        break;
                    // Reset sent when the read limit is reached: clears both seek bars and the
                    // session counter, leaves read state, stops the scheduler and cancels every
                    // pending page message.
                    case 10040:
                        // 重置进度条
                        binding.positionSeek.setProgress(0);
                        binding.speedSeek.setProgress(0);
                        // Resetting the shared ReadLimiter lets showPage count reads again from
                        // zero.
                        GlobalState.sessionStore.reset();
                        readStateView.setReadState(false);
                        if (scheduler != null) {
                            scheduler.shutdown();
                        }
                        sectionsView.setEnabled(true);
                        surface.setSpeech(isSpeechEnabled());
                        if (handler != null) {
                            try {
                                handler.removeMessages(10010);
                                handler.removeMessages(10030);
                                handler.removeMessages(10020);
                                handler.removeMessages(10050);
                            } catch (Exception ex) {
                                // nothing
                            }
                        }
                        bottomPanel.setVisibility(TextView.GONE);
                        break;
                    case 10050:
                        if (topPanel.getVisibility() == View.VISIBLE) {
                            surface.getPageListener().hidePanels();
                        }
                        surface.animateFlip(1);
                        break;
                }
            }
        };
        SimpleToggleButton autoButton = binding.speechToggle;
        autoButton.setLeftTitle("关");
        autoButton.setRightTitle("开");
        // Starts from the saved choice, but isSpeechEnabled also needs the toggle enabled, which
        // happens only after the engine reports a successful init.
        autoButton.setChecked(config.speechEnabled);
        autoButton.setOnCheckedChangeListener(new ReaderToggleListener(this, 0));
        if (topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(TextView.GONE);
        }
        // 限制设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        // The size is read after the orientation lock, and the view size must be set before
        // updateTextSize, which derives the characters per line and the page size from it.
        Point point = UiHelper.getScreenSize(this);
        // The defaults of 300 by 350 are replaced with the screen size unless the screen width
        // already equals 300.
        if (viewWidth != point.x) {
            viewHeight = point.y;
            viewWidth = point.x;

            UiHelper.setFullSize(surface, true);
            surface.setViewHeight(viewHeight);
            surface.setDensity(UiHelper.getDensity(this));
            surface.setViewWidth(viewWidth);
        }
        surface.setTxtColor(config.txtColor);
        surface.setGroundColor(config.groundColor);

        // Needs config, the view size and the surface ready, so it runs only after all three are
        // set.
        updateTextSize();
        // 绑定控件
        readStateView = binding.readStateView;
        // 设置字体大小拖动条
        binding.fontSizeSeek.setOnSeekBarChangeListener(new ReaderSeekListener(this));
        // Setting the progress after the listener is attached lets ReaderSeekListener apply the
        // saved font size through its normal path.
        binding.fontSizeSeek.setProgress(config.fontSize);
        // 设置滚动速度
        binding.intervalSeek.setOnSeekBarChangeListener(new ProgressTipListener(this));
        binding.intervalSeek.setMaxTip("60");
        binding.intervalSeek.setMinTip(6);
        // Maps 6 to 60 seconds onto the bar's range, e.g. a max of 100 with autoSeconds 33 gives
        // 100 * 27 / 54 = 50.
        binding.intervalSeek.setProgress(binding.intervalSeek.getMax() * (config.autoSeconds - 6) / 54);

        TipSeekBar posSeek = binding.positionSeek;
        posSeek.setMaxTip(String.valueOf(posSeek.getMax()));
        posSeek.setOnSeekBarChangeListener(new TipSeekListener(this));

        TipSeekBar speedSeek = binding.speedSeek;
        speedSeek.setMaxTip(String.valueOf(speedSeek.getMax()));
        speedSeek.setOnSeekBarChangeListener(new TipSeekListener2(this));

        MiscUtils.setVolumeLevel(this, MiscUtils.getVolumeLevel(this));
        TipSeekBar speechSeek = binding.speechRateSeek;
        // The speech-rate bar stores rates times 100, so the tip shows max / 100, e.g. 200 shows
        // as 2.0.
        speechSeek.setMaxTip(String.valueOf((float) speechSeek.getMax() / 100f));
        speechSeek.setOnSeekBarChangeListener(new SpeechRateListener(this));
        int sp = config.speechRate;
        speechSeek.setProgress(sp);
        // The tip for a progress of 150 reads "1.5", and a progress of 0 is written as "0.0".
        speechSeek.setTip(sp == 0 ? "0.0" : String.valueOf((float) sp / 100f));
        if (textToSpeech != null) {
            // 语速
            textToSpeech.setSpeechRate((float) sp / 100f);
        }
        if (isSpeechEnabled()) {
            surface.setSpeech(true);
            surface.setTTS(textToSpeech);
        } else {
            surface.setSpeech(false);
        }
        // Everything below needs a readable file path, so the activity finishes and returns early
        // when the URI is missing, the path is not a .txt file, or the file does not exist.
        Intent intent = ActivityLauncher.getIntent(this);
        Uri uri = intent.getData();
        // 取得文件路径
        if (null == uri) {
            finish();
            return;
        }
        filePath = FileUtils.getFilePathFromUri(this, uri);
        if (filePath == null || filePath.trim().isEmpty() || !filePath.toLowerCase().endsWith(".txt")) {
            finish();
            return;
        }
        File fi = new File(filePath);
        if (!fi.exists()) {
            finish();
            return;
        }
        // The file is touched before any cache or record work starts on its path.
        FileUtils.touchFile(fi);
        ImportTextView importView = binding.importTextView;
        // The import view appears only when it is enabled, and then gets the file's canonical
        // path; an empty path adds nothing.
        importView.setVisibility(importView.importEnabled ? View.VISIBLE : View.GONE);
        // 加载摘要
        if (importView.getVisibility() == View.VISIBLE) {
            ArrayList<String> strs = new ArrayList<>();
            String sm = FileUtils.getCanonicalPathOrEmpty(fi);
            if (!TextUtils.isEmpty(sm)) {
                strs.add(sm);
            }
            importView.setImportFile(strs);
        }
        // 加载对话框
        if (progressDialog == null) {
            // Created once and reused; it is shown here before the background ReaderLoadTask
            // starts.
            progressDialog = (android.app.AlertDialog) UiHelper.createProgressDialog(topPanel.getContext());
        }
        progressDialog.show();
        // plainSource must be true before ReaderLoadTask runs, since that task works with this
        // cache object.
        sectionFiles = new PdfTextCache(this, filePath);
        sectionFiles.plainSource = true;
        // The session holds only the path and the surface's context; its version and tag keep
        // their defaults.
        session = new ReaderSession(filePath, surface.getContext());
        // 进入数据加载作业
        BackgroundExecutor.get().execute(new ReaderLoadTask(this, 0));
    }

    @Override
    public final void onDestroy() {
        // Pending page messages are removed and the handler cleared, so speech callbacks that
        // check the handler for null stop posting once the activity is gone.
        if (handler != null) {
            handler.removeMessages(10010);
            handler.removeMessages(10020);
            handler.removeMessages(10030);
            handler.removeMessages(10040);
            handler.removeMessages(10050);
            handler = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (surface != null) {
            surface = null;
        }
        // Work only happens when the file is still on disk: a CleanupTask for the path runs on
        // WorkManager's background executor, and the reading record found by that path is deleted.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                WorkManagerImpl wm = WorkManagerImpl.getInstance(this);
                Objects.requireNonNull(wm);
                CleanupTask t = new CleanupTask(wm, filePath, true);
                wm.getWorkTaskExecutor().executeOnBackgroundThread(t);
                // 删除阅读记录
                RecordDatabase recordDb = new RecordDatabase(this);
                // The record may be null if it was never created, so deletion is skipped in that
                // case.
                PdfRecord pr = recordDb.findFileInfoByName(filePath);
                if (pr != null) {
                    recordDb.deleteFileInfo(pr.offset);
                }
                recordDb.close();
            }
        }
        super.onDestroy();
    }

    /**
     * Derives the text size and page geometry from the font setting; showPage and previousPage
     * depend on charsPerLine and pageSize, so it must run again whenever the size or font changes.
     */
    public final void updateTextSize() {
        int m = getResources().getDimensionPixelSize(R.dimen.setting_thumb_text_size);
        // The thumb text size is scaled by 6 plus the font level, e.g. 3 px with fontSize 4 gives
        // m = 30.
        m *= (6 + config.fontSize);
        // With m = 30 and a 1080 px width this gives 36 - 2 = 34 characters per line.
        charsPerLine = viewWidth / m - 2;
        // With m = 30 and a 2340 px height this gives 78 / 2 = 39 lines per page.
        pageSize = viewHeight / m / 2;
        surface.setTextSize(m);
    }

    // 以下是页面的校验和显示

    /* 加载页面内容 */
    public final void showPage(int pdf, int page) {
        // Shows the next page, moving to the next section when the current one runs out; pdf picks
        // the flip animation and page 1 means a forward step.
        RecordDatabase rd = new RecordDatabase(bottomPanel.getContext());

        String remark = rd.getFileRemark(filePath);
        boolean isNumberFile = PermissionUtils.isNumericRemark(remark);
        // A missing cache is rebuilt for the stored section before any page is read.
        if (currentFile == null || !currentFile.exists()) {
            currentFile = sectionFiles.createCacheFile(charsPerLine);
            totalCount = FileUtils.readFileCount(currentFile);
        }
        File pos = currentFile;
        PdfRecord rec = rd.findFileInfoByName(filePath);
        List<String> lines = new ArrayList<>();
        int index = rec.currentPage;
        // Only after a backward move is 2 added, because that move stored one page before the
        // shown page; after a forward move the stored value is already the next page.
        if (!firstPage && page == 1) {
            index += 2;
        }
        // A read failure leaves lines empty, which is handled the same as running past the end of
        // the section.
        try {
            lines = readPageLines(pos, index);
        } catch (Exception ignored) {
        }
        try {
            // An empty page means the section is finished, so the next section id is looked up.
            if (lines.isEmpty()) {
                // 取下一个文件
                long nl;
                if (isNumberFile) {
                    nl = rec.lastAccess + 1;
                    // Numeric sections stop when nl times 100 exceeds the remark's value, e.g.
                    // remark "350" with lastAccess 3 gives nl 4 and 400 > 350, so nl becomes 0.
                    if (nl * 100 > Integer.parseInt(remark)) {
                        nl = 0;
                    }
                } else {
                    nl = rd.findNextFileSaveId(rec.offset, rec.lastAccess);
                }
                // No next section: the record goes back to section 0 page 1, the cache is deleted,
                // and nothing new is shown.
                if (nl == 0 || nl == rec.lastAccess) {
                    rd.updateFileInfoParentAndLength(rec.offset, 0, 1);
                    rd.close();
                    if (currentFile != null && currentFile.exists()) {
                        FileUtils.deleteFile(currentFile);
                    }
                    return;
                }
                // 阅读次数限制检查
                if (firstPage) {
                    // The read limit is checked only when firstPage is true, meaning the previous
                    // move was forward.
                    ReadLimiter sess = GlobalState.sessionStore;
                    // A positive limit counts sections read, and reaching it posts 10040 and
                    // stops; a limit of 0 or less only sets the count to 1.
                    if (sess.limit > 0) {
                        if (sess.getCount() < sess.limit) {
                            sess.increment();
                        } else {
                            handler.sendEmptyMessage(10040);
                            rd.close();
                            return;
                        }
                    } else {
                        sess.count = 1;
                    }
                }
                // index is set to 0 here, but the second empty-page block replaces it with the
                // stored page 1 before any read.
                rec.lastAccess = nl;
                index = 0;
                if (currentFile != null && currentFile.exists()) {
                    FileUtils.deleteFile(currentFile);
                }
                // The old section file is deleted and the record is moved to the new section
                // before createCacheFile builds the file for it.
                rd.updateFileInfoParentAndLength(rec.offset, nl, 1);
                currentFile = sectionFiles.createCacheFile(charsPerLine);
                totalCount = FileUtils.readFileCount(currentFile);
            } else {
                // The page was found, so the record stores one past it, e.g. showing page 4 stores
                // 5 for the next forward move.
                rd.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, index + 1);
            }
            // Still empty only after a section change; the record is reloaded so the first page of
            // the new cache is read and stored.
            if (lines.isEmpty()) {
                rec = rd.findFileInfoByName(filePath);
                index = rec.currentPage;
                lines = readPageLines(currentFile, index);
                rd.updateFileInfoParentAndLength(rec.offset, rec.lastAccess, index + 1);
            }
        } catch (Exception e) {
            rd.close();
            return;
        }
        rd.close();
        // 显示文件名
        if (isNumberFile) {
            // 提取文件名, 解密
            int fileNameStart = filePath.lastIndexOf(File.separator);
            // Same title rule as previousPage: the decoded file name plus the 1-based section
            // number.
            if (fileNameStart > -1) {
                surface.setSectName(StringUtil.joinBuilder(FileNameObfuscator.getInstance().decodeDisplayName(filePath.substring(fileNameStart + 1)), " 第")
                        .append(rec.lastAccess + 1).append('节').toString());
            } else {
                surface.setSectName(FileNameObfuscator.getInstance().decodeDisplayName(filePath) + " 第" + (rec.lastAccess + 1) + "节");
            }
        } else {
            // For non-numeric sections the title is just the saved record's name, left unchanged
            // when there is none.
            FileSaveRecord fsr = rd.getFileSaveRecord(rec.lastAccess);
            if (fsr != null) surface.setSectName(fsr.fileName);
        }
        // index is the page being shown, not the stored value, so the label reads e.g. 4/7.
        updatePageLabel(totalCount, index);
        surface.setStrTxt(lines);
        refreshSpeech();
        // The flip runs through the handler, and pdf 0 posts 10020 while any other value posts
        // 10050.
        handler.sendEmptyMessage(pdf == 0 ? 10020 : 10050);
        // Marks the last move as forward, so the next previousPage subtracts 2 from the stored
        // page.
        firstPage = true;
    }

    // 颜色设置
    public final void applyColors(int txtColor, int groundColor, int titleColor) {
        // Each color is saved to config and then read back from config into the surface, so the
        // surface shows the stored value; the flip redraws the page.
        config.setTxtColor(txtColor);
        surface.setTxtColor(config.txtColor);
        config.setGroundColor(groundColor);
        surface.setGroundColor(config.groundColor);
        config.setTitleColor(titleColor);
        surface.setTitleColor(config.titleColor);
        surface.animateFlip(0);
    }

    // 分页计算页数
    public static int pageCount(int total, int pageSize) {
        // Returns at least 1, which also keeps a pageSize of 0 from dividing by zero.
        if (total == 0 || pageSize == 0) {
            return 1;
        }
        // Rounds up, e.g. 45 lines with pageSize 20 gives quotient 2 and remainder 5, so 3 pages.
        int remainder = total % pageSize;
        int quotient = total / pageSize;
        if (remainder != 0) {
            quotient++;
        }
        return quotient;
    }

    /* 显示当前页数信息 */
    public final void updatePageLabel(int total, int current) {
        // Uses the current pageSize, so the total updates when the font changes the lines per
        // page.
        int cc = pageCount(total, pageSize);
        // 显示页码
        surface.setStrPage(current + "/" + cc);
    }

    /**
     * Called after each new page; when the surface cannot speak, the old engine is stopped and
     * dropped and a new one is created on the default engine.
     */
    public final void refreshSpeech() {
        // On other results the existing engine is kept.
        if (surface.speak() == TextToSpeech.ERROR) {
            if (null != textToSpeech) {
                textToSpeech.stop();
                textToSpeech.shutdown();
                textToSpeech = null;
            }
            // With no default engine, textToSpeech stays null and the toggle keeps its state.
            String p = TtsUtils.getDefaultTtsEngine(surface.getContext());
            if (null != p) {
                textToSpeech = TtsUtils.createTextToSpeech(surface.getContext(), new SpeechInitListener(), p);
            }
        }
    }

    /**
     * The toggle is enabled only after a successful SpeechInitListener.onInit, so a checked toggle
     * alone does not mean speech can run.
     */
    public final boolean isSpeechEnabled() {
        return binding.speechToggle.isEnabled() && binding.speechToggle.isChecked();
    }

    public final List<String> readPageLines(File file, int page) {
        int st = pageSize * (page - 1);
        int ed = pageSize * page - 1;
        if (ed > totalCount) {
            ed = totalCount;
        }
        FileCounter fileCounter = new FileCounter(file);
        return fileCounter.readRange(st, ed);
    }

    /**
     * Opens the section list as a popup the size of the reader view, and keeps the list in sync
     * with the view model while the popup is open.
     */
    public final class SectionPopupClickListener implements View.OnClickListener {
        public final TXTReaderActivity outerActivity = TXTReaderActivity.this;

        @Override
        public void onClick(View v) {
            Context content = sectionsView.getContext();
            PopupWindow sectionSelector = new PopupWindow(content);
            View v1 = LayoutInflater.from(content).inflate(R.layout.section_list, null);
            sectionSelector.setContentView(v1);
            sectionSelector.setWidth(viewWidth);
            sectionSelector.setHeight(viewHeight);
            LinearLayoutManager layoutManager = new LinearLayoutManager(content);
            View sectionClose = v1.findViewById(R.id.section_select_close);
            RecyclerView sectionList = v1.findViewById(R.id.section_list);

            Button sectButton = v1.findViewById(R.id.section_to_pdf);
            // Listens for section export results; an intent with task_close set reloads the
            // record, pushes it to the view model, refreshes the list and unregisters itself.
            BroadcastReceiver sectBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra("task_close", false)) {
                        RecordDatabase rd = RecordDatabase.INSTANCE;
                        PdfRecord rec = rd.findFileInfoByName(filePath);
                        viewModel.saveRecord(rec);
                        RecyclerView.Adapter adapter = sectionList.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                        context.unregisterReceiver(this);
                    }
                }
            };
            // The close control gets the export button, the popup and the receiver so it can tidy
            // up all three.
            sectionClose.setOnClickListener(new ExportCancelClickListener(this, sectButton, sectionSelector, sectBroadcastReceiver));
            sectionList.setLayoutManager(layoutManager);

            String fPath = filePath;
            if (fPath != null) {
                RecordDatabase rd = RecordDatabase.INSTANCE;
                String r = rd.getFileRemark(fPath);
                PdfRecord rec = rd.findFileInfoByName(filePath);
                // A numeric remark or a locked record uses the export button path; otherwise the
                // broadcast receiver is registered instead, so only one of the two is set up.
                boolean isNumeric = PermissionUtils.isNumericRemark(r) || rec.locked;
                if (!isNumeric) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.melrovik.privatebox.textsections");
                    getApplicationContext().registerReceiver(sectBroadcastReceiver, intentFilter);
                }
                if (isNumeric) {
                    int eid = 0;
                    RecyclerView.Adapter adapter = sectionList.getAdapter();
                    // eid stays 0 unless the list already has an adapter with more than 400 items,
                    // in which case it is that count.
                    if (adapter != null && adapter.getItemCount() > 400) {
                        eid = adapter.getItemCount();
                    }
                    sectButton.setVisibility(TextView.VISIBLE);
                    sectButton.setOnClickListener(new SectionToPdfListener(this, eid, content, sectButton));
                }
                // The adapter is built from the current record, and SectionClickCallback receives
                // the popup so a selection can close it.
                SectionListAdapter adapter = new SectionListAdapter(rec, new SectionClickCallback(this, sectionSelector, 5), sectionList);
                sectionList.setAdapter(adapter);
                viewModel.saveRecord(rec);

                // Observes the view model's records for this activity, and the observer is removed
                // when the popup closes so it does not outlive the list it updates.
                ResultConsumer recordsObserver = new ResultConsumer(TXTReaderActivity.this, adapter, 0);
                viewModel.getRecordsLiveData().observe(TXTReaderActivity.this, recordsObserver);
                sectionSelector.setOnDismissListener(() -> viewModel.getRecordsLiveData().removeObserver(recordsObserver));
            }
            // Shown at the top of the reader surface, 80 px down.
            sectionSelector.showAtLocation(surface, Gravity.TOP, 0, 80);
        }
    }

    /**
     * Drives speech-based reading: only utterance IDs that start with "pbox" are handled, and
     * finished ones advance the page.
     */
    public final class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onDone(String arg) {
            if (arg != null && arg.startsWith("pbox")) {
                // Posts 10030 only while read state is on and speech is enabled, and skips it once
                // onDestroy has cleared the handler.
                if (readStateView.readState && isSpeechEnabled()) {
                    Handler h = handler;
                    if (h != null) {
                        h.sendEmptyMessage(10030);
                    }
                }
            }
        }

        @Override
        public void onError(String arg) {
            if (arg != null && arg.startsWith("pbox")) {
                // A failed utterance shuts down the engine, then the surface and config are set to
                // the toggle's current state.
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                }
                surface.setSpeech(isSpeechEnabled());
                config.setSpeechEnabled(isSpeechEnabled());
            }
        }

        @Override
        public void onStart(String arg) {
            // nothing
        }
    }

    /**
     * Init callback for engines made by refreshSpeech: the speech toggle stays disabled unless
     * initialization succeeds.
     */
    public final class SpeechInitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            SimpleToggleButton sw = binding.speechToggle;
            // 初始化为false
            sw.setEnabled(false);
            // On success the toggle is enabled and the saved checked state restored, then the
            // listener, rate and engine are attached before the first speak.
            if (status == TextToSpeech.SUCCESS) {
                // 初始化开关
                sw.setEnabled(true);
                if (config.speechEnabled) {
                    sw.setChecked(true);
                }
                // Registered here because utterance callbacks only start once the engine is ready.
                textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener());
                if (config != null) {
                    // 语速
                    textToSpeech.setSpeechRate((float) config.speechRate / 100f);
                }
                surface.setTTS(textToSpeech);
                surface.speak();
            } else {
                // On failure the toggle stays disabled, so isSpeechEnabled returns false until a
                // later init succeeds.
                Toast.makeText(sw.getContext(), R.string.INIT_TEXTTOSPEECH_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Holds the file path and context for one reading session; the activity creates it once the
     * file has been checked.
     */
    public final class ReaderSession {
        public final String path;
        /**
         * Starts at version 1 with an empty tag, and nothing shown here changes either value.
         */
        public int version = 1;

        public String tag = "";
        public final Context context;

        public ReaderSession(String path, Context context) {
            this.path = path;
            this.context = context;
        }
    }
}
