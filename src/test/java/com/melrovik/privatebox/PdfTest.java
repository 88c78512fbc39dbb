/*
 * Checks the export of a chaptered text book to PDF from both the device reader and the box
 * reader, and the device PDF reader's page list, including on a damaged file. ShadowPdfRenderer
 * stands in for the platform renderer throughout. Each export test waits until the reader's
 * section scan has stored at least two section records, switches the reader to the simple streamed
 * format, opens the section popup and presses its export button. The device export is captured
 * from the media store and its structure checked; the box export is found encrypted beside the
 * stored book and decrypted.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.stubs.ShadowPdfRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text to PDF (J26) and PDF on the device (J28). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfTest {

    @Test
    public void deviceBookIsExportedToPdf() throws Exception {
        File book = ReaderTest.writeBook("export-me.txt");
        TXTReaderActivity reader = ReaderTest.openBook(book);
        // The export splits the book by stored sections, so it is offered only after the scan has
        // stored them.
        ReaderTest.waitFor(() -> sectionsStored(book.getPath()));
        // the simple (streamed) PDF format, chosen in the reader's format panel
        reader.binding.formatSettingToggle.setChecked(true);
        reader.binding.simpleModeSwitch.setChecked(true);
        assertTrue(reader.config.simpleMode);

        // The section button opens a popup; the idle lets it show before it is looked up.
        reader.sectionsView.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button toPdf = popup.getContentView().findViewById(R.id.section_to_pdf);
        assertEquals(View.VISIBLE, toPdf.getVisibility());
        // the PDF written to Downloads is copied into the media store (ActionDispatcher) and removed;
        // the first row Robolectric inserts there gets id 1
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Captures whatever is written to the media store row with id 1 into saved, so the
        // exported bytes can be read without real storage.
        org.robolectric.Shadows.shadowOf(resolver).registerOutputStream(
                Uri.parse(MediaStore.Files.getContentUri("external") + "/1"), saved);
        toPdf.performClick();
        // While the export runs the button shows the in-progress text, and it is disabled until
        // the work finishes.
        assertEquals("输出中", toPdf.getText().toString());

        // the button comes back when the export work has finished (PdfConvertResultListener)
        ReaderTest.waitFor(toPdf::isEnabled);
        // The first insert is the PDF's media row; its values carry name and type.
        ContentValues media = org.robolectric.Shadows.shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("export-me.pdf", media.getAsString("_display_name"));
        assertEquals("application/pdf", media.getAsString("mime_type"));
        // The temporary PDF in Downloads is gone once it has been copied into the media store.
        assertFalse(new File(unnamed.FileUtils.getDownloadsDirPath(), "export-me.pdf").exists());
        // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets, which the
        // xref check relies on.
        String pdf = new String(saved.toByteArray(), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        Matcher count = Pattern.compile("/Type/Pages/Count (\\d+)").matcher(pdf);
        assertTrue(count.find());
        int pages = Integer.parseInt(count.group(1));
        // two chapters of 121 short lines: at least one page each, every page listed in the tree
        assertTrue(pages >= 2);
        // "/Type/Page/" does not match "/Type/Pages/", so the pieces minus one count page objects
        // only; the -1 limit keeps a trailing empty piece.
        assertEquals(pages, pdf.split("/Type/Page/", -1).length - 1);
        assertTrue(pdf.trim().endsWith("%%EOF"));
        // the cross-reference table points at every object it lists
        int xref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref") + 10).trim().split("\\s+")[0]);
        assertTrue(pdf.startsWith("xref", xref));
        // rows[0] is "xref", rows[1] the subsection "0 N", rows[2] the entry of object 0, so
        // object n is at rows[2 + n].
        String[] rows = pdf.substring(xref).split("\n");
        // The object count is the second number of the subsection line, e.g. "0 7" gives 7.
        int size = Integer.parseInt(rows[1].split(" ")[1]);
        for (int n = 1; n < size; n++) {
            String row = rows[2 + n];
            // In-use entries end in "n " once the trailing newline is split off; free entries are
            // skipped.
            if (row.endsWith("n ")) {
                // The first 10 characters of an entry are the zero-padded byte offset of object n.
                int offset = Integer.parseInt(row.substring(0, 10));
                assertTrue("object " + n, pdf.startsWith(n + " 0 obj", offset));
            }
        }
    }

    @Test
    public void boxBookIsExportedToPdfBesideIt() throws Exception {
        com.melrovik.privatebox.activity.MainActivity activity = ReaderTest.signIn();
        // the simple (streamed) format, a reader setting shared with the device reader; Android's
        // PdfDocument of the other format writes nothing under Robolectric
        new unnamed.ReaderConfig(activity).setSimpleMode(true);
        // The book is written on the device and then moved into the box as encrypted data.
        File stored = ReaderTest.storeInBox(ReaderTest.writeBook("boxbook.txt"));
        // Tapping the stored book's row opens it in the box reader fragment.
        unnamed.ReaderFragment reader = (unnamed.ReaderFragment) ReaderTest.tapInBox(activity, stored);
        // the section scan marks the record complete; then the section list offers the export
        ReaderTest.waitFor(() -> sectionsStored(stored.getPath()));
        // The box reader's section button opens the same popup as on the device.
        reader.binding.sectionButton.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button toPdf = popup.getContentView().findViewById(R.id.section_to_pdf);
        assertEquals(View.VISIBLE, toPdf.getVisibility());
        toPdf.performClick();

        // The export is written into the same box folder as the book.
        File folder = stored.getParentFile();
        unnamed.FileNameObfuscator names = unnamed.FileNameObfuscator.getInstance();
        // A one-element array, because the lambda cannot assign to a local variable.
        File[] found = new File[1];
        // Each poll rescans the folder; the last file whose decoded name ends in .pdf wins.
        ReaderTest.waitFor(() -> {
            for (File f : folder.listFiles(File::isFile)) {
                if (names.decodeIfEncoded(f.getName()).endsWith(".pdf")) {
                    found[0] = f;
                }
            }
            // Done only when the button is back and the encrypted PDF exists.
            return toPdf.isEnabled() && found[0] != null;
        });
        // stored encrypted under its encoded name, as every box file
        assertTrue(found[0].getName().endsWith(".wpbf"));
        // The encoded name decodes to the book's name with .pdf in place of .txt.
        assertEquals("boxbook.pdf", names.decodeIfEncoded(found[0].getName()));
        // The plain PDF built in the temp cache must be removed after encryption.
        assertFalse("plain PDF left in the cache", new File(unnamed.FileUtils.getTempCacheDir(), "boxbook.pdf").exists());
        File plain = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.pdf");
        // Decrypts the stored PDF into the cache so its header and trailer can be checked.
        unnamed.FileUtils.decryptFile(found[0], plain, null);
        String pdf = new String(Files.readAllBytes(plain.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
    }

    @Test
    public void devicePdfShowsItsPages() throws Exception {
        File pdf = threePagePdf(new File(Environment.getExternalStorageDirectory(), "three.pdf"));
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).setup().get();
        // One adapter row per page the renderer reports.
        assertEquals(3, reader.pageRecyclerView.getAdapter().getItemCount());

        // A second finger landing beside the first and then spreading starts no pinch
        View page = reader.pageRecyclerView.getChildAt(0);
        // A first finger goes down at x = 50.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        // A second finger, pointer index 1, lands at x = 55, right beside the first.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 55));
        // Real time passes between the landing and the spread.
        Thread.sleep(250);
        // Both fingers move, the second to x = 150, spreading them apart.
        page.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150));

        // Opens the page list popup, which must still work after the gesture.
        reader.findViewById(R.id.pdf_list).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView pages = popup.getContentView().findViewById(R.id.section_list);
        // The page list holds one row per page.
        assertEquals(3, pages.getAdapter().getItemCount());
    }

    /** A touch at x = 50 with a second finger at x = second, if the action names two fingers. */
    private static MotionEvent touch(int action, float second) {
        // Only a plain ACTION_DOWN carries one pointer; the pointer-down and move events carry
        // two.
        int fingers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids match their indices, 0 and 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 50 : second;
            coords[i].y = 50;
        }
        // Down and event times 0, no meta or button state, precision 1, and device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The reader's section scan has stored the two chapters the export splits the book by. */
    private static boolean sectionsStored(String path) {
        unnamed.PdfRecord record = unnamed.RecordDatabase.INSTANCE.findFileInfoByName(path);
        // Counts the section records stored under the book's record offset; two chapters give at
        // least 2.
        return record != null && unnamed.RecordDatabase.INSTANCE.countFileSaveRecords(record.offset) >= 2;
    }

    /** A minimal PDF of three 300 x 400 pages. */
    static File threePagePdf(File pdf) throws Exception {
        // External storage may lack the folder in a fresh Robolectric environment.
        pdf.getParentFile().mkdirs();
        // Catalog object 1 points to the page tree, object 2, which lists the three kids.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj\n<</Type/Catalog/Pages 2 0 R>>\nendobj\n"
                + "2 0 obj\n<</Type/Pages/Count 3/Kids[3 0 R 4 0 R 5 0 R]>>\nendobj\n");
        for (int i = 3; i <= 5; i++) {
            // Objects 3 to 5 are the pages, each 300 by 400 points.
            sb.append(i).append(" 0 obj\n<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]>>\nendobj\n");
        }
        sb.append("trailer\n<</Root 1 0 R>>\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Written as ISO-8859-1 so each char becomes one byte.
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return pdf;
    }

    @Test
    public void damagedPdfPageListOpensAgainAfterClosing() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "damaged.pdf");
        // Text that is not a PDF, so the reader fails to open it.
        Files.write(pdf.toPath(), "not a pdf".getBytes(StandardCharsets.ISO_8859_1));
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).setup().get();
        reader.findViewById(R.id.pdf_list).performClick();
        // Closing the popup must leave the reader able to show it again.
        reader.sectionPopup.getContentView().findViewById(R.id.section_select_close).performClick();
        reader.findViewById(R.id.pdf_list).performClick();
        // The second press shows the popup again despite the damaged file.
        assertTrue(reader.sectionPopup.isShowing());
    }
}

