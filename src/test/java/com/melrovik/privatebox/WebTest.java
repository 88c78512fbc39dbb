/*
 * Drives the offline page viewer and the in-app browser through Robolectric activities and shadow
 * WebViews, checking what each tap loads, stores or starts. The shadow WebView only records urls,
 * so tests call the captured WebViewClient and DownloadListener by hand in place of the engine's
 * callbacks. History goes through RecordDatabase and downloads through FileUtils' download cache.
 * The next started Intent shows where control goes after a tap. One test runs a real local HTTP
 * server so a download crosses the network, and tests that need an open box start from
 * ReaderTest.signIn.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.HTMLExplorerActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppContextHolder;
import unnamed.DownloadRecord;
import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.RecordDatabase;
import unnamed.SettingsStore;
import unnamed.TextViewerFragment;
import unnamed.WebFilesAdapter;

/** Offline HTML viewer (J29) and in-app browser: history, settings, switch back, downloads and saved pages (J31, J32). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void deviceHtmlFileIsShownOfflineAndSavedAsMhtml() throws Exception {
        File page = new File(Environment.getExternalStorageDirectory(), "note.html");
        // mkdirs makes sure the storage directory exists before the page is written.
        page.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(page)) {
            w.write("<html><body>hi</body></html>");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(page));
        HTMLExplorerActivity activity = Robolectric.buildActivity(HTMLExplorerActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.html_show);
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web).getLastLoadedUrl());
        // The viewer must show the local file with scripts off and network loads blocked.
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkLoads());
        // Calling onPageFinished plays the engine finishing the load. The viewer then writes an
        // archive with the page's base name and the mhtml extension beside it.
        shadowOf(web).getWebViewClient().onPageFinished(web, Uri.fromFile(page).toString());
        assertTrue(new File(page.getParentFile(), "note.mhtml").exists());

        // A device web archive opened from another app shows here as it is, not saved as a second archive.
        File archive = new File(page.getParentFile(), "saved.mht");
        // The archive holds just a header line; the checks cover routing and saving, not
        // rendering.
        Files.write(archive.toPath(), "MIME-Version: 1.0".getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(archive)).setClass(activity, DataDispatchActivity.class);
        // DataDispatchActivity takes the outside VIEW intent, and the first activity it starts
        // must be the HTML viewer.
        Intent next = shadowOf(Robolectric.buildActivity(DataDispatchActivity.class, view).setup().get()).getNextStartedActivity();
        assertEquals(HTMLExplorerActivity.class.getName(), next.getComponent().getClassName());
        HTMLExplorerActivity shown = Robolectric.buildActivity(HTMLExplorerActivity.class, next).setup().get();
        web = shown.findViewById(R.id.html_show);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the file name is checked here, and the next check takes the folder from the loaded
        // url itself.
        assertTrue(url.endsWith("/saved.mht"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // No saved.mhtml may appear beside the loaded file.
        assertFalse(new File(new File(Uri.parse(url).getPath()).getParentFile(), "saved.mhtml").exists());
    }

    @Test
    public void typedAddressesLoadAndStayInHistory() {
        // The shadow WebView only records the url, so the start address needs no server.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/start"));
        YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.yaokan_show);
        assertEquals("http://127.0.0.1:9/start", shadowOf(web).getLastLoadedUrl());
        EditText address = activity.findViewById(R.id.yaokan_address);
        address.setText("first.test/a");
        activity.findViewById(R.id.yaokan_url).performClick();
        assertEquals("http://first.test/a", shadowOf(web).getLastLoadedUrl());
        address.setText("second.test");
        activity.findViewById(R.id.yaokan_url).performClick();
        List<String> history = RecordDatabase.INSTANCE.listRecentUris("");
        assertTrue(history.contains("http://first.test"));
        assertTrue(history.contains("http://second.test"));
        // getLatestUri returns the last typed address.
        assertEquals("http://second.test", RecordDatabase.INSTANCE.getLatestUri());
        // An empty address is loaded as "http://" and adds no history row.
        address.setText("");
        activity.findViewById(R.id.yaokan_url).performClick();
        assertEquals("http://", shadowOf(web).getLastLoadedUrl());
        // The count stays at the two typed hosts.
        assertEquals(2, RecordDatabase.INSTANCE.listRecentUris("").size());
    }

    @Test
    public void downloadFromLocalServerLandsInFilesList() throws Exception {
        // Past 100 reads of 4 KB, and sent chunked: the browser reports the length as unknown (-1).
        byte[] body = new byte[512 * 1024];
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            // A response length of 0 makes the JDK server send the body chunked, so no
            // Content-Length reaches the client. The 524288-byte body then takes 128 reads of 4096
            // bytes.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
            YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
            WebView web = activity.findViewById(R.id.yaokan_show);
            // The listener is called directly with length -1, and the content disposition names
            // file.bin, which gives the saved file its name.
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=file.bin",
                    "application/octet-stream", -1);
            File file = null;
            // The download runs off the main thread. The loop polls up to 100 times at 50 ms,
            // about five seconds, idling the main looper each round so posted updates run. It
            // stops once the file reaches the full size.
            for (int i = 0; i < 100 && (file == null || file.length() < body.length); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                String dir = FileUtils.getDownloadCacheDir(activity);
                file = new File(dir, "file.bin");
            }
            assertEquals(body.length, file.length());
            activity.findViewById(R.id.files_yaokan).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.findViewById(R.id.web_list);
            assertNotNull(list);
            WebFilesAdapter adapter = (WebFilesAdapter) list.getAdapter();
            DownloadRecord found = find(adapter, file);
            assertNotNull(found);
            // A finished download reports its progress as the full byte count.
            assertEquals(body.length, found.progress);
            // import into the box: signed out, so the lock screen gets the path first
            activity.findViewById(R.id.file_web_import).performClick();
            // The record is marked selected on the adapter item itself instead of through a row
            // tap; confirming then acts on the selected items.
            found.selected = true;
            ((BottomNavigationView) activity.findViewById(R.id.web_operations_file_continues)).setSelectedItemId(R.id.operation_confirm);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            // The started intent must list the downloaded path in its IMPORT_THIS extra.
            assertTrue(next.getStringArrayListExtra("IMPORT_THIS").contains(file.getPath()));
        } finally {
            // stop(0) closes the server at once, also when an assertion above failed.
            server.stop(0);
        }
    }

    @Test
    public void settingsScreenChoicesApplyToTheWebViewOnReturn() {
        YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/start"))).setup().get();
        WebView web = activity.findViewById(R.id.yaokan_show);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String appLink = "intent://open#Intent;scheme=other;action=android.intent.action.VIEW;end";
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getLoadsImagesAutomatically());
        assertTrue(client.shouldOverrideUrlLoading(web, appLink));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.setting_yaokan).performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("web_setting_list");
        RecyclerView list = settings.getListView();
        // The first three rows are toggled in list order, so reordering the preferences changes
        // which settings this loop flips.
        for (int i = 0; i < 3; i++) {  // enable_javascript, auto_load_images, enable_overriding_url_loading
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Leaving settings removes the fragment and applies the stored choices to the existing
        // WebView and its client.
        activity.findViewById(R.id.yaokan_left_go).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("web_setting_list"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().getLoadsImagesAutomatically());
        // With overriding off the client returns false and starts an activity built from the
        // parsed link instead.
        assertFalse(client.shouldOverrideUrlLoading(web, appLink));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("other", opened.getScheme());
        // That intent keeps the link's scheme and carries the browsable category.
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void switchKeyGoesBackToTheLockScreen() {
        YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/start"))).setup().get();
        activity.findViewById(R.id.switch_to_access).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        // The switch key starts AccessActivity with ACCESS_SWITCH set to "fromNetExplorer" and
        // finishes the browser.
        assertEquals("fromNetExplorer", next.getStringExtra("ACCESS_SWITCH"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Linear search by downloadFile path. It returns null when no item matches, which the delete
     * check relies on.
     */
    private static DownloadRecord find(WebFilesAdapter adapter, File file) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getFile(i).downloadFile.equals(file.getPath())) {
                return adapter.getFile(i);
            }
        }
        return null;
    }

    @Test
    public void mainScreenBrowserSavedPagesAreDeletedOrImportedAndOpenInTheBox() throws Exception {
        // signIn gives a main screen with the box open, and the browser is reached from the more
        // menu popup.
        MainActivity main = ReaderTest.signIn();
        main.findViewById(R.id.more_btn).performClick();
        main.menuPopup.getContentView().findViewById(R.id.web_explorer).performClick();
        ShadowLooper.idleMainLooper();
        File dir = new File(FileUtils.getDownloadCacheDir(main));
        File old = new File(dir, "old.mhtml");
        File page = new File(dir, "page.mhtml");
        byte[] plain = "<html>saved page</html>".getBytes("UTF-8");
        // Both pages are written straight into the download cache, so the files list shows them
        // without a download.
        Files.write(old.toPath(), plain);
        Files.write(page.toPath(), plain);
        // Signed in, the more panel shows download, files and print.
        main.findViewById(R.id.more_operations).performClick();
        for (int id : new int[]{R.id.download_yaokan, R.id.files_yaokan, R.id.pdf_print_save}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        main.findViewById(R.id.files_yaokan).performClick();
        ShadowLooper.idleMainLooper();
        WebFilesAdapter adapter = (WebFilesAdapter) ((RecyclerView) main.findViewById(R.id.web_list)).getAdapter();
        BottomNavigationView bar = main.findViewById(R.id.web_operations_file_continues);

        main.findViewById(R.id.file_web_delete).performClick();
        find(adapter, old).selected = true;
        bar.setSelectedItemId(R.id.operation_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(old.exists());
        // The page must be gone both from disk and from the adapter.
        assertNull(find(adapter, old));

        main.findViewById(R.id.file_web_import).performClick();
        find(adapter, page).selected = true;
        bar.setSelectedItemId(R.id.operation_confirm);
        ShadowLooper.idleMainLooper();
        // Signed in, importing opens a folder picker instead of starting the lock screen. The test
        // sets its path to the box root and fires the confirm item directly.
        FolderSelectListFragment select = (FolderSelectListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("folder_data_list");
        File folder = new File(AppContextHolder.getInstance().rootPath);
        select.currentPath = folder.getPath();
        BottomNavigationView confirm = select.requireView().findViewById(R.id.folder_select_operation);
        select.navListener.onNavigationItemSelected(confirm.getMenu().findItem(R.id.nav_confirm));
        File stored = null;
        // The import finishes in the background. The loop polls the root up to 100 times at 50 ms
        // and maps each stored name through decodeIfEncoded to find page.mhtml.
        for (int i = 0; i < 100 && stored == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            File[] files = folder.listFiles(File::isFile);
            for (File f : files == null ? new File[0] : files) {
                if ("page.mhtml".equals(FileNameObfuscator.getInstance().decodeIfEncoded(f.getName()))) {
                    stored = f;
                }
            }
        }
        assertNotNull(stored);
        // The stored bytes must differ from the plain page, and decrypting them into the cache
        // must give the original bytes back.
        assertFalse(Arrays.equals(plain, Files.readAllBytes(stored.toPath())));
        File back = new File(main.getCacheDir(), "back.mhtml");
        FileUtils.decryptFile(stored, back, null);
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));

        // Tapped in the box, the saved page opens in the box's own page viewer.
        MainActivity box = ReaderTest.signIn();
        ReaderTest.boxRow(box, stored, true).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(box.getSupportFragmentManager().findFragmentByTag("folder_data_list") instanceof TextViewerFragment);
    }

    @Test
    public void lockScreenBrowserHidesFileKeysOnceTheSessionRanOut() {
        // Setting the last activity 60 * 60 * 1000 = 3600000 ms back makes the lock screen treat
        // the session as run out.
        SettingsStore.INSTANCE.setLastActiveTime(System.currentTimeMillis() - 60L * 60L * 1000L);
        AccessActivity lock = Robolectric.buildActivity(AccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccessActivity.class)).setup().get();
        lock.findViewById(R.id.to_yaokan).performClick();
        Intent next;
        // Started intents without a component, such as the permission prompt, are skipped until
        // the browser's intent comes up.
        do {  // past the lock screen's permission prompt
            next = shadowOf(lock).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(YaoKanActivity.class.getName(), next.getComponent().getClassName());
        YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class, next).setup().get();
        activity.findViewById(R.id.more_operations).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_more_operations).getVisibility());
        // The panel itself is shown, but all three file keys are gone.
        for (int id : new int[]{R.id.download_yaokan, R.id.files_yaokan, R.id.pdf_print_save}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void mainScreenBrowserLoadsAnAddressWithASpace() {
        MainActivity main = ReaderTest.signIn();
        main.findViewById(R.id.more_btn).performClick();
        main.menuPopup.getContentView().findViewById(R.id.web_explorer).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) main.findViewById(R.id.yaokan_address)).setText("first.test/a b");
        main.findViewById(R.id.yaokan_url).performClick();
        // The space is kept as typed in the loaded url.
        assertEquals("http://first.test/a b", shadowOf((WebView) main.findViewById(R.id.yaokan_show)).getLastLoadedUrl());
    }

    @Test
    public void aTypedPhraseWithSpacesLoadsAsAnAddress() {
        YaoKanActivity activity = Robolectric.buildActivity(YaoKanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/start"))).setup().get();
        ((EditText) activity.findViewById(R.id.yaokan_address)).setText("private box");
        activity.findViewById(R.id.yaokan_url).performClick();
        assertEquals("http://private box", shadowOf((WebView) activity.findViewById(R.id.yaokan_show)).getLastLoadedUrl());
    }

    @Test
    public void browserClosedWhileThePanelSlidesAway() {
        ActivityController<YaoKanActivity> web = Robolectric.buildActivity(YaoKanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/start"))).setup();
        // The right key starts the panel sliding away. Destroying the activity at once and then
        // idling one second lets the pending steps run against a destroyed activity, which must
        // not fail.
        web.get().findViewById(R.id.yaokan_right_go).performClick();
        web.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(web.get().isDestroyed());
    }
}
