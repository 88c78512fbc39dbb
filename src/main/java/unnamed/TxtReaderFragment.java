/*
 * Shows a text file page by page in a full-screen reader, taking each page's lines from a
 * line-wrapped cache file built by PdfTextCache and keeping the current section and page in
 * RecordDatabase. Forward paging goes through the static loadContent and backward paging through
 * the page listener's previousPage. Each of them reads the record, takes a slice of linesPerPage
 * lines, writes the new page back and hands the lines to TxtReaderSurface. When a slice runs past
 * either end of the cache, they move to the next or previous section, rebuild the cache and
 * continue there. A main-thread Handler with codes 1001 to 1005 drives auto paging, speech-driven
 * paging, page flips and stopping auto reading, and the TextToSpeech listeners post into it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.service.FileReaderService;
import com.melrovik.privatebox.view.SimpleToggleButton;
import com.melrovik.privatebox.view.TipSeekBar;
import com.melrovik.privatebox.view.TipSeekBarForCharSize;
import com.melrovik.privatebox.view.TxtReaderSurface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class TxtReaderFragment extends BaseFragment {
   /**
    * Flip mode passed to animateFlip by message 1002, which loadContent sends when its status
    * argument is 0.
    */
   public static final int DEFAULT_VALUE = 0;

   public TxtReaderSurface readerSurface;
   /**
    * Number of lines in the current cache file as counted by FileUtils.readFileCount; page slices
    * are clipped to it and updatePageIndicator derives the page total from it.
    */
   public int fileLength;
   public String txtPath;
   public View rootView;
   /**
    * 底部按钮区域
    */
   public View bottomBar;
   /**
    * 阅读设置栏
    */
   public View settingsView;
   public ReaderConfig readerConfig;
   public View chaptersButton;
   public ToggleButton autoButton;
   /**
    * Starting size until onCreateView copies in the screen size; because 300 differs from the
    * screen width it is replaced on first creation, and both updateTextSize and the chapter popup
    * size depend on it.
    */
   public int viewHeight = 350;
   public int viewWidth = 300;
   /**
    * Both are derived in updateTextSize; charsPerLine goes to every cache build and linesPerPage
    * sizes every page slice.
    */
   public int charsPerLine;
   public int linesPerPage;
   public ReadState readState;
   public AlertDialog dialog;
   public Handler handler;
   /**
    * Builds the cache files for txtPath; it is created in onCreateView before any page is loaded.
    */
   public PdfTextCache cacheFileHelper;
   public File cacheFile = null;
   public ScheduledExecutorService scheduler;
   /**
    * Set when the chapter popup's target row is below the visible rows; the first onScrolled after
    * scrollToPosition clears it and aligns that row to the top.
    */
   public boolean pendingScroll = false;
   /**
    * True after a forward load and false after a backward one. After a forward load the record's
    * currentPage is the page after the one shown, but after a backward load it is the page before
    * it, so loadContent adds 2 and previousPage subtracts 2 depending on this flag.
    */
   public boolean firstPage = true;
   /**
    * Created in updateTtsState and given to the surface once init succeeds; it is shut down and
    * set to null when leaving the reader and on destroy.
    */
   public TextToSpeech tts = null;

   /**
    * Per-file reading state, created in onCreateView from txtPath.
    */
   public final class ReadState {
      public final TxtReaderFragment fragment = TxtReaderFragment.this;
      public String path;
      public int page = 1;
      public String title = "";
      public boolean finished = false;
      public Boolean cachedFlag = null;

      public ReadState(String path) {
         this.path = path;
      }
   }

   public final class TtsProgressListener extends UtteranceProgressListener {

      @Override public void onStart(final String utteranceId) {
         // do nothing
      }

      /**
       * Runs on a TextToSpeech thread, so it only posts 1003 to the main-thread handler, which
       * loads the next page. Only utterances with the pbox prefix count, and only while auto
       * reading and speech are both on. The handler field is copied to a local because onDestroy
       * sets it to null.
       */
      @Override public void onDone(final String utteranceId) {
         if (utteranceId != null && utteranceId.startsWith("pbox") && autoButton.isChecked() && isSpeechEnabled()){
            Handler h = handler;
            if (h != null) {
               h.sendEmptyMessage(1003);
            }
         }
      }

      /**
       * When a pbox utterance fails, the engine is shut down and the surface and saved config are
       * set to the current state of the speech toggle.
       */
      @Override public void onError(final String utteranceId) {
         if (utteranceId != null && utteranceId.startsWith("pbox")) {
            if (tts != null) {
               tts.shutdown();
            }
            readerSurface.setSpeech(isSpeechEnabled());
            readerConfig.setSpeechEnabled(isSpeechEnabled());
         }
      }
   }

   /**
    * Receives the result of the engine start made in updateTtsState.
    */
   public final class TtsInitListener implements TextToSpeech.OnInitListener {
      @Override public void onInit(final int status) {
         ToggleButton button = bottomBar.findViewById(R.id.speech_enable);
         // The speech toggle stays disabled unless init succeeds, and isSpeechEnabled needs it
         // enabled, so speech counts as off while the engine starts or after a failure.
         button.setEnabled(false);
         if (status == TextToSpeech.SUCCESS) {
            button.setEnabled(true);
            if (readerConfig.speechEnabled) {
               button.setChecked(true);
            }
            tts.setOnUtteranceProgressListener(new TtsProgressListener());
            if (readerConfig != null) {
               // The rate is stored in hundredths: a config value of 150 gives a speech rate of
               // 1.5.
               tts.setSpeechRate(readerConfig.speechRate / 100f);
            }
            // Once attached, the surface starts speaking the page it already holds.
            readerSurface.setTTS(tts);
            readerSurface.speak();
         } else {
            Toast.makeText(button.getContext(), R.string.INIT_TEXTTOSPEECH_ERROR, Toast.LENGTH_LONG).show();
         }

      }

   }

   /**
    * Shows the page after the one in the record. status picks the flip message: 0 sends 1002,
    * anything else sends 1005. fromWho 1 is forward paging (next-page taps, the auto timer,
    * speech) and applies the correction for a previous backward step; 0 (section pick) uses the
    * stored page as it is.
    */
   public static void loadContent(TxtReaderFragment reader, int status, int fromWho) {
      RecordDatabase dbHelper = new RecordDatabase(reader.rootView.getContext());
      String saveTxtStr = dbHelper.getFileRemark(reader.txtPath);
      // 章节模式
      boolean sectIntervalMode = PermissionUtils.isNumeric(saveTxtStr);

      // The cache is rebuilt only when it is missing, so any change of section must delete it
      // first, as the section callback does.
      if (reader.cacheFile == null || !reader.cacheFile.exists()) {
         reader.cacheFile = reader.cacheFileHelper.createCacheFile(reader.charsPerLine);
         reader.fileLength = FileUtils.readFileCount(reader.cacheFile);
      }
      File cacheFile1 = reader.cacheFile;
      PdfRecord pdfRecord = dbHelper.findFileInfoByName(reader.txtPath);
      ArrayList<String> lines = new ArrayList<>();
      int current = pdfRecord.currentPage;
      // Worked example: page 5 shown after a forward load leaves 6 stored; a backward step shows
      // page 4 and stores 3; the next forward step here adds 2 to read page 5 and store 6.
      if (!reader.firstPage && fromWho == 1) {
         current += 2;
      }

      RandomAccessFile raf1 = null;
      try {
         raf1 = new RandomAccessFile(cacheFile1, "r");
         // Pages are 1-based: with 10 lines per page, page 3 covers line indices 20 to 29. end is
         // clipped to fileLength, so when begin passes it the slice is skipped and lines stays
         // empty, which signals the end of the section below.
         int begin = reader.linesPerPage * (current - 1);
         int end = reader.linesPerPage * current;
         end = end > reader.fileLength ? reader.fileLength : end;
         if (begin <= end) {
            // RandomAccessFile cannot seek by line, so every line from the start is read and those
            // before begin are dropped. readLine maps each byte to one char without decoding,
            // which is why kept lines go through FileUtils.reencodeUtf8.
            for (int i = 0; i < end; i++) {
               String line = raf1.readLine();
               if (line == null) {
                  break;
               }
               if (i >= begin) {
                  lines.add(FileUtils.reencodeUtf8(line));
               }
            }
         }
         if (!lines.isEmpty()) {
            // Stores the number of the page after the one just read and keeps the section id.
            dbHelper.updateFileInfoParentAndLength(pdfRecord.offset, pdfRecord.lastAccess, current + 1);
         } else {
            // 已经读取到最后一页
            long fileLastReadSaveId;
            // Section mode advances the section index by one and wraps to 0 once the new section
            // would start at or past the total. With remark 250, sections 0 to 2 exist; stepping
            // from 2 gives 3, 300 >= 250, so it wraps to 0.
            if (sectIntervalMode) {
               fileLastReadSaveId = pdfRecord.lastAccess + 1L;
               if (100L * fileLastReadSaveId >= Integer.parseInt(saveTxtStr)) {
                  fileLastReadSaveId = 0L;
               }
            } else {
               fileLastReadSaveId = dbHelper.findNextFileSaveId(pdfRecord.offset, pdfRecord.lastAccess);
            }
            // 没有下一节时回到开头
            if (fileLastReadSaveId == 0L || fileLastReadSaveId == pdfRecord.lastAccess) {
               dbHelper.updateFileInfoParentAndLength(pdfRecord.offset, 0L, 1L);
               dbHelper.close();
               if (reader.cacheFile != null && reader.cacheFile.exists()) {
                  FileUtils.deleteFile(reader.cacheFile);
               }
               return;
            }
            // Moving into a new section on a forward load counts against GlobalState.sessionStore.
            // With no positive limit the count is set to 1; under the limit it is incremented; at
            // the limit 1004 is posted to stop auto reading and the section stays as it was.
            if (reader.firstPage) {
               ReadLimiter quota = GlobalState.sessionStore;
               if (quota.limit <= 0) {
                  quota.count = 1;
               } else if (quota.getUsed() < quota.limit) {
                  quota.increment();
               } else {
                  reader.handler.sendEmptyMessage(1004);
                  dbHelper.close();
                  return;
               }
            }
            // The old section's cache is deleted before the record moves to the new section at
            // page 1, so createCacheFile builds the cache for the new section.
            pdfRecord.lastAccess = fileLastReadSaveId;
            current = 0;
            if (reader.cacheFile != null && reader.cacheFile.exists()) {
               FileUtils.deleteFile(reader.cacheFile);
            }
            dbHelper.updateFileInfoParentAndLength(pdfRecord.offset, fileLastReadSaveId, 1L);
            reader.cacheFile = reader.cacheFileHelper.createCacheFile(reader.charsPerLine);
            reader.fileLength = FileUtils.readFileCount(reader.cacheFile);
         }
         // After a section change the record is read again, so current comes from the stored page
         // 1. Unlike the first pass, this pass drops blank lines. The stored page is then moved
         // past the page shown.
         if (lines.isEmpty()) {
            pdfRecord = dbHelper.findFileInfoByName(reader.txtPath);
            current = pdfRecord.currentPage;
            raf1.close();
            raf1 = new RandomAccessFile(reader.cacheFile, "r");
            begin = reader.linesPerPage * (current - 1);
            end = reader.linesPerPage * current;
            end = end > reader.fileLength ? reader.fileLength : end;
            if (end >= begin) {
               for (int i = 0; i < end; i++) {
                  String line = raf1.readLine();
                  if (line == null) {
                     break;
                  }
                  if (i >= begin && !line.trim().isEmpty()) {
                     lines.add(FileUtils.reencodeUtf8(line));
                  }
               }
            }
            dbHelper.updateFileInfoParentAndLength(pdfRecord.offset, pdfRecord.lastAccess, current + 1);
         }
      } catch (Exception e) {
         // 读取失败时显示已读取的内容
      } finally {
         if (raf1 != null) {
            try {
               raf1.close();
            } catch (IOException e) {
            }
         }
      }
      dbHelper.close();
      // Section mode labels the page with the decoded file name (the path after the last
      // separator) and the 1-based section number; otherwise the title of the current save record
      // is used when there is one.
      if (sectIntervalMode) {
         int lastIndexOf = reader.txtPath.lastIndexOf(File.separator);
         if (lastIndexOf <= -1) {
            String fileName = FileNameObfuscator.getInstance().decodeDisplayName(reader.txtPath);
            reader.readerSurface.setSectName(fileName + " 第" + (pdfRecord.lastAccess + 1L) + "节");
         } else {
            String fileName = FileNameObfuscator.getInstance().decodeDisplayName(reader.txtPath.substring(lastIndexOf + 1));
            reader.readerSurface.setSectName(fileName + " 第" + (pdfRecord.lastAccess + 1L) + "节");
         }
      } else {
         FileSaveRecord record = dbHelper.getFileSaveRecord(pdfRecord.lastAccess);
         if (record != null) {
            reader.readerSurface.setSectName(record.title);
         }
      }
      // current is the page just read, so the indicator shows it against the page count of the
      // cache.
      reader.updatePageIndicator(reader.fileLength, current);
      reader.readerSurface.setStrTxt(lines);
      reader.updateTtsState();
      // Both messages hide the bars and flip the page. Setting firstPage marks the stored page as
      // one past the page shown.
      reader.handler.sendEmptyMessage(status == 0 ? 1002 : 1005);
      reader.firstPage = true;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      BaseBundle arguments = getArguments();
      if (arguments != null) {
         // Path of the text file to read; it stays null without arguments, and the chapter popup
         // then lists nothing.
         txtPath = arguments.getString("TXT_PATH");
      }
   }

   @Override
   public final View onCreateView(
         LayoutInflater inflater,
         ViewGroup container,
         Bundle savedInstanceState) {
      //全屏
      UiHelper.setFullscreen(requireActivity(), true);
      rootView = inflater.inflate(R.layout.fragment_txt_reader, container, false);
      cacheFileHelper = new PdfTextCache(rootView.getContext(), txtPath);
      readerSurface = rootView.findViewById(R.id.txt_reader);
      final MainActivity activity = (MainActivity) requireActivity();
      readerConfig = new ReaderConfig(activity);
      readerSurface.setBackgroundColor(readerConfig.groundColor);
      activity.stopService(new Intent(requireActivity(),FileReaderService.class));
      ImageButton speechButton = activity.findViewById(R.id.reader_speech_btn);
      speechButton.setVisibility(View.GONE);
      //底部按钮列表
      bottomBar = rootView.findViewById(R.id.txt_reader_buttons);
      settingsView = bottomBar.findViewById(R.id.reader_setting_config);
      UiHelper.setMainTitle(requireActivity(), "TXT阅读");

      //退出
      rootView.findViewById(R.id.exit_reader).setOnClickListener(new ReaderClickListener(this, 0));

      //阅读设置
      ToggleButton speechSetting = settingsView.findViewById(R.id.reader_speech_setting);
      ToggleButton fontSetting = settingsView.findViewById(R.id.reader_font_setting);
      ToggleButton colorSetting = settingsView.findViewById(R.id.reader_color_setting);
      ToggleButton autoSetting = settingsView.findViewById(R.id.reader_auto_setting);

      // Each of the four settings toggles gets the other three plus an index for its listener
      // class.
      autoSetting.setOnCheckedChangeListener(new ToggleCheckListener(this, fontSetting, speechSetting, colorSetting, 0));
      colorSetting.setOnCheckedChangeListener(new ReaderSettingToggleListener(this, fontSetting, speechSetting, autoSetting, 0));
      fontSetting.setOnCheckedChangeListener(new ToggleCheckListener(this, colorSetting, speechSetting, autoSetting, 1));
      speechSetting.setOnCheckedChangeListener(new ReaderSettingToggleListener(this, fontSetting, colorSetting, autoSetting, 1));

      // 颜色按钮
      ImageButton colorButton = settingsView.findViewById(R.id.reader_color_6);
      // The six colour buttons alternate between ReaderClickListener codes 3, 4 and 5 and
      // ThemeColorClickListener indices 0, 1 and 2.
      colorButton.setOnClickListener(new ReaderClickListener(this, 3));

      colorButton = settingsView.findViewById(R.id.reader_color_5);
      colorButton.setOnClickListener(new ThemeColorClickListener(this, 0));

      colorButton = settingsView.findViewById(R.id.reader_color_4);
      colorButton.setOnClickListener(new ReaderClickListener(this, 4));

      colorButton = settingsView.findViewById(R.id.reader_color_3);
      colorButton.setOnClickListener(new ThemeColorClickListener(this, 1));

      colorButton = settingsView.findViewById(R.id.reader_color_2);
      colorButton.setOnClickListener(new ReaderClickListener(this, 5));

      colorButton = settingsView.findViewById(R.id.reader_color_1);
      colorButton.setOnClickListener(new ThemeColorClickListener(this, 2));

      autoButton = rootView.findViewById(R.id.reader_auto);

      ToggleButton settingButton = rootView.findViewById(R.id.reader_setting);
      settingButton.setOnCheckedChangeListener(new SpeechToggleListener(this, 0));
      // Its checked state blocks manual paging in the page listener and is required for
      // speech-driven paging in TtsProgressListener.
      autoButton.setOnClickListener(new ReaderClickListener(this, 1));

      chaptersButton = rootView.findViewById(R.id.reader_chapters);
      chaptersButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Builds a popup that lists the sections and scrolls to the one being read; picking a
            // row reloads the page through loadContent.
            Context ctx = chaptersButton.getContext();
            final PopupWindow pop = new PopupWindow(ctx);
            final View view = LayoutInflater.from(chaptersButton.getContext())
                  .inflate(R.layout.section_list, null);
            view.setBackground(new DrawableBackground());

            View sectionClose = view.findViewById(R.id.section_select_close);
            sectionClose.setOnClickListener(new PopupCancelListener(pop, 1));

            pop.setContentView(view);
            pop.setWidth(viewWidth);
            // The popup takes the stored width and the stored height minus 32 pixels.
            pop.setHeight(viewHeight - 32);

            final RecyclerView sectList = view.findViewById(R.id.section_list);
            sectList.setBackground(new DrawableBackground());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
            sectList.setLayoutManager(layoutManager);

            if (txtPath != null) {
               RecordDatabase dbHelper = new RecordDatabase(chaptersButton.getContext());
               String textSize = dbHelper.getFileRemark(txtPath);
               final List<FileSaveRecord> content;
               //最后一次读取的节点
               final PdfRecord info = dbHelper.findFileInfoByName(txtPath);
               boolean sectIntervalMode = PermissionUtils.isNumeric(textSize);
               if (sectIntervalMode) {
                  // Section mode builds one row per 100 pages, rounding up: a remark of 250 gives
                  // 3 rows covering 0 to 100, 100 to 200 and 200 to 250, with ids 0 to 2 matching
                  // the record's lastAccess.
                  int pages = Integer.parseInt(textSize);
                  content = new ArrayList<>();
                  int zhangjie = pages / 100;
                  if (pages % 100 > 0) {
                     zhangjie++;
                  }
                  for (int i = 0; i < zhangjie; i++) {
                     FileSaveRecord record = new FileSaveRecord();
                     record.id = i;
                     record.title = "第" + (i + 1) + "节";
                     record.start = i * 100;
                     record.end = Math.min((i + 1) * 100, pages);
                     content.add(record);
                  }
               } else {
                  content = dbHelper.listFileSaveRecords(info.offset);
                  // While the record is not locked, a placeholder row with id -1 is added to tell
                  // the user the chapter list is still being built.
                  if (!info.locked) {
                     FileSaveRecord record = new FileSaveRecord();
                     record.id = -1L;
                     record.title = "正在初始化章节,请稍等... ...";
                     content.add(record);
                  }
               }

               dbHelper.close();
               // On a pick the cache is deleted so loadContent rebuilds it instead of reusing the
               // old section's lines; fromWho 0 skips the backward-step correction.
               SectionCallback mCallback = new SectionCallback() {
                  @Override
                  public void onChanged() {
                     if (cacheFile != null && cacheFile.exists()) {
                        FileUtils.deleteFile(cacheFile);
                     }
                     loadContent(TxtReaderFragment.this, 0, 0);
                     pop.dismiss();
                  }
               };
               SectionAdapter mSectionAdapter = new SectionAdapter(info, content, mCallback);
               sectList.setAdapter(mSectionAdapter);
               final int lines = layoutManager.findFirstVisibleItemPosition();
               int linee = layoutManager.findLastVisibleItemPosition();
               // If the target row is at or above the first visible row, the list scrolls to it
               // directly. If it is among the visible rows, the list scrolls by that row's top so
               // it sits at the top. If it is below them, the list scrolls to it and pendingScroll
               // lets the first scroll callback finish the alignment.
               final int findSect = findSectionIndex(content, info.lastAccess);
               if (findSect <= lines) {
                  sectList.scrollToPosition(findSect);
               } else if (findSect <= linee) {
                  sectList.scrollBy(0, sectList.getChildAt(findSect - lines).getTop());
               } else {
                  sectList.scrollToPosition(findSect);
                  pendingScroll = true;
               }
               sectList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                  @Override
                  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                     if (pendingScroll) {
                        pendingScroll = false;
                        // Turns the adapter position into a child index relative to the first
                        // visible row; indexes outside the attached children are ignored.
                        int i = findSect - layoutManager.findFirstVisibleItemPosition();
                        if (i >= 0 && i < sectList.getChildCount()) {
                           sectList.scrollBy(0, sectList.getChildAt(i).getTop());
                        }
                     }
                  }
               });

            }

            pop.showAtLocation(rootView, Gravity.TOP, 0, 80);
         }

         // Position of the first record whose id equals guid; with no match it returns
         // records.size(), which falls to the scroll-to-position branch.
         private int findSectionIndex(List<FileSaveRecord> records, long guid) {
            int start = 0;
            for (FileSaveRecord record : records) {
               if (record.id == guid) {
                  return start;
               }
               start++;
            }
            return start;
         }
      });

      readerSurface.setPageListener(new ViewStateCallback() {
         @Override
         public void nextPage(int what) {
            // Forward taps are ignored during auto reading, so only the timer or speech turns
            // pages then.
            if (!autoButton.isChecked()) {
               loadContent(TxtReaderFragment.this, what, 1);
            }
         }

         @Override
         public boolean isPanelShown() {
            return bottomBar.getVisibility() == View.VISIBLE;
         }

         @Override
         public void showPanels() {
            // Showing the panels leaves fullscreen and shrinks the surface; hidePanels undoes
            // both.
            UiHelper.setFullscreen(requireActivity(), false);
            UiHelper.setFullSize(readerSurface, false);
            bottomBar.setVisibility(View.VISIBLE);
         }

         @Override
         public void hidePanels() {
            UiHelper.setFullscreen(requireActivity(), true);
            UiHelper.setFullSize(readerSurface, true);
            bottomBar.setVisibility(View.GONE);
         }

         @Override
         public void previousPage(int flip) {
            // Shows the page before the one on screen and mirrors loadContent in reverse; it is
            // ignored during auto reading.
            if (!autoButton.isChecked()) {
               requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
               if (bottomBar.getVisibility() == View.VISIBLE) {
                  readerSurface.getPageListener().hidePanels();
               }
               ArrayList<String> lines = new ArrayList<>();
               RecordDatabase dbHelper = new RecordDatabase(rootView.getContext());
               PdfRecord info = dbHelper.findFileInfoByName(txtPath);
               int current = info.currentPage;
               boolean sectRead = PermissionUtils.isNumeric(dbHelper.getFileRemark(txtPath));
               // After a forward load the stored page is one past the page shown, so going back 2
               // gives the previous page; after a backward step the stored page already is the
               // previous one.
               if (firstPage) {
                  current = current - 2;
               }
               // 前面没有可读取的内容
               if (current < 1) {
                  if (sectRead) {
                     // Section 0 has no predecessor, so the step is abandoned without touching the
                     // record or the cache.
                     long fileLastReadSaveId = info.lastAccess - 1L;
                     if (fileLastReadSaveId < 0L) {
                        dbHelper.close();
                        return;
                     }
                     info.lastAccess = fileLastReadSaveId;
                     // 删除缓存文件
                     if (cacheFile != null && cacheFile.exists()) {
                        FileUtils.deleteFile(cacheFile);
                     }
                     // The record gets the new section with a page number below 1 for now; the
                     // real page is written after the read below.
                     dbHelper.updateFileInfoParentAndLength(info.offset, fileLastReadSaveId, current);
                     cacheFile = cacheFileHelper.createSplitCache(charsPerLine);
                     fileLength = FileUtils.readFileCount(cacheFile);
                     // Last page of the new cache, rounded up: 95 lines at 10 per page gives page
                     // 10.
                     current = fileLength / linesPerPage;
                     if (fileLength % linesPerPage > 0) {
                        current++;
                     }
                  } else {
                     // 上面没有更多内容
                     long n = dbHelper.findPreviousFileSaveId(info.offset, info.lastAccess);
                     // A result of 0 or less means there is no earlier save record, so nothing
                     // changes.
                     if (n <= 0L) {
                        dbHelper.close();
                        return;
                     }
                     // 删除缓存文件
                     if (cacheFile != null && cacheFile.exists()) {
                        FileUtils.deleteFile(cacheFile);
                     }
                     dbHelper.updateFileInfoParentAndLength(info.offset, n, current);
                     cacheFile = cacheFileHelper.createWrappedCache(charsPerLine);
                     fileLength = FileUtils.readFileCount(cacheFile);
                     current = fileLength / linesPerPage;
                     if (fileLength % linesPerPage > 0) {
                        current++;
                     }
                  }
               }
               // Rebuilt here when it was deleted elsewhere, for example after a section pick.
               if (cacheFile == null || !cacheFile.exists()) {
                  cacheFile = cacheFileHelper.createCacheFile(charsPerLine);
                  fileLength = FileUtils.readFileCount(cacheFile);
               }
               File cacheFile1 = cacheFile;
               int previous = current - 1;
               int begin = linesPerPage * previous;
               int end = linesPerPage * current;
               end = end > fileLength ? fileLength : end;
               try (RandomAccessFile raf1 = new RandomAccessFile(cacheFile1, "r")) {
                  for (int i = 0; i < end; i++) {
                     String line = raf1.readLine();
                     if (line == null) {
                        break;
                     }
                     if (i >= begin && !line.trim().isEmpty()) {
                        lines.add(FileUtils.reencodeUtf8(line));
                     }
                  }
                  // Read again so the offset and section written by a section change above are
                  // used.
                  info = dbHelper.findFileInfoByName(txtPath);
                  dbHelper.updateFileInfoParentAndLength(info.offset, info.lastAccess, previous);
               } catch (Exception ex) {
                  // 读取失败时显示已读取的内容
               }
               // Looked up after any section change, so the title matches the section being shown.
               FileSaveRecord record = dbHelper.getFileSaveRecord(info.lastAccess);
               dbHelper.close();
               if (sectRead) {
                  int lastIndexOf = txtPath.lastIndexOf(File.separator);
                  if (lastIndexOf <= -1) {
                     String fileName = FileNameObfuscator.getInstance().decodeDisplayName(txtPath);
                     readerSurface.setSectName(fileName + " 第" + (info.lastAccess + 1L) + "节");
                  } else {
                     String fileName = FileNameObfuscator.getInstance().decodeDisplayName(txtPath.substring(lastIndexOf + 1));
                     readerSurface.setSectName(fileName + " 第" + (info.lastAccess + 1L) + "节");
                  }

               } else if (record != null) {
                  readerSurface.setSectName(record.title);
               }
               updatePageIndicator(fileLength, current);
               readerSurface.setStrTxt(lines);
               updateTtsState();
               // flip is the direction the surface passed in.
               readerSurface.animateFlip(flip);
               firstPage = false;

            }
         }
      });

      // Created on the main thread in onCreateView, so messages posted from TTS or background
      // threads run here. 1001 is an auto-timer tick, 1002 and 1005 flip after a load, 1003 turns
      // the page after speech, and 1004 stops auto reading.
      handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            switch (msg.what) {
               case 1001:
                  try {
                     // Each tick loads the next page and queues the next tick after autoSeconds
                     // seconds. With speech on, no tick is queued, because
                     // TtsProgressListener.onDone posts 1003 once the page has been read aloud.
                     loadContent(TxtReaderFragment.this, 0, 1);
                     if (handler != null && !isSpeechEnabled()) {
                        handler.sendEmptyMessageDelayed(1001,
                              readerConfig.autoSeconds * 1000);
                     }
                  } catch (Exception ex) {
                     // ignore
                  }
                  break;
               case 1002:
                  requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
                  if (bottomBar.getVisibility() == View.VISIBLE) {
                     readerSurface.getPageListener().hidePanels();
                  }
                  readerSurface.animateFlip(DEFAULT_VALUE);
                  break;
               case 1003:
                  try {
                     loadContent(TxtReaderFragment.this, 0, 1);
                  } catch (Exception ex) {
                     // ignore
                  }
                  break;
               // Stops auto reading: resets the section and timer bars and the session count,
               // unchecks auto, stops the scheduler, and removes queued paging and flip messages
               // so no pending page turn runs after the stop.
               case 1004:
                  ((SeekBar) settingsView.findViewById(R.id.reader_section_bar)).setProgress(0);
                  ((SeekBar) settingsView.findViewById(R.id.reader_timer_bar)).setProgress(0);
                  GlobalState.sessionStore.reset();
                  autoButton.setChecked(false);
                  if (scheduler != null) {
                     scheduler.shutdown();
                  }
                  chaptersButton.setEnabled(true);
                  readerSurface.setSpeech(isSpeechEnabled());

                  if (handler != null) {
                     try {
                        handler.removeMessages(1001);
                        handler.removeMessages(1003);
                        handler.removeMessages(1002);
                        handler.removeMessages(1005);
                     } catch (Exception ex) {
                        // ignore
                     }
                  }
                  settingsView.setVisibility(View.GONE);
                  break;
               case 1005:
                  requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
                  if (bottomBar.getVisibility() == View.VISIBLE) {
                     readerSurface.getPageListener().hidePanels();
                  }
                  readerSurface.animateFlip(1);
                  break;
               default:
                  super.handleMessage(msg);
                  break;
            }
         }
      };
      // The progress dialog is created once per fragment instance and shown before the first load
      // starts at the end of this method.
      if (dialog == null) {
         dialog = (AlertDialog) UiHelper.createProgressDialog(bottomBar.getContext());
      }
      dialog.show();
      SimpleToggleButton simpleButton = rootView.findViewById(R.id.speech_enable);
      simpleButton.setLeftTitle("关");
      simpleButton.setRightTitle("开");
      // Starts from the saved setting, but TtsInitListener disables it until the engine starts.
      simpleButton.setChecked(readerConfig.speechEnabled);
      simpleButton.setOnCheckedChangeListener(new SpeechToggleListener(this, 1));

      requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
      if (bottomBar.getVisibility() == View.VISIBLE) {
         bottomBar.setVisibility(View.GONE);
      }
      requireActivity().setRequestedOrientation(12);
      Point point = UiHelper.getScreenSize(requireContext());
      // 伸缩填充整个屏幕
      if (viewWidth != point.x) {
         viewHeight = point.y;
         viewWidth = point.x;
         // 全屏
         UiHelper.setFullSize(readerSurface, true);
         readerSurface.setViewHeight(viewHeight);
         readerSurface.setDensity(UiHelper.getDensity(requireContext()));
         readerSurface.setViewWidth(viewWidth);
      }
      readerSurface.setTxtColor(readerConfig.txtColor);
      readerSurface.setGroundColor(readerConfig.groundColor);
      // Must come after the size update, because charsPerLine and linesPerPage are computed from
      // viewWidth and viewHeight.
      updateTextSize();

      autoButton = rootView.findViewById(R.id.reader_auto);
      /**
       * 设置字体大小进度条监听
       */
      TipSeekBarForCharSize seekBar = bottomBar.findViewById(R.id.reader_font_size_bar);
      seekBar.setOnSeekBarChangeListener(new FontSizeListener2(this));
      seekBar.setProgress(readerConfig.fontSize);

      /**
       * 设置自动阅读延迟时间
       */
      TipSeekBar seekBar2 = bottomBar.findViewById(R.id.reader_auto_deplay_bar);
      seekBar2.setOnSeekBarChangeListener(new AutoDelayListener(this));
      seekBar2.setMaxTip("60");
      seekBar2.setMinTip(6);
      // Maps 6 to 60 seconds onto 0 to max: with max 100, 33 seconds gives (33 - 6) * 100 / 54 =
      // 50.
      seekBar2.setProgress((readerConfig.autoSeconds - 6) * seekBar2.getMax() / 54);
      /**
       * 设置节数
       */
      TipSeekBar seekBar3 = bottomBar.findViewById(R.id.reader_section_bar);
      seekBar3.setMaxTip(String.valueOf(seekBar3.getMax()));
      seekBar3.setOnSeekBarChangeListener(new SectionBarListener(this));
      /**
       * 设置定时阅读时间
       */
      TipSeekBar seekBar4 = bottomBar.findViewById(R.id.reader_timer_bar);
      seekBar4.setMaxTip(String.valueOf(seekBar4.getMax()));
      seekBar4.setOnSeekBarChangeListener(new TimerBarListener(this));
      MiscUtils.setVolumeLevel(requireActivity(), MiscUtils.getVolumeLevel(requireActivity()));

      TipSeekBar seekBar5 = bottomBar.findViewById(R.id.reader_speed_bar);
      // Progress is the rate in hundredths, so the maximum tip is max / 100.
      seekBar5.setMaxTip(String.valueOf(seekBar5.getMax() / 100f));
      seekBar5.setOnSeekBarChangeListener(new SpeedBarListener(this));
      int speed = readerConfig.speechRate;
      //设置初始值
      seekBar5.setProgress(speed);
      seekBar5.setTip(speed == 0 ? "0.0" : String.valueOf(speed / 100f));
      if (tts != null) {
         tts.setSpeechRate((float) speed / 100f);
      }


      ToggleButton backgroundButton = bottomBar.findViewById(R.id.background_reader);
      // Starts checked only when speech is both enabled and on.
      backgroundButton.setChecked(isSpeechEnabled());
      backgroundButton.setOnClickListener(new ReaderClickListener(this, 2));

      readState = new ReadState(txtPath);
      // The first page is loaded off the main thread by LoadTask with code 0.
      BackgroundExecutor.get().execute(new LoadTask(this, 0));
      return rootView;
   }

   /**
    * Font size is the base dimension times fontSize + 6. With a 3 px base and fontSize 4 that is
    * 30 px; a 1080-pixel width gives 1080 / 30 - 2 = 34 characters per line, and a 1920-pixel
    * height gives 1920 / 30 / 2 = 32 lines per page.
    */
   public final void updateTextSize(){
      int textSize = getResources().getDimensionPixelSize(R.dimen.setting_thumb_text_size);
      textSize = (readerConfig.fontSize + 6) * textSize;
      charsPerLine = viewWidth / textSize  -2;
      linesPerPage = viewHeight / textSize / 2;
      readerSurface.setTextSize(textSize);
   }

   /**
    * Leaves the reader: releases TTS, shows the main bar again, resets the orientation and
    * replaces this fragment with the folder list for the text file's parent directory.
    */
   public final void returnToFolderList() {
      if (bottomBar.getVisibility() == View.VISIBLE) {
         bottomBar.setVisibility(View.GONE);
      }
      if (tts != null) {
         tts.shutdown();
         tts = null;
      }
      requireActivity().findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
      requireActivity().setRequestedOrientation(1);
      FragmentManager fmanager = requireActivity().getSupportFragmentManager();
      androidx.fragment.app.FragmentTransaction transaction = fmanager.beginTransaction();
      // 显示文件夹内容
      transaction.replace(R.id.root_main, FolderListFragment.newInstance(new File(txtPath).getParent(), GlobalState.columnCount), "folder_data_list");
      transaction.commit();
   }

   /**
    * Each colour is stored in readerConfig first and then read back from it for the surface;
    * animateFlip(0) repaints with the new colours.
    */
   public final void applyColorScheme(int txtColor, int backColor, int titleColor) {
      readerConfig.setTxtColor(txtColor);
      readerSurface.setTxtColor(readerConfig.txtColor);
      readerConfig.setGroundColor(backColor);
      readerSurface.setGroundColor(readerConfig.groundColor);
      readerConfig.setTitleColor(titleColor);
      readerSurface.setTitleColor(readerConfig.titleColor);
      readerSurface.animateFlip(0);
   }

   /**
    * The page count rounds up: 95 lines at 10 per page is 10 pages, so page 3 shows as 3/10. Zero
    * lines or zero linesPerPage counts as one page.
    */
   public final void updatePageIndicator(int total, int current) {
      int pages = 1;
      if (total != 0 && linesPerPage != 0) {
         pages = total / linesPerPage;
         if (total % linesPerPage != 0) {
            pages++;
         }
      }
      readerSurface.setStrPage("" + current + '/' + pages);
   }

   @Override
   public final void onAttach(Context activity) {
      super.onAttach(activity);
   }

   @Override
   public final void onDestroy() {
      // Removes every message code and sets handler to null, so the 1001 reschedule and
      // TtsProgressListener, which both check for null, queue nothing more.
      if (handler != null) {
         handler.removeMessages(1001);
         handler.removeMessages(1002);
         handler.removeMessages(1003);
         handler.removeMessages(1004);
         handler.removeMessages(1005);
         handler = null;
      }
      if (scheduler != null) {
         scheduler.shutdown();
      }
      if (tts != null) {
         tts.stop();
         tts.shutdown();
         tts = null;
      }
      if (readerSurface != null) {
         readerSurface = null;
      }
      // The text cache directory is cleared only when the index reports complete, and a null
      // result counts as not complete; the temporary and section caches are always cleared.
      Boolean success = cacheFileHelper.isIndexComplete();
      if(success!=null&&success) {
         FileUtils.clearSubCache(".pbtextcache");
      }
      FileUtils.clearSubCache(".pbtmpcache");
      FileUtils.clearSubCache(".pbsectioncache");
      super.onDestroy();
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   /**
    * The toggle is enabled only after a successful TTS init, so this is false while the engine is
    * starting or after a failure.
    */
   public final boolean isSpeechEnabled() {
      return ((ToggleButton) bottomBar.findViewById(R.id.speech_enable)).isEnabled()
            && ((ToggleButton) bottomBar.findViewById(R.id.speech_enable)).isChecked();
   }

   /**
    * When the surface's speak() returns -1, any old engine is released and a new one is created
    * with the default engine; TtsInitListener then attaches it and starts speaking. With no
    * default engine, tts stays null.
    */
   public final void updateTtsState() {
      if (readerSurface.speak() == -1) {
         if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
         }
         //调用系统TTS
         String engine = TtsUtils.getDefaultTtsEngine(readerSurface.getContext());
         if (engine != null) {
            tts = TtsUtils.createTextToSpeech(rootView.getContext(),
                  new TtsInitListener(), engine);
         }
      }
   }

}
