package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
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
        // the simple (streamed) PDF format, chosen in the reader's format panel
        reader.binding.formatSettingToggle.setChecked(true);
        reader.binding.simpleModeSwitch.setChecked(true);
        assertTrue(reader.config.simpleMode);

        reader.sectionsView.performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Button toPdf = popup.getContentView().findViewById(R.id.section_to_pdf);
        assertEquals(View.VISIBLE, toPdf.getVisibility());
        toPdf.performClick();
        assertEquals("输出中", toPdf.getText().toString());

        WorkManager manager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        ReaderTest.waitFor(() -> {
            try {
                List<WorkInfo> infos = manager.getWorkInfosByTag(book.getPath()).get();
                return !infos.isEmpty() && infos.get(0).getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        });
        File[] pdfs = new File(unnamed.FileUtils.getDownloadsDirPath()).listFiles((d, n) -> n.endsWith(".pdf"));
        assertNotNull(pdfs);
        assertEquals(1, pdfs.length);
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        Matcher count = Pattern.compile("/Type/Pages/Count (\\d+)").matcher(pdf);
        assertTrue(count.find());
        int pages = Integer.parseInt(count.group(1));
        // two chapters of 121 short lines: at least one page each, every page listed in the tree
        assertTrue(pages >= 2);
        assertEquals(pages, pdf.split("/Type/Page/", -1).length - 1);
        assertTrue(pdf.trim().endsWith("%%EOF"));
        // the cross-reference table points at every object it lists
        int xref = Integer.parseInt(pdf.substring(pdf.lastIndexOf("startxref") + 10).trim().split("\\s+")[0]);
        assertTrue(pdf.startsWith("xref", xref));
        String[] rows = pdf.substring(xref).split("\n");
        int size = Integer.parseInt(rows[1].split(" ")[1]);
        for (int n = 1; n < size; n++) {
            String row = rows[2 + n];
            if (row.endsWith("n ")) {
                int offset = Integer.parseInt(row.substring(0, 10));
                assertTrue("object " + n, pdf.startsWith(n + " 0 obj", offset));
            }
        }
    }

    @Test
    public void devicePdfShowsItsPages() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "three.pdf");
        pdf.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder("%PDF-1.4\n1 0 obj\n<</Type/Catalog/Pages 2 0 R>>\nendobj\n"
                + "2 0 obj\n<</Type/Pages/Count 3/Kids[3 0 R 4 0 R 5 0 R]>>\nendobj\n");
        for (int i = 3; i <= 5; i++) {
            sb.append(i).append(" 0 obj\n<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]>>\nendobj\n");
        }
        sb.append("trailer\n<</Root 1 0 R>>\n%%EOF\n");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        PDFReaderActivity reader = Robolectric.buildActivity(PDFReaderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).setup().get();
        assertEquals(3, reader.pageRecyclerView.getAdapter().getItemCount());

        reader.findViewById(R.id.pdf_list).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView pages = popup.getContentView().findViewById(R.id.section_list);
        assertEquals(3, pages.getAdapter().getItemCount());
    }
}
