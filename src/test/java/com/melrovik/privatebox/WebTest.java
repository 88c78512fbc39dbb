package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovik.privatebox.activity.HTMLExplorerActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import unnamed.DownloadRecord;
import unnamed.RecordDatabase;
import unnamed.WebFilesAdapter;

/** Offline HTML viewer (J29) and in-app browser: history and downloads (J31, J32). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void deviceHtmlFileIsShownOfflineAndSavedAsMhtml() throws Exception {
        File page = new File(Environment.getExternalStorageDirectory(), "note.html");
        page.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(page)) {
            w.write("<html><body>hi</body></html>");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(page));
        HTMLExplorerActivity activity = Robolectric.buildActivity(HTMLExplorerActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.html_show);
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkLoads());
        shadowOf(web).getWebViewClient().onPageFinished(web, Uri.fromFile(page).toString());
        assertTrue(new File(page.getParentFile(), "note.mhtml").exists());
    }

    @Test
    public void typedAddressesLoadAndStayInHistory() {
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
        assertEquals("http://second.test", RecordDatabase.INSTANCE.getLatestUri());
        // An empty address is loaded as "http://" and adds no history row.
        address.setText("");
        activity.findViewById(R.id.yaokan_url).performClick();
        assertEquals("http://", shadowOf(web).getLastLoadedUrl());
        assertEquals(2, RecordDatabase.INSTANCE.listRecentUris("").size());
    }

    @Test
    public void downloadFromLocalServerLandsInFilesList() throws Exception {
        byte[] body = new byte[5000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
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
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=file.bin",
                    "application/octet-stream", body.length);
            File file = null;
            for (int i = 0; i < 100 && (file == null || file.length() < body.length); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                String dir = unnamed.FileUtils.getDownloadCacheDir(activity);
                file = new File(dir, "file.bin");
            }
            assertEquals(body.length, file.length());
            activity.findViewById(R.id.files_yaokan).performClick();
            ShadowLooper.idleMainLooper();
            RecyclerView list = activity.findViewById(R.id.web_list);
            assertNotNull(list);
            WebFilesAdapter adapter = (WebFilesAdapter) list.getAdapter();
            DownloadRecord found = null;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getFile(i).downloadFile.equals(file.getPath())) {
                    found = adapter.getFile(i);
                }
            }
            assertNotNull(found);
            assertEquals(body.length, found.progress);
            // import into the box: signed out, so the lock screen gets the path first
            activity.findViewById(R.id.file_web_import).performClick();
            found.selected = true;
            ((BottomNavigationView) activity.findViewById(R.id.web_operations_file_continues)).setSelectedItemId(R.id.operation_confirm);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertNotNull(next);
            assertTrue(next.getStringArrayListExtra("IMPORT_THIS").contains(file.getPath()));
        } finally {
            server.stop(0);
        }
    }
}
