/*
 * Shows a plain-text document page by page, reading fixed ranges of rows from a cache file for the
 * current section and saving the current section and page in RecordDatabase after every turn.
 * Forward turns run through the static turnToNextPage and backward turns through the surface's
 * page listener. When a page comes back empty or drops below page 1, both move to the adjacent
 * section, rebuild cacheFile and pageCount, then refresh the title, page indicator and text on the
 * surface. A Handler drives automatic turning, flip animations and stopping of auto reading
 * through message codes 1001 to 1005, and TextToSpeech callbacks can post further turns.
 * onCreateView calls updateLayoutMetrics to set rowsPerPage and charsPerLine before the background
 * load starts.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.view.ReadStateView;
import com.melrovik.privatebox.view.SimpleToggleButton;
import com.melrovik.privatebox.view.TipSeekBar;
import com.melrovik.privatebox.view.TxtReaderSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class ReaderFragment extends BaseFragment {

    public static final int DEFAULT_INDEX = 0;
    public String txtPath;
    public AlertDialog loadingDialog;
    public Handler uiHandler;
    public ScheduledExecutorService scheduler;
    /**
     * Fallback screen size in pixels. onCreateView replaces it with the real display size only
     * when the real width differs from screenWidth.
     */
    public int screenHeight = 350;
    public int screenWidth = 300;
    /**
     * Number of rows in the current section's cache, as returned by FileUtils.readFileCount.
     * readPageLines clamps its end row to it, and updatePageIndicator divides it by rowsPerPage to
     * get the page total.
     */
    public int pageCount;
    /**
     * Rows shown per page, set by updateLayoutMetrics; every conversion between page numbers and
     * rows uses it.
     */
    public int rowsPerPage;
    /**
     * Cache file for the current section. When it is null or deleted, both turn paths rebuild it
     * through cacheManager before reading.
     */
    public File cacheFile = null;
    /**
     * True after a forward turn and false after a backward one. The stored page always points one
     * page past the displayed page in the direction last moved, and both turn paths use this flag
     * to correct for that.
     */
    public boolean sequentialRead = true;
    public TextToSpeech tts = null;
    public final BatteryLowReceiver batteryReceiver = new BatteryLowReceiver();
    public ReaderConfig readerSettings;
    public ReaderViewModel viewModel;
    public ReaderBinding binding;
    public CachePathProvider cacheManager;
    /**
     * Characters per line from updateLayoutMetrics, passed to every cacheManager call that builds
     * a section cache.
     */
    public int charsPerLine;

    // Loads the page after the current one, moving on to the next section when the current one is used up
    public static void turnToNextPage(ReaderFragment fragment, int flipDirection, int turnMode) {
        UiHelper.checkLoginTimeout(AppContextHolder.getInstance().context);
        RecordDatabase db = RecordDatabase.INSTANCE;
        String remark = db.getFileRemark(fragment.txtPath);
        // A numeric remark marks a file whose sections are addressed by index rather than by saved
        // section records. That choice decides below how the next section id and the title are
        // derived.
        boolean numbered = PermissionUtils.isNumeric(remark);
        // Builds the current section's cache if it is missing, for example after onDestroyView
        // cleared the cache folders, and counts its rows so readPageLines can clamp.
        if (fragment.cacheFile == null || !fragment.cacheFile.exists()) {
            fragment.cacheFile = fragment.cacheManager.createCurrentSection(fragment.charsPerLine);
            fragment.pageCount = FileUtils.readFileCount(fragment.cacheFile);
        }
        File file = fragment.cacheFile;
        PdfRecord record = db.findFileInfoByName(fragment.txtPath);
        List<String> lines = new ArrayList<>();
        // The stored page is the next page to read forward, but after a backward turn it sits two
        // pages behind that page, so mode 1 corrects it. Example: after backing up to page 5 the
        // stored page is 4, and 4 + 2 reads page 6.
        int page = !fragment.sequentialRead && turnMode == 1 ? record.currentPage + 2 : record.currentPage;
        try {
            lines = fragment.readPageLines(file, page);
        } catch (Exception e) {
            return;
        }
        try {
            // An empty page means the current section is used up, so the next section is chosen
            // here.
            if (lines.isEmpty()) {
                long sectionId;
                if (numbered) {
                    // Numbered sections advance by one and wrap to 0 once 100 times the id reaches
                    // the numeric remark. With remark 250 and lastAccess 2, id 3 gives 300 >= 250,
                    // so the id becomes 0 and reading ends below.
                    sectionId = record.lastAccess + 1L;
                    if (100L * sectionId >= Integer.parseInt(remark)) {
                        sectionId = 0L;
                    }
                } else {
                    // Listed sections ask the database for the saved section after the current
                    // one; a result of 0 is handled as there being no next section.
                    sectionId = db.findNextFileSaveId(record.offset, record.lastAccess);
                }
                // With no further section, the position resets to section 0, page 1 and the cache
                // is deleted, so the next call rebuilds the first section. Nothing new is
                // displayed on this turn.
                if (sectionId == 0L || sectionId == record.lastAccess) {
                    db.updateFileInfoParentAndLength(record.offset, 0L, 1L);
                    if (fragment.cacheFile != null && fragment.cacheFile.exists()) {
                        FileUtils.deleteFile(fragment.cacheFile);
                    }
                    return;
                }
                // Only turns made while sequentialRead is set count against the session limiter.
                // With a positive limit, each section change increments the count, and reaching
                // the limit sends 1004 to stop automatic reading instead of loading the next
                // section. Without a limit the count is held at 1.
                if (fragment.sequentialRead) {
                    ReadLimiter limiter = GlobalState.sessionStore;
                    if (limiter.limit > 0) {
                        if (limiter.getCount() >= limiter.limit) {
                            fragment.uiHandler.sendEmptyMessage(1004);
                            return;
                        }
                        limiter.increment();
                    } else {
                        limiter.count = 1;
                    }
                }
                // The local record is updated as well because the title below reads
                // record.lastAccess. The old cache is deleted before the new section is stored at
                // page 1 and its cache is built.
                record.lastAccess = sectionId;
                if (fragment.cacheFile != null && fragment.cacheFile.exists()) {
                    FileUtils.deleteFile(fragment.cacheFile);
                }
                db.updateFileInfoParentAndLength(record.offset, sectionId, 1L);
                fragment.cacheFile = fragment.cacheManager.createCurrentSection(fragment.charsPerLine);
                fragment.pageCount = FileUtils.readFileCount(fragment.cacheFile);
            } else {
                // The page was read, so the stored page advances to the next one to read.
                db.updateFileInfoParentAndLength(record.offset, record.lastAccess, page + 1);
            }
            // After a section change, the record is reloaded to pick up page 1, which is read from
            // the fresh cache before page 2 is stored. From here on, page holds the displayed page
            // for the indicator.
            if (lines.isEmpty()) {
                record = db.findFileInfoByName(fragment.txtPath);
                page = record.currentPage;
                File nextFile = fragment.cacheFile;
                if (nextFile != null && nextFile.exists()) {
                    lines = fragment.readPageLines(nextFile, page);
                }
                db.updateFileInfoParentAndLength(record.offset, record.lastAccess, page + 1);
            }
        } catch (Exception e) {
            return;
        }
        // The display name is decodeDisplayName applied to the last path segment, or to the whole
        // path when it has no separator.
        int separatorIndex = fragment.txtPath.lastIndexOf(File.separator);
        String fileName;
        if (separatorIndex > -1) {
            String encryptedName = fragment.txtPath.substring(separatorIndex + 1);
            fileName = FileNameObfuscator.getInstance().decodeDisplayName(encryptedName);
        } else {
            fileName = FileNameObfuscator.getInstance().decodeDisplayName(fragment.txtPath);
        }
        // Numbered files title the page with the display name and the one-based section number.
        // Listed files use the saved section's name and leave the title unchanged when no saved
        // record exists.
        if (numbered) {
            fragment.binding.readerSurface.setSectName(StringUtil.joinBuilder(fileName, " 第")
                    .append(record.lastAccess + 1L)
                    .append('节')
                    .toString());
        } else {
            FileSaveRecord saveRecord = db.getFileSaveRecord(record.lastAccess);
            if (saveRecord != null) {
                fragment.binding.readerSurface.setSectName(StringUtil.joinBuilder(fileName, " ")
                        .append(saveRecord.name)
                        .toString());
            }
        }
        fragment.updatePageIndicator(fragment.pageCount, page);
        fragment.binding.readerSurface.setStrTxt(lines);
        fragment.initSpeech();
        // flipDirection 0 sends message 1002 and any other value sends 1005; the two differ only
        // in the direction passed to animateFlip. Setting sequentialRead makes the next backward
        // turn subtract two from the stored page.
        fragment.uiHandler.sendEmptyMessage(flipDirection == 0 ? 1002 : 1005);
        fragment.sequentialRead = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reading starts full screen; showPanels and hidePanels switch this later.
        UiHelper.setFullscreen(requireActivity(), true);
        View view = inflater.inflate(R.layout.fragment_txt_reader, container, false);
        binding = ReaderBinding.bind(view);
        // cacheManager is bound to txtPath here, so it depends on onCreate having already read the
        // TXT_PATH argument, which the fragment lifecycle order provides.
        this.cacheManager = new CachePathProvider(this.txtPath);

        MainActivity activity = (MainActivity) requireActivity();
        this.readerSettings = new ReaderConfig(activity);
        // While this reader is open, it stops the FileReaderServiceV2 service and hides the main
        // activity's speech button.
        activity.stopService(new Intent(requireActivity(), FileReaderServiceV2.class));
        activity.findViewById(R.id.reader_speech_btn).setVisibility(View.GONE);
        UiHelper.setMainTitle(activity, "TXT阅读");
        binding.backButton.setOnClickListener(new ReaderPageClickListener(this, 0));

        {
            // Each of the four toggles gets a listener that also receives the other three toggles,
            // and the group listener receives all four.
            binding.fourthToggle.setOnCheckedChangeListener(new ReaderAutoFontToggleListener(this, binding.firstToggle, binding.secondToggle, binding.thirdToggle, 0));
            binding.thirdToggle.setOnCheckedChangeListener(new ReaderColorSpeechToggleListener(this, binding.firstToggle, binding.secondToggle, binding.fourthToggle, 0));
            binding.secondToggle.setOnCheckedChangeListener(new ReaderAutoFontToggleListener(this, binding.firstToggle, binding.thirdToggle, binding.fourthToggle, 1));
            binding.firstToggle.setOnCheckedChangeListener(new ReaderColorSpeechToggleListener(this, binding.secondToggle, binding.thirdToggle, binding.fourthToggle, 1));
        }
        binding.toggleGroup.setOnCheckedChangeListener(new ToggleGroupListener(this, binding.firstToggle, binding.secondToggle, binding.thirdToggle, binding.fourthToggle));
        ThemeColorClickListener.bind(view, this::applyThemeSettings);
        {
            binding.btnFirst.setOnClickListener(new ReaderPageClickListener(this, 1));
            binding.btnSecond.setOnClickListener(new ReaderReadingClickListener(this, 2));
            binding.btnThird.setOnClickListener(new ReaderPageClickListener(this, 2));
            binding.btnFourth.setOnClickListener(new ReaderReadingClickListener(this, 3));
            binding.btnFifth.setOnClickListener(new ReaderPageClickListener(this, 3));
            binding.btnSixth.setOnClickListener(new ReaderReadingClickListener(this, 4));
            binding.btnSeventh.setOnClickListener(new ReaderReadingClickListener(this, 0));
        }

        // Maps the stored page-size code to its radio button; any other code selects the
        // current-size option.
        switch (this.readerSettings.pageSize) {
            case 24:
                this.binding.pageSizeGroup.check(R.id.pdf_page_b4);
                break;
            case 25:
                this.binding.pageSizeGroup.check(R.id.pdf_page_b5);
                break;
            case 13:
                this.binding.pageSizeGroup.check(R.id.pdf_page_a3);
                break;
            case 14:
                this.binding.pageSizeGroup.check(R.id.pdf_page_a4);
                break;
            case 15:
                this.binding.pageSizeGroup.check(R.id.pdf_page_a5);
                break;
            default:
                this.binding.pageSizeGroup.check(R.id.pdf_page_current);
                break;
        }
        // The listener is attached only after the initial check, so restoring the saved choice is
        // not reported to PageSizeCheckedListener.
        this.binding.pageSizeGroup.setOnCheckedChangeListener(new PageSizeCheckedListener(this, 1));
        this.binding.readSwitch.setOnClickListener(new ReaderReadingClickListener(this, 1));

        // The section button opens a popup listing the file's sections, sized from the screen
        // fields and shown 80 pixels below the top.
        this.binding.sectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = AppContextHolder.getInstance().context;
                PopupWindow popupWindow = new PopupWindow(context);
                View popupLayout = LayoutInflater.from(AppContextHolder.getInstance().context).inflate(R.layout.section_list, null);
                popupLayout.setBackground(new DrawableBackground());
                View closePopupBtn = popupLayout.findViewById(R.id.section_select_close);
                final RecyclerView sectionList = popupLayout.findViewById(R.id.section_list);
                // Handles the sections broadcast for listed files. On a "task_close" extra it
                // reloads the record into the view model, refreshes the list and unregisters
                // itself, so it reacts to at most one completion.
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getBooleanExtra("task_close", false)) {
                            PdfRecord localFileRecord = RecordDatabase.INSTANCE.findFileInfoByName(ReaderFragment.this.txtPath);
                            ReaderFragment.this.viewModel.saveRecord(localFileRecord);
                            RecyclerView.Adapter<?> localAdapter = sectionList.getAdapter();
                            if (localAdapter != null) {
                                localAdapter.notifyDataSetChanged();
                            }
                            context.unregisterReceiver(this);
                        }
                    }
                };
                // The close button hands both the popup and the receiver to PopupDismissListener.
                closePopupBtn.setOnClickListener(new PopupDismissListener(this, popupWindow, receiver));
                popupWindow.setContentView(popupLayout);
                popupWindow.setWidth(screenWidth);
                popupWindow.setHeight(screenHeight - 32);
                sectionList.setBackground(new DrawableBackground());

                Context context2 = AppContextHolder.getInstance().context;
                sectionList.setLayoutManager(new LinearLayoutManager(context2, LinearLayoutManager.VERTICAL, false));
                String s = ReaderFragment.this.txtPath;
                if (s != null) {
                    RecordDatabase db = RecordDatabase.INSTANCE;
                    String remark = db.getFileRemark(s);
                    boolean noSaveSection = PermissionUtils.isNumeric(remark);
                    PdfRecord recordInfo = db.findFileInfoByName(ReaderFragment.this.txtPath);
                    // Listed, unlocked files register the receiver for the sections broadcast.
                    // Numbered or locked files instead show the button that hands the sections to
                    // SectionToPdfListener.
                    boolean showSectionButton = noSaveSection || recordInfo.locked;
                    if (!showSectionButton) {
                        IntentFilter filter = new IntentFilter("com.melrovik.privatebox.textsections");
                        ReaderFragment.this.requireActivity().getApplicationContext().registerReceiver(receiver, filter);
                    } else {
                        RecyclerView.Adapter<?> adapter = sectionList.getAdapter();
                        int maxItems = adapter != null && adapter.getItemCount() > 400 ? adapter.getItemCount() : 0;
                        Button sectionToPdfBtn = popupLayout.findViewById(R.id.section_to_pdf);
                        sectionToPdfBtn.setVisibility(View.VISIBLE);
                        sectionToPdfBtn.setOnClickListener(new SectionToPdfListener(ReaderFragment.this, maxItems, sectionToPdfBtn));
                    }

                    SectionPopupHelper helper = new SectionPopupHelper(ReaderFragment.this, sectionList, popupWindow);
                    SectionListAdapter adapter = new SectionListAdapter(recordInfo, helper, sectionList);
                    sectionList.setAdapter(adapter);
                    // The view model is seeded with the record, and its records are observed for
                    // the activity's lifecycle. Removing the observer on dismiss keeps each
                    // opening of the popup from leaving another observer attached.
                    viewModel.saveRecord(recordInfo);
                    DispatchCallback recordsObserver = new DispatchCallback(ReaderFragment.this, adapter, 1);
                    viewModel.getRecordsLiveData().observe(requireActivity(), recordsObserver);
                    popupWindow.setOnDismissListener(() -> viewModel.getRecordsLiveData().removeObserver(recordsObserver));
                }
                popupWindow.showAtLocation(binding.root, Gravity.TOP, 0, 80);
            }
        });

        // The surface reports page turns and panel toggling through this listener. Both turn
        // methods do nothing while readSwitch's readState is set.
        this.binding.readerSurface.setPageListener(new ViewStateCallback() {

            @Override
            public void nextPage(int flip) {
                if (!binding.readSwitch.readState) {
                    // Forward turns are posted to the surface as a PageRunnable carrying the flip
                    // direction and 2.
                    binding.readerSurface.post(new PageRunnable(ReaderFragment.this, flip, 2));
                }
            }

            @Override
            public void previousPage(int flip) {
                if (!binding.readSwitch.readState) {
                    Activity hostActivity = requireActivity();
                    UiHelper.checkLoginTimeout(AppContextHolder.getInstance().context);
                    hostActivity.findViewById(R.id.main_bar).setVisibility(View.GONE);
                    if (binding.overlay.getVisibility() == View.VISIBLE) {
                        binding.readerSurface.getPageListener().hidePanels();
                    }
                    List<String> lines = new ArrayList<>();
                    RecordDatabase db = RecordDatabase.INSTANCE;
                    PdfRecord record = db.findFileInfoByName(txtPath);
                    int currentPage = record.currentPage;
                    String remark2 = db.getFileRemark(txtPath);
                    boolean noSaveSection = PermissionUtils.isNumeric(remark2);
                    // After a forward turn the stored page is one past the displayed page, so
                    // subtracting two targets the page before it. Example: showing page 5 stores
                    // 6, and 6 - 2 reads page 4.
                    if (sequentialRead) {
                        currentPage -= 2;
                    }
                    // Going below page 1 steps back one section and opens its last page. When
                    // there is no previous section, the turn is dropped without any change.
                    if (currentPage < 1) {
                        if (!noSaveSection) {
                            long prevId = db.findPreviousFileSaveId(record.offset, record.lastAccess);
                            if (prevId <= 0) {
                                return;
                            }
                            if (cacheFile != null && cacheFile.exists()) {
                                FileUtils.deleteFile(cacheFile);
                            }
                            // The previous section id is stored before createFromSavedSection
                            // runs; the page written here is overwritten once the page below is
                            // read.
                            db.updateFileInfoParentAndLength(record.offset, prevId, currentPage);
                            cacheFile = cacheManager.createFromSavedSection(charsPerLine);
                            int readCount = FileUtils.readFileCount(cacheFile);
                            pageCount = readCount;
                            // The last page is the row count divided by rowsPerPage, rounded up:
                            // 45 rows at 20 per page gives 2, plus 1 for the remainder, so page 3.
                            currentPage = readCount / rowsPerPage;
                            if (readCount % rowsPerPage > 0) {
                                currentPage++;
                            }
                        } else {
                            // Numbered sections step back by index; from section 0 there is no
                            // previous section.
                            long prevId2 = record.lastAccess - 1;
                            if (prevId2 < 0) {
                                return;
                            }
                            record.lastAccess = prevId2;
                            if (cacheFile != null && cacheFile.exists()) {
                                FileUtils.deleteFile(cacheFile);
                            }
                            db.updateFileInfoParentAndLength(record.offset, prevId2, currentPage);
                            cacheFile = cacheManager.createFromNumberedSection(charsPerLine);
                            int readCount = FileUtils.readFileCount(cacheFile);
                            pageCount = readCount;
                            currentPage = readCount / rowsPerPage;
                            if (readCount % rowsPerPage > 0) {
                                currentPage++;
                            }
                        }
                    }
                    // Rebuilds a missing cache for the stored section, as turnToNextPage does.
                    if (cacheFile == null || !cacheFile.exists()) {
                        cacheFile = cacheManager.createCurrentSection(charsPerLine);
                        pageCount = FileUtils.readFileCount(cacheFile);
                    }
                    File file = cacheFile;
                    try {
                        lines = readPageLines(file, currentPage);
                        record = db.findFileInfoByName(txtPath);
                        // The stored page becomes one before the displayed page, which is the next
                        // page to read backward.
                        db.updateFileInfoParentAndLength(record.offset, record.lastAccess, currentPage - 1);

                    } catch (Exception e) {
                        return;
                    }
                    FileSaveRecord saveRecord = db.getFileSaveRecord(record.lastAccess);
                    String fileName = "";
                    int separatorIndex = txtPath.lastIndexOf(File.separator);
                    if (separatorIndex > -1) {
                        String encryptedName = txtPath.substring(separatorIndex + 1);
                        fileName = FileNameObfuscator.getInstance().decodeDisplayName(encryptedName);
                    } else {
                        fileName = FileNameObfuscator.getInstance().decodeDisplayName(txtPath);
                    }
                    if (!noSaveSection) {
                        if (saveRecord != null) {
                            binding.readerSurface.setSectName(StringUtil.joinBuilder(fileName, " ")
                                    .append(saveRecord.name)
                                    .toString());
                        }
                    } else {
                        binding.readerSurface.setSectName(StringUtil.joinBuilder(fileName, " 第")
                                .append(record.lastAccess + 1)
                                .append('节')
                                .toString());
                    }
                    updatePageIndicator(pageCount, currentPage);
                    binding.readerSurface.setStrTxt(lines);
                    initSpeech();
                    binding.readerSurface.animateFlip(flip);
                    // Clearing sequentialRead makes the next forward turn in mode 1 add two to the
                    // stored page.
                    sequentialRead = false;
                }
            }

            @Override
            public boolean isPanelShown() {
                return binding.overlay.getVisibility() == View.VISIBLE;
            }

            // showPanels leaves full screen and shrinks the surface before showing the overlay;
            // hidePanels reverses all three steps.
            @Override
            public void showPanels() {
                UiHelper.setFullscreen(requireActivity(), false);
                UiHelper.setFullSize(binding.readerSurface, false);
                binding.overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void hidePanels() {
                UiHelper.setFullscreen(requireActivity(), true);
                UiHelper.setFullSize(binding.readerSurface, true);
                binding.overlay.setVisibility(View.GONE);
            }
        });
        // Created on the looper of the thread running onCreateView. onDestroyView removes all five
        // message codes and sets this field to null, and the later uses of uiHandler in this file
        // check for null.
        uiHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        super.handleMessage(msg);
                        break;
                    // 1001 is the automatic page timer. It posts a FadeRunnable and re-sends
                    // itself after autoSeconds seconds only while speech is off; for example,
                    // autoSeconds 10 re-sends after 10000 ms. Exceptions are swallowed so a failed
                    // post ends the timer quietly.
                    case 1001:
                        try {
                            post(new FadeRunnable(ReaderFragment.this, 18));
                            if (uiHandler != null && !isSpeechEnabled()) {
                                uiHandler.sendEmptyMessageDelayed(1001, readerSettings.autoSeconds * 1000L);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // 1002 and 1005 both hide the main bar and any open panels, then animate the
                    // flip in direction 0 or 1 respectively.
                    case 1002:
                        requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
                        if (binding.overlay.getVisibility() == View.VISIBLE) {
                            binding.readerSurface.getPageListener().hidePanels();
                        }
                        binding.readerSurface.animateFlip(0);
                        break;
                    case 1003:
                        try {
                            post(new TaskRunnable(ReaderFragment.this, 22));
                        } catch (Exception e) {
                        }
                        break;
                    // 1004 stops automatic reading. It resets both progress bars and the session
                    // limiter, clears the read switch, shuts down the scheduler, drops pending
                    // timer and flip messages, re-enables the section button and hides the loading
                    // view. turnToNextPage sends it when the limiter is reached.
                    case 1004:
                        binding.columnBar.setProgress(0);
                        binding.pageBar.setProgress(0);
                        GlobalState.sessionStore.reset();
                        binding.readSwitch.setReadState(false);
                        if (scheduler != null) {
                            scheduler.shutdown();
                        }
                        binding.sectionButton.setEnabled(true);
                        binding.readerSurface.setSpeech(isSpeechEnabled());
                        if (uiHandler != null) {
                            try {
                                uiHandler.removeMessages(1001);
                                uiHandler.removeMessages(1003);
                                uiHandler.removeMessages(1002);
                                uiHandler.removeMessages(1005);
                            } catch (Exception e) {
                            }
                        }
                        binding.loadingView.setVisibility(View.GONE);
                        break;

                    case 1005:
                        requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
                        if (binding.overlay.getVisibility() == View.VISIBLE) {
                            binding.readerSurface.getPageListener().hidePanels();
                        }
                        binding.readerSurface.animateFlip(1);
                        break;
                }
            }
        };

        // The progress dialog is created once and kept until onDestroyView clears the field. It is
        // shown before the background load at the end of this method starts.
        if (this.loadingDialog == null) {
            this.loadingDialog = (AlertDialog) UiHelper.createProgressDialog(getContext());
        }
        this.loadingDialog.show();

        this.binding.ttsToggle.setLeftTitle("关");
        this.binding.ttsToggle.setRightTitle("开");
        // The speech toggle starts from the saved setting. isSpeechEnabled also needs the toggle
        // to be enabled, which TtsInitListener allows only after the engine initialises
        // successfully.
        this.binding.ttsToggle.setChecked(this.readerSettings.speechEnabled);
        this.binding.ttsToggle.setOnCheckedChangeListener(new ReaderSwitchListener(this, 0));
        this.binding.simpleModeSwitch.setOnCheckedChangeListener(new ReaderSwitchListener(this, 1));
        {
            Activity activity2 = requireActivity();
            activity2.findViewById(R.id.main_bar).setVisibility(View.GONE);
            if (binding.overlay.getVisibility() == View.VISIBLE) {
                binding.overlay.setVisibility(View.GONE);
            }
            // 12 is ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT; returnToFolderList requests
            // orientation 1 when leaving.
            activity2.setRequestedOrientation(12);
            Point point = UiHelper.getScreenSize(getContext());
            // The surface is resized only when the real width differs from the stored one, which
            // on first creation holds unless the display is exactly 300 pixels wide.
            if (this.screenWidth != point.x) {
                this.screenHeight = point.y;
                this.screenWidth = point.x;
                UiHelper.setFullSize(binding.readerSurface, true);
                binding.readerSurface.setViewHeight(screenHeight);
                binding.readerSurface.setDensity(UiHelper.getDensity(getContext()));
                binding.readerSurface.setViewWidth(screenWidth);
            }
            binding.readerSurface.setTxtColor(this.readerSettings.txtColor);
            binding.readerSurface.setGroundColor(this.readerSettings.groundColor);

            {
                // Layout metrics are computed before the seek bars and the background load,
                // because rowsPerPage and charsPerLine feed page reads and cache building.
                updateLayoutMetrics();
                this.binding.fontSizeBar.setOnSeekBarChangeListener(new FontSizeListener(this));
                this.binding.fontSizeBar.setProgress(this.readerSettings.fontSize);
                this.binding.intervalBar.setOnSeekBarChangeListener(new LineSpacingListener(this));
                this.binding.intervalBar.setMaxTip("60");
                this.binding.intervalBar.setMinTip(6);
                // Maps the 6 to 60 second auto interval onto the bar. With max 100 and autoSeconds
                // 33, progress is 100 × 27 / 54 = 50, and integer division truncates any fraction.
                this.binding.intervalBar.setProgress(this.binding.intervalBar.getMax() * (this.readerSettings.autoSeconds - 6) / 54);

                TipSeekBar columnBar = this.binding.columnBar;
                columnBar.setMaxTip(String.valueOf(columnBar.getMax()));
                this.binding.columnBar.setOnSeekBarChangeListener(new ColumnListener(this));

                TipSeekBar pageBar = this.binding.pageBar;
                pageBar.setMaxTip(String.valueOf(pageBar.getMax()));
                this.binding.pageBar.setOnSeekBarChangeListener(new PageCountListener(this));

                MiscUtils.setVolumeLevel(activity2, MiscUtils.getVolumeLevel(activity2));
                TipSeekBar tipSeekBar = this.binding.speechRateBar;
                // The rate bar works in hundredths: progress 150 shows the tip 1.5 and sets the
                // engine rate to 1.5.
                float maxRate = tipSeekBar.getMax() / 100.0f;
                tipSeekBar.setMaxTip(String.valueOf(maxRate));
                this.binding.speechRateBar.setOnSeekBarChangeListener(new SpeechRateListener(this));
                int rateValue = this.readerSettings.speechRate;
                this.binding.speechRateBar.setProgress(rateValue);
                this.binding.speechRateBar.setTip(rateValue == 0 ? "0.0" : String.valueOf(rateValue / 100.0f));
                if (this.tts != null) {
                    this.tts.setSpeechRate(rateValue / 100.0f);
                }
            }
            // The speech button's read state and icon follow isSpeechEnabled at creation time.
            this.binding.speechSwitch.setReadState(isSpeechEnabled());
            if (isSpeechEnabled()) {
                ReadStateView baseSwitchView = this.binding.speechSwitch;
                baseSwitchView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.reader_speech), null, null);
            } else {
                ReadStateView baseSwitchView = this.binding.speechSwitch;
                baseSwitchView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.reader_speech_close), null, null);
            }
            this.binding.speechSwitch.invalidate();

            this.binding.speechSwitch.setOnClickListener(new ClickDispatcher(this, activity2, 8));
            ReaderState state = new ReaderState(this.txtPath);
            // ReaderState carries the path, with index 1 and an empty label, into a
            // DispatchRunnable executed by BackgroundExecutor.
            BackgroundExecutor.getInstance().execute(new DispatchRunnable(this, state, 2));
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            // txtPath comes from the TXT_PATH argument and stays null when no arguments were
            // given.
            this.txtPath = bundle.getString("TXT_PATH");
        }
        //过滤，注册
        IntentFilter filter = new IntentFilter();
        // The battery-low receiver is registered on the context held by AppContextHolder and
        // unregistered from the same context in onDestroyView.
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        AppContextHolder.getInstance().context.registerReceiver(batteryReceiver, filter);
        // The view model is scoped to the host activity, so it outlives this fragment's view and
        // is shared with the section popup.
        this.viewModel = new ViewModelProvider(requireActivity()).get(ReaderViewModel.class);
    }

    @Override
    public void onDestroyView() {
        // All five handler codes are dropped and the field is set to null, so the later uses of
        // uiHandler in this file, which check for null, no longer send messages.
        if (uiHandler != null) {
            uiHandler.removeMessages(1001);
            uiHandler.removeMessages(1002);
            uiHandler.removeMessages(1003);
            uiHandler.removeMessages(1004);
            uiHandler.removeMessages(1005);
            uiHandler = null;
        }
        AppContextHolder.getInstance().context.unregisterReceiver(batteryReceiver);
        if (scheduler != null) {
            scheduler.shutdown();
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        this.loadingDialog = null;
        // isKeepTextCache may return null; only an explicit true also clears .pbtextcache. The
        // temporary and section caches are cleared on every call, so a later turn finds cacheFile
        // missing and rebuilds it.
        Boolean keepCache = this.cacheManager.isKeepTextCache();
        if (keepCache != null && keepCache) {
            FileUtils.clearSubCache(".pbtextcache");
        }
        FileUtils.clearSubCache(".pbtmpcache");
        FileUtils.clearSubCache(".pbsectioncache");
        super.onDestroyView();
    }

    /**
     * Derives the text size from the font setting and a dimension, then the characters per line
     * and rows per page, and copies both into the shared limiter. Example: fontSize 10 and a 3 px
     * dimension give size 48, so a 1080×2000 screen gets 1080/48 − 2 = 20 characters and 2000/48/2
     * = 20 rows.
     */
    public final void updateLayoutMetrics() {
        int dim = getResources().getDimensionPixelSize(R.dimen.setting_thumb_text_size);
        int size = (readerSettings.fontSize + 6) * dim;
        charsPerLine = screenWidth / size - 2;
        rowsPerPage = screenHeight / size / 2;
        ReadLimiter limiter = GlobalState.sessionStore;
        limiter.pageSize = rowsPerPage;
        limiter.index = charsPerLine;
        binding.readerSurface.setTextSize(size);
    }

    /**
     * Leaving the reader hides the overlay, shuts down speech, restores the main bar and portrait
     * orientation, then replaces the root with the folder list of the file's parent directory
     * using the global column count.
     */
    public final void returnToFolderList() {
        if (binding.overlay.getVisibility() == View.VISIBLE) {
            binding.overlay.setVisibility(View.GONE);
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        FragmentActivity hostActivity = requireActivity();
        hostActivity.findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
        hostActivity.setRequestedOrientation(1);
        FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.root_main, FolderListFragment.newInstance(new File(txtPath).getParent(), GlobalState.columnCount), "folder_data_list");
        transaction.commit();
    }

    public final boolean isSpeechEnabled() {
        return this.binding.ttsToggle.isEnabled() && this.binding.ttsToggle.isChecked();
    }

    /**
     * Converts a one-based page into a row range: page 3 at 20 rows gives start 40 and end 59,
     * page 1 starts at row 0, and end is clamped to pageCount.
     */
    public final List<String> readPageLines(File file, int page) {
        int start = (page - 1) * rowsPerPage;
        int end = rowsPerPage * page - 1;
        if (end > pageCount) {
            end = pageCount;
        }
        return new FileCounter(file).readLines(start, end);
    }

    /**
     * Each color is saved to the settings first, and the stored value is then applied to the
     * surface; animateFlip(0) redraws the page with the new colors.
     */
    public final void applyThemeSettings(int textColor, int backgroundColor, int titleColor) {
        this.readerSettings.setTxtColor(textColor);
        this.binding.readerSurface.setTxtColor(this.readerSettings.txtColor);
        this.readerSettings.setGroundColor(backgroundColor);
        this.binding.readerSurface.setGroundColor(this.readerSettings.groundColor);
        this.readerSettings.setTitleColor(titleColor);
        this.binding.readerSurface.setTitleColor(this.readerSettings.titleColor);
        this.binding.readerSurface.animateFlip(0);
    }

    /**
     * Shows "current/total", where total is pageCount divided by rowsPerPage rounded up, or 1 when
     * either value is zero. For example, 45 rows at 20 per page on page 2 shows "2/3".
     */
    public final void updatePageIndicator(int pageCount, int currentPage) {
        TxtReaderSurface surface = binding.readerSurface;
        StringBuilder sb = new StringBuilder();
        sb.append("")
                .append(currentPage).append('/');
        int totalPages = 1;
        int rows = rowsPerPage;
        if (pageCount != 0 && rows != 0) {
            totalPages = pageCount / rows;
            if (pageCount % rows != 0) {
                totalPages += 1;
            }
        }
        sb.append(totalPages);
        surface.setStrPage(sb.toString());
    }

    /**
     * A return of -1 from the surface's speak() rebuilds the engine: the old one is stopped and
     * shut down, and a new one is created for the default engine. If no default engine exists, tts
     * stays null. TtsInitListener later hands the new engine to the surface.
     */
    public final void initSpeech() {
        if (binding.readerSurface.speak() == -1) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
            String engine = TtsUtils.getDefaultTtsEngine(AppContextHolder.getInstance().context);
            if (engine != null) {
                tts = TtsUtils.createTextToSpeech(AppContextHolder.getInstance().context, new TtsInitListener(), engine);
            }
        }
    }

    /**
     * On a low-battery broadcast, shows a toast and opens the overlay panels. The catch covers
     * requireActivity, which throws IllegalStateException once the fragment is detached.
     */
    public final class BatteryLowReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                Toast.makeText(context, "电量低，请及时充电", Toast.LENGTH_SHORT).show();
                try {
                    UiHelper.setFullscreen(requireActivity(), false);
                    UiHelper.setFullSize(binding.readerSurface, false);
                    binding.overlay.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Load state handed to the background task, bound to this fragment; index starts at 1 and the
     * label starts empty.
     */
    public final class ReaderState {
        public final ReaderFragment fragment = ReaderFragment.this;
        public final String path;
        public String label;
        public int index;

        public ReaderState(String path) {
            this.index = 1;
            this.label = "";
            this.path = path;
        }
    }

    /**
     * The toggle is disabled first, so isSpeechEnabled reads false unless initialisation succeeds.
     * On success the toggle is re-enabled, checked when the setting asks for it, the progress
     * listener and rate are set, and the engine is handed to the surface, which starts speaking.
     * On failure an error toast appears and the toggle stays disabled.
     */
    public final class TtsInitListener implements TextToSpeech.OnInitListener {

        @Override
        public final void onInit(int status) {
            SimpleToggleButton toggleButton = binding.ttsToggle;
            toggleButton.setEnabled(false);
            if (status == TextToSpeech.SUCCESS) {
                toggleButton.setEnabled(true);
                if (readerSettings.speechEnabled) {
                    toggleButton.setChecked(true);
                }
                tts.setOnUtteranceProgressListener(new TtsProgressListener());
                if (readerSettings != null) {
                    tts.setSpeechRate(readerSettings.speechRate / 100.0f);
                }
                binding.readerSurface.setTTS(tts);
                binding.readerSurface.speak();
            } else {
                Toast.makeText(AppContextHolder.getInstance().context, R.string.INIT_TEXTTOSPEECH_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final class TtsProgressListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {
            // Only utterances whose id starts with "pbox" count. While automatic reading is on and
            // speech is enabled, a TaskRunnable is posted through readSwitch, because
            // UtteranceProgressListener callbacks arrive on a thread other than the main one.
            if (utteranceId != null && utteranceId.startsWith("pbox") && binding.readSwitch.readState) {
                if (isSpeechEnabled()) {
                    binding.readSwitch.post(new TaskRunnable(ReaderFragment.this, 23));
                }
            }
        }

        @Override
        public void onError(String utteranceId) {
            // On an error for one of these utterances, the engine is shut down, and the surface's
            // speech flag and the saved setting are both set from isSpeechEnabled.
            if (utteranceId != null && utteranceId.startsWith("pbox")) {
                if (tts != null) {
                    tts.shutdown();
                }
                binding.readerSurface.setSpeech(isSpeechEnabled());
                readerSettings.setSpeechEnabled(isSpeechEnabled());
            }
        }

        @Override
        public void onStart(String utteranceId) {
        }
    }
}
