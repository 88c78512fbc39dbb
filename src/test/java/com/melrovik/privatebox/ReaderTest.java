package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.service.FileReaderService;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.service.TextSectionsService;
import com.melrovik.privatebox.service.TextSectionsServiceV2;
import com.melrovik.privatebox.view.TxtReaderSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.FileListAdapter;
import unnamed.GlobalState;
import unnamed.ReaderConfig;
import unnamed.ReaderFragment;
import unnamed.RecordDatabase;
import unnamed.SectionListAdapter;
import unnamed.SettingsStore;
import unnamed.TxtReaderFragment;

/**
 * Text readers: on the device (TXTReaderActivity, J25) and in the box (ReaderFragment, then TxtReaderFragment,
 * J24): pages, page turn by tap, chapter index and jump, reopening at the saved page, read-aloud
 * (FileReaderServiceV2 on Robolectric's TextToSpeech shadow), an empty file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    static File writeBook(String name) throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), name);
        book.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(book)) {
            w.write("第一章 开始\n");
            for (int i = 0; i < 120; i++) {
                w.write("第一章的第" + i + "行文字，用来翻页。\n");
            }
            w.write("第二章 继续\n");
            for (int i = 0; i < 120; i++) {
                w.write("第二章的第" + i + "行文字，用来翻页。\n");
            }
        }
        return book;
    }

    /** An English book of numbered chapters, each a title and lines of about 50 bytes (the first chapter over 1000 bytes). */
    static File writeChapters(String name, int chapters, int lines) throws Exception {
        File book = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(book)) {
            for (int c = 1; c <= chapters; c++) {
                w.write("Chapter " + c + "\n");
                for (int i = 0; i < lines; i++) {
                    w.write("Line " + i + " of chapter " + c + ", long enough to fill the page.\n");
                }
            }
        }
        return book;
    }

    /** Runs the main looper until the condition holds (the reader loads in the background). */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the book as the device explorer does and completes the chapter index the way the reader asks for it. */
    static TXTReaderActivity openBook(File book) throws Exception {
        TXTReaderActivity reader = load(book);
        indexChapters();
        return reader;
    }

    static ActivityController<TXTReaderActivity> opened;

    /** Opens the book as the device explorer does (VIEW intent) and waits for its first page. */
    static TXTReaderActivity load(File book) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        ActivityController<TXTReaderActivity> controller = Robolectric.buildActivity(TXTReaderActivity.class, intent).setup();
        TXTReaderActivity reader = controller.get();
        opened = controller;
        waitFor(() -> reader.surface.strPage.startsWith("1/"));
        return reader;
    }

    /** Runs the chapter scan the reader started (TextSectionsServiceV2) as the system would run it. */
    static void indexChapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent index = shadowOf(app).getNextStartedService();
        assertNotNull("chapter index not requested", index);
        assertEquals(TextSectionsServiceV2.class.getName(), index.getComponent().getClassName());
        Robolectric.buildService(TextSectionsServiceV2.class, index).create().get().onHandleIntent(index);
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the page (down, up, then the double-tap wait) as the surface's gesture detector sees it. */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void deviceTextPagesTurnsAndJumpsToSecondChapter() throws Exception {
        TXTReaderActivity reader = load(writeBook("book.txt"));
        assertEquals("第一章 开始", reader.surface.pages.get(0));
        assertTrue(reader.surface.pages.size() > 10);
        assertTrue(reader.surface.sectName, reader.surface.sectName.endsWith("第一章 开始"));

        tap(reader.surface, reader.viewWidth - 10, 10);
        assertTrue(reader.surface.strPage, reader.surface.strPage.startsWith("2/"));
        assertTrue(reader.surface.pages.get(0).startsWith("第一章的第"));

        reader.sectionsView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.section_list);
        indexChapters();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && ((SectionListAdapter) list.getAdapter()).getItemAt(1).id != -1);
        list.measure(0, 0);
        list.layout(0, 0, 320, 470);
        TextView second = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.section_title);
        assertEquals("第二章 继续", second.getText().toString());
        ((View) second.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("第二章 继续", reader.surface.sectName);
        assertEquals("第二章 继续", reader.surface.pages.get(0));
        assertTrue(reader.surface.strPage.startsWith("1/"));

        // leaving the reader drops the outside file's reading record
        opened.destroy();
        assertNull(RecordDatabase.INSTANCE.findFileInfoByName(reader.filePath));
    }

    @Test
    public void deviceBookResetByTurningPastItsKnownChapterIsIndexedAfterwards() throws Exception {
        File book = writeChapters("en-dev.txt", 3, 30);
        TXTReaderActivity reader = load(book);
        // before the scan only the first chapter is known: turning past its last page resets the book
        String[] page = reader.surface.strPage.split("/");
        for (int i = Integer.parseInt(page[0]); i <= Integer.parseInt(page[1].trim()); i++) {
            tap(reader.surface, reader.viewWidth - 10, 10);
        }
        unnamed.PdfRecord record = RecordDatabase.INSTANCE.findFileInfoByName(book.getPath());
        assertEquals(0L, record.lastAccess);
        indexChapters();
        assertTrue(indexed(book));
        assertEquals(3, RecordDatabase.INSTANCE.countFileSaveRecords(record.offset));
    }

    /**
     * Signs in from the launcher as a person does (at the first start the password twice on the lock
     * screen's keypad and the privacy policy accepted) and returns the main screen the lock screen started.
     */
    static MainActivity signIn() {
        com.melrovik.privatebox.activity.AccessActivity lock = Robolectric.buildActivity(
                com.melrovik.privatebox.activity.AccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.melrovik.privatebox.activity.AccessActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        if (!SettingsStore.INSTANCE.isPrivacyAccepted()) {
            lock.findViewById(R.id.load_image).performClick();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AccessActivityTest.nextScreen(lock); // passes over the system's permission prompt
        lock.password.requestFocus();
        AccessActivityTest.type(lock, AccessActivityTest.PASSWORD);
        if (lock.confirm.getVisibility() == View.VISIBLE) {
            lock.confirm.requestFocus();
            AccessActivityTest.type(lock, AccessActivityTest.PASSWORD);
        }
        lock.findViewById(R.id.sign_in_button).performClick();
        Intent main = AccessActivityTest.nextStarted(lock);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Imports the file into the box root as another app's SEND hands it over (a content:// Uri of a file
     * provider) and returns the stored file (a text is stored gzipped under "txtz", as the import stores it).
     */
    static File storeInBox(File book) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(androidx.core.content.FileProvider.class);
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM,
                androidx.core.content.FileProvider.getUriForFile(app, ImportExportTest.PROVIDER, book));
        File stored = ImportExportTest.stored(ImportExportTest.importInto(ImportExportTest.dispatch(send)), book.getName());
        assertNotNull(book.getName() + " not imported", stored);
        return stored;
    }

    /** Whether the chapter scan has finished for the file (its record is marked SECTION_END). */
    static boolean indexed(File file) {
        unnamed.PdfRecord record = RecordDatabase.INSTANCE.findFileInfoByName(file.getPath());
        return record != null && record.locked;
    }

    /** Taps the row of the stored file in the box list and returns the reader it opened. */
    static Fragment tapInBox(MainActivity activity, File stored) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment folder = fm.findFragmentByTag("folder_data_list");
        boxRow(activity, stored, true).performClick();
        waitFor(() -> fm.findFragmentByTag("folder_data_list") != folder);
        return fm.findFragmentByTag("folder_data_list");
    }

    /** Returns the row of the stored file in the box list, reloading the box root first if asked. */
    static View boxRow(MainActivity activity, File stored, boolean reload) throws Exception {
        FolderListFragment folder = (FolderListFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
        if (reload) {
            activity.findViewById(R.id.path_root).performClick();
        }
        RecyclerView rows = folder.fileRecyclerView;
        int[] at = {-1};
        waitFor(() -> {
            FileListAdapter adapter = (FileListAdapter) rows.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (stored.getPath().equals(adapter.getItem(i).path)) {
                    at[0] = i;
                    rows.scrollToPosition(i);
                }
            }
            return at[0] >= 0 && rows.findViewHolderForAdapterPosition(at[0]) != null;
        });
        return rows.findViewHolderForAdapterPosition(at[0]).itemView;
    }

    @Test
    public void boxTextOpensInReaderAndReopensAtSavedPage() throws Exception {
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("boxbook.txt"));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        TxtReaderSurface surface = reader.binding.readerSurface;
        waitFor(() -> surface.strPage.startsWith("1/"));
        assertEquals("第一章 开始", surface.sectName);
        assertEquals("第一章 开始", surface.pages.get(0));
        tap(surface, reader.screenWidth - 10, 10);
        waitFor(() -> surface.strPage.startsWith("2/"));
        List<String> page2 = surface.pages;
        // the chapter index is built in the background (TextCacheWork) meanwhile
        waitFor(() -> indexed(stored));
        // the format panel's simple-mode switch keeps the PDF export's setting
        reader.binding.simpleModeSwitch.performClick();
        assertTrue(new ReaderConfig(activity).simpleMode);

        reader.binding.backButton.performClick();
        ShadowLooper.idleMainLooper();
        // the record made on the first opening has a blank remark: the book reopens in TxtReaderFragment
        TxtReaderFragment again = (TxtReaderFragment) tapInBox(activity, stored);
        // the position is stored one page ahead (the page a forward turn shows next): reading goes on after page 2
        waitFor(() -> again.readerSurface.strPage.startsWith("3/"));
        assertEquals("第一章的第44行文字，用来翻页。", page2.get(page2.size() - 1));
        assertEquals("第一章的第45行文字，用来翻页。", again.readerSurface.pages.get(0));

        // picking the second chapter in this reader's section list (SectionAdapter) jumps to its first page
        again.chaptersButton.performClick();
        RecyclerView sections = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.section_list);
        sections.measure(0, 0);
        sections.layout(0, 0, 320, 470);
        sections.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(again.readerSurface.sectName, again.readerSurface.sectName.endsWith("第二章 继续"));
        assertTrue(again.readerSurface.strPage.startsWith("1/"));
    }

    @Test
    public void colourButtonsRecolourThePageAndStayForTheNextOpening() throws Exception {
        // the device reader: the colour tab, then its light-on-black button
        TXTReaderActivity device = load(writeBook("colours.txt"));
        device.binding.colorSettingToggle.performClick();
        assertEquals(View.VISIBLE, device.findViewById(R.id.reader_color_setting_layout).getVisibility());
        device.findViewById(R.id.reader_color_4).performClick();
        assertEquals(Color.LTGRAY, device.surface.txtColor);
        assertEquals(Color.BLACK, device.surface.groundColor);
        opened.destroy();
        assertEquals(Color.BLACK, load(writeBook("colours.txt")).surface.groundColor);

        // the box reader: its black-on-white button; the book reopens (in TxtReaderFragment) in those colours
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("boxcolours.txt"));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        waitFor(() -> reader.binding.readerSurface.strPage.startsWith("1/"));
        reader.binding.colorSettingToggle.performClick();
        reader.requireView().findViewById(R.id.reader_color_6).performClick();
        assertEquals(Color.BLACK, reader.binding.readerSurface.txtColor);
        assertEquals(Color.WHITE, reader.binding.readerSurface.groundColor);
        reader.binding.backButton.performClick();
        ShadowLooper.idleMainLooper();
        TxtReaderFragment again = (TxtReaderFragment) tapInBox(activity, stored);
        assertEquals(Color.BLACK, again.readerSurface.txtColor);
        assertEquals(Color.WHITE, again.readerSurface.groundColor);
    }

    /** The chapter scan of the file (TextSectionsService) as the system starts it; each run scans. */
    static Runnable scan(File stored) {
        Application app = RuntimeEnvironment.getApplication();
        TextSectionsService.start(app, stored.getPath());
        Intent intent = shadowOf(app).getNextStartedService();
        TextSectionsService service = Robolectric.buildService(TextSectionsService.class, intent).create().get();
        return () -> service.onHandleIntent(intent);
    }

    @Test
    public void boxTextOpensAtPageOneWhetherAChapterScanRunsBeforeOrWhileTheReaderRegistersIt() throws Exception {
        MainActivity activity = signIn();
        File before = storeInBox(writeBook("before.txt"));
        File during = storeInBox(writeBook("during.txt"));
        scan(before).run();
        Runnable scan = scan(during);
        for (File stored : new File[]{before, during}) {
            // for the second book a scan runs as soon as the reader has begun to register it
            Thread scanning = new Thread(() -> {
                while (stored == during && RecordDatabase.INSTANCE.findFileInfoByName(stored.getPath()) == null) {
                    scan.run();
                    SystemClock.sleep(1);
                }
                scan.run();
            });
            scanning.start();
            ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
            TxtReaderSurface surface = reader.binding.readerSurface;
            waitFor(() -> surface.strPage.startsWith("1/") && indexed(stored));
            scanning.join();
            assertEquals("第一章 开始", surface.pages.get(0));
            reader.binding.sectionButton.performClick();
            RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.section_list);
            SectionListAdapter chapters = (SectionListAdapter) list.getAdapter();
            waitFor(() -> chapters.getItemCount() == 2 && "第二章 继续".equals(chapters.getItemAt(1).title));
            assertEquals("第一章 开始", chapters.getItemAt(0).title);
            reader.binding.backButton.performClick();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void pagesTurnedWhileTheChaptersAreIndexedLeaveTheIndexWhole() throws Exception {
        MainActivity activity = signIn();
        File stored = storeInBox(writeChapters("long.txt", 600, 20));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        TxtReaderSurface surface = reader.binding.readerSurface;
        waitFor(() -> surface.strPage.startsWith("1/"));
        // each turn looks up the shown chapter's record while the scan (TextCacheWork) stores chapters
        for (int i = 0; i < 400 && !indexed(stored); i++) {
            tap(surface, reader.screenWidth - 10, 10);
        }
        waitFor(() -> indexed(stored));
        unnamed.PdfRecord record = RecordDatabase.INSTANCE.findFileInfoByName(stored.getPath());
        assertEquals(600, RecordDatabase.INSTANCE.countFileSaveRecords(record.offset));
    }

    /** Moves a seek bar of the reader's setting panels to the value and lets it go, as a drag ends. */
    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void boxAutoReadTurnsPagesAndStopsAtTheSectionLimit() throws Exception {
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("autobook.txt"));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        TxtReaderSurface surface = reader.binding.readerSurface;
        waitFor(() -> surface.strPage.startsWith("1/") && indexed(stored));
        // the largest font: fewer characters per line, the section is cut again
        int chars = reader.charsPerLine;
        release(reader.binding.fontSizeBar, 20);
        assertTrue(reader.charsPerLine < chars);
        assertEquals("用来翻页。", surface.pages.get(1)); // a book line cut in two
        String page = surface.strPage;
        // one section in a row (the auto panel's section bar), then the auto-read switch
        release(reader.binding.columnBar, 1);
        reader.binding.readSwitch.performClick();
        ShadowLooper.idleMainLooper(reader.readerSettings.autoSeconds, TimeUnit.SECONDS);
        assertEquals(Integer.parseInt(page.split("/")[0]) + 1, Integer.parseInt(surface.strPage.split("/")[0]));
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // at the end of the first chapter the limit stops auto reading and the bars go back to 0
        assertFalse(reader.binding.readSwitch.readState);
        assertEquals(0, reader.binding.columnBar.getProgress());
        assertTrue(surface.sectName, surface.sectName.endsWith("第一章 开始"));
        // the chapter's last line included
        assertTrue(String.join("", surface.pages).endsWith("第一章的第119行文字，用来翻页。"));
    }

    /** The services asked to stop since the last call, by class name. */
    static List<String> stopped(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** A TTS engine installed on the device, speech switched on in the reader settings. */
    static void installSpeech(Application app) {
        ComponentName engine = new ComponentName("com.google.android.tts", "com.google.android.tts.service.GoogleTTSService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("reader_speech_enabled", true).putInt(app.getString(R.string.reader_speech_speed), 150).commit();
    }

    @Test
    public void readAloudSpeaksTheBookAtTheSetSpeedAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSpeech(app);
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("aloud.txt"));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        waitFor(() -> reader.isSpeechEnabled() && indexed(stored));

        reader.binding.speechSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("folder_data_list") instanceof FolderListFragment);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<FileReaderServiceV2> service =
                Robolectric.buildService(FileReaderServiceV2.class, started).create();
        TextToSpeech tts = service.get().tts;
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // after the prompt, page by page from the saved position (the page after the one shown) to the book's end
        assertEquals("正在准备播音，请稍等。。。。。。", spoken.get(0));
        assertTrue(spoken.get(1).startsWith("第一章的第22行文字，用来翻页。第一章的第23行"));
        assertTrue(spoken.get(2).startsWith("第一章的第45行文字"));
        assertTrue(spoken.get(6).contains("第二章 继续"));
        assertTrue(spoken.get(spoken.size() - 1).endsWith("第二章的第119行文字，用来翻页。"));

        View stop = activity.findViewById(R.id.reader_speech_btn);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stopped(app);
        stop.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stopped(app).contains(FileReaderServiceV2.class.getName()));
        service.destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(View.GONE, stop.getVisibility());
    }

    @Test
    public void readAloudStopsAfterTheMinutesSetInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSpeech(app);
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("timed.txt"));
        ReaderFragment reader = (ReaderFragment) tapInBox(activity, stored);
        waitFor(() -> reader.isSpeechEnabled() && indexed(stored));
        release(reader.binding.pageBar, 1); // stop after one minute
        reader.binding.speechSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FileReaderServiceV2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        View button = activity.findViewById(R.id.reader_speech_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        stopped(app);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(stopped(app).isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(stopped(app).contains(FileReaderServiceV2.class.getName()));
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(0, GlobalState.sessionStore.autoStopMinutes);
    }

    @Test
    public void emptyTextShowsOneEmptyPageAndStays() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.txt");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        TXTReaderActivity reader = load(empty);
        // no chapter title: the file is read in numbered blocks of its 0 lines
        assertTrue(reader.surface.pages.isEmpty());
        assertEquals("empty.txt 第1节", reader.surface.sectName);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        tap(reader.surface, reader.viewWidth - 10, 10);
        assertEquals("1/1", reader.surface.strPage);
        assertTrue(reader.surface.pages.isEmpty());
    }

    @Test
    public void notATextFileClosesTheReader() throws Exception {
        File other = new File(Environment.getExternalStorageDirectory(), "notes.doc");
        other.getParentFile().mkdirs();
        other.createNewFile();
        TXTReaderActivity reader = Robolectric.buildActivity(TXTReaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(other))).setup().get();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void backgroundReadingStoppedBeforeItsPromptEndsQuietly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installSpeech(app);
        MainActivity activity = signIn();
        File stored = storeInBox(writeBook("brief.txt"));
        ReaderFragment first = (ReaderFragment) tapInBox(activity, stored);
        waitFor(() -> first.binding.readerSurface.strPage.startsWith("1/") && indexed(stored));
        first.binding.backButton.performClick();
        ShadowLooper.idleMainLooper();
        // reopened in TxtReaderFragment, whose background button reads with FileReaderService
        TxtReaderFragment reader = (TxtReaderFragment) tapInBox(activity, stored);
        waitFor(reader::isSpeechEnabled);
        reader.requireView().findViewById(R.id.background_reader).performClick();
        ServiceController<FileReaderService> service =
                Robolectric.buildService(FileReaderService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(service.get().tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // stopped within the 3 s before the prompt
        activity.findViewById(R.id.reader_speech_btn).performClick();
        ShadowLooper.idleMainLooper();
        service.destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
    }
}
