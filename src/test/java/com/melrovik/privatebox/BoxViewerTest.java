/*
 * Signs in through ReaderTest, stores plain bytes as a box file, taps its row in the main list and
 * checks which viewer or outside app handles it. The viewer is read from the fragment shown under
 * the "folder_data_list" tag. Background work such as decrypting and rendering is awaited with
 * waitUntil, which advances the looper's clock as well as real time.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.stubs.ShadowPdfRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import unnamed.FileUtils;
import unnamed.PdfCache;
import unnamed.PdfExplorerFragment;
import unnamed.PdfPageAdapter;
import unnamed.TextViewerFragment;

/** Files in the box tapped in the main list: PDF (J27), HTML/text (J29) and other types (J30). */
@RunWith(RobolectricTestRunner.class)
public class BoxViewerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At most 1500 rounds, each sleeping 10 ms of real time and advancing the main looper by 50
     * ms, so about 15 s of real time before the final assertion fails.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Writes a device file of the bytes and imports it into the box root (ReaderTest.storeInBox). */
    private static File store(String name, byte[] plain) throws Exception {
        // The plain file is written to the app's files directory first, because the import reads
        // it from the device; the returned file is the stored copy inside the box.
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(source.toPath(), plain);
        return ReaderTest.storeInBox(source);
    }

    /** Reloads the box root and taps the row of the stored file. */
    private static void tap(MainActivity activity, File stored) throws Exception {
        ReaderTest.boxRow(activity, stored, true).performClick();
        idle();
    }

    private static Fragment shown(MainActivity activity) {
        // Each viewer replaces the folder list under this same tag, so the current screen is found
        // by looking it up here.
        return activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void boxPdfShowsItsRenderedPages() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        // The three-page PDF is built in the cache directory and its bytes are stored, so the
        // viewer has to work from the box copy.
        File plain = PdfTest.threePagePdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "three.pdf"));
        File stored = store("three.pdf", Files.readAllBytes(plain.toPath()));
        tap(activity, stored);

        PdfExplorerFragment viewer = (PdfExplorerFragment) shown(activity);
        PdfPageAdapter pages = (PdfPageAdapter) viewer.pageList.getAdapter();
        // The adapter has one item per page, so a three-page file gives 3.
        assertEquals(3, pages.getItemCount());
        // PdfImageWorker decrypts the stored file and renders the pages into the image cache.
        waitUntil(() -> PdfCache.index.get(pages.keyPrefix + 0) != null);
        // Waiting for the index entry is not enough on its own, so the cached image file is also
        // checked to be non-empty.
        assertTrue(new File(PdfCache.index.get(pages.keyPrefix + 0)).length() > 0);

        activity.findViewById(R.id.exit_pdf_explorer).performClick();
        idle();
        assertTrue(shown(activity) instanceof FolderListFragment);
    }

    @Test
    public void boxHtmlShowsItsDecryptedCopyOffline() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        String html = "<html><body>secret page</body></html>";
        File stored = store("page.html", html.getBytes(StandardCharsets.UTF_8));
        tap(activity, stored);

        TextViewerFragment viewer = (TextViewerFragment) shown(activity);
        WebView web = viewer.webView;
        String url = shadowOf(web).getLastLoadedUrl();
        File copy = new File(Uri.parse(url).getPath());
        // The viewer loads a separate copy, never the stored file, and that copy must hold exactly
        // the original HTML.
        assertFalse(copy.getPath().equals(stored.getPath()));
        assertEquals(html, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
        // The offline viewer runs with JavaScript disabled and network loads blocked.
        assertFalse(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getBlockNetworkLoads());

        activity.findViewById(R.id.exit_html_explorer).performClick();
        idle();
        // Leaving the viewer clears its WebView reference before the folder list comes back.
        assertNull(viewer.webView);
        assertTrue(shown(activity) instanceof FolderListFragment);

        // Another text type (xml) goes to the same viewer.
        tap(activity, store("data.xml", "<a/>".getBytes(StandardCharsets.UTF_8)));
        assertTrue(shown(activity) instanceof TextViewerFragment);
    }

    @Test
    public void boxFileOfOtherTypeGoesToAnotherApp() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        // The bytes are not a real archive: the type application/zip comes from the file name, not
        // from the content.
        byte[] plain = "PK fake zip".getBytes(StandardCharsets.UTF_8);
        File stored = store("pack.zip", plain);
        tap(activity, stored);

        // peekNextStartedActivity does not remove the intent, so the waiting leaves it in the
        // queue for the getNextStartedActivity call that follows.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/zip", view.getType());
        // The receiving app gets a content URI with a read grant, never a file path.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the decrypted copy in the open cache, offered through the file provider
        assertEquals("content", view.getData().getScheme());
        File copy = new File(FileUtils.getPbCacheDir(), ".pbopencache/" + stored.getName());
        assertTrue(view.getData().getPath().endsWith(copy.getName()));
        assertArrayEquals(plain, Files.readAllBytes(copy.toPath()));
        // Once the file is handed over, the folder list's progress dialog is closed again.
        assertFalse(((FolderListFragment) shown(activity)).progressDialog.isShowing());
    }

    @Test
    public void boxFilesGoneBeforeOpeningShowNothing() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        // Both rows are fetched before their files are deleted, so each tap refers to a box file
        // that no longer exists.
        File zip = store("gone.zip", new byte[10]);
        File html = store("gone.html", "<p>x</p>".getBytes(StandardCharsets.UTF_8));
        FolderListFragment list = (FolderListFragment) shown(activity);

        // another type: no copy to hand over, the progress closes, nothing is started
        android.view.View row = ReaderTest.boxRow(activity, zip, true);
        assertTrue(zip.delete());
        row.performClick();
        // Waiting for the progress dialog to close shows that the background open has finished,
        // and the null that follows shows that no outside app was started.
        waitUntil(() -> !list.progressDialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a page: the viewer opens with nothing loaded and no print button
        row = ReaderTest.boxRow(activity, html, false);
        assertTrue(html.delete());
        row.performClick();
        idle();
        TextViewerFragment viewer = (TextViewerFragment) shown(activity);
        // The page viewer still opens, but with no URL loaded and its print button gone.
        assertNull(shadowOf(viewer.webView).getLastLoadedUrl());
        assertEquals(android.view.View.GONE, viewer.requireView().findViewById(R.id.html_print_pdf).getVisibility());
    }
}
