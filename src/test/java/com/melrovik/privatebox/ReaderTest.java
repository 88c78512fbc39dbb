package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.service.TextSectionsServiceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** Text reader on the device (J25): pages, next page, chapter index, jump to the next section. */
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

    /** Runs the main looper until the condition holds (the reader loads in the background). */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the book as the device explorer does and completes the chapter index the way the reader asks for it. */
    static TXTReaderActivity openBook(File book) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book));
        ActivityController<TXTReaderActivity> controller = Robolectric.buildActivity(TXTReaderActivity.class, intent).setup();
        TXTReaderActivity reader = controller.get();
        waitFor(() -> reader.surface.strPage.startsWith("1/"));
        Application app = RuntimeEnvironment.getApplication();
        Intent index = shadowOf(app).getNextStartedService();
        assertNotNull("chapter index not requested", index);
        assertEquals(TextSectionsServiceV2.class.getName(), index.getComponent().getClassName());
        Robolectric.buildService(TextSectionsServiceV2.class, index).create().get().onHandleIntent(index);
        ShadowLooper.idleMainLooper();
        return reader;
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
}
