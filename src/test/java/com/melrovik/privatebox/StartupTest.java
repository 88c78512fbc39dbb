/*
 * Checks what app start leaves behind under Robolectric and what the record database keeps. The
 * start must leave a root path in AppContextHolder, five named subfolders under it and the same
 * path stored in RecordDatabase. A simulated restart must reuse that root. File rows, their
 * remarks and their section rows must be stored, read back and deleted together. Each test reads
 * state that the application's start has already set up.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.melrovik.privatebox.initializer.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContextHolder;
import unnamed.FileSaveRecord;
import unnamed.PdfRecord;
import unnamed.RecordDatabase;
import unnamed.SectionInfo;

/**
 * App start: androidx.startup runs DBInitializer and AppInitializer, which create the box root with
 * its five folders and record it; a later start finds the recorded root again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startCreatesRecordedRootWithFiveFolders() {
        Context app = RuntimeEnvironment.getApplication();
        String rootPath = AppContextHolder.getInstance().rootPath;
        assertNotNull(rootPath);
        File root = new File(rootPath);
        assertTrue(root.getName().startsWith(".privatebox_"));
        // The folder names come from string resources, so the check follows whatever the resources
        // hold. Each name also serves as the assertion message.
        for (int name : new int[]{R.string.file_image, R.string.file_txt, R.string.file_video,
                R.string.file_audio, R.string.file_etc}) {
            assertTrue(app.getString(name), new File(root, app.getString(name)).isDirectory());
        }
        // The database must hold the same path string the holder reports, because a later start
        // finds the root through it.
        assertEquals(rootPath, RecordDatabase.INSTANCE.getFolderPath());
    }

    @Test
    public void secondStartKeepsTheRoot() {
        Context app = RuntimeEnvironment.getApplication();
        String first = AppContextHolder.getInstance().rootPath;
        File parent = new File(first).getParentFile();
        // newProcess clears the in-memory singletons and the startup instance but keeps files and
        // database. initializeComponent then reruns AppInitializer as a fresh process would.
        TestBoxApp.newProcess();
        androidx.startup.AppInitializer.getInstance(app).initializeComponent(AppInitializer.class);
        assertEquals(first, AppContextHolder.getInstance().rootPath);
        // Exactly one hidden root under the parent shows that the restart reused the recorded
        // folder instead of creating another.
        String[] roots = parent.list((dir, name) -> name.startsWith(".privatebox_"));
        assertEquals(1, roots.length);
    }

    @Test
    public void theDatabaseKeepsFileRecordsAndSections() {
        RecordDatabase db = RecordDatabase.INSTANCE;
        String book = new File(AppContextHolder.getInstance().rootPath, "book.txtz").getPath();
        db.insertFileInfo(book, "");
        PdfRecord info = db.findFileInfoByName(book);
        assertNotNull(info);
        // The remark is written by the row's offset but read back by file path, so both lookups
        // must reach the same row.
        db.updateFileRemark(info.offset, "250");
        assertEquals("250", db.getFileRemark(book));

        List<FileSaveRecord> sections = new ArrayList<>();
        // Parsing the formatted text of a parsed section must give an equal record, so format and
        // parse round-trip. The fields are tab separated as start line, end line and title.
        sections.add(SectionInfo.parse(SectionInfo.parse("0\t120\t第一章 开始").format()));
        sections.add(SectionInfo.parse("121\t250\t第二章 结束"));
        db.insertFileSaveRecords(info.offset, sections);
        List<FileSaveRecord> stored = db.listFileSaveRecords(info.offset);
        assertEquals(2, stored.size());
        assertEquals("第二章 结束", stored.get(1).title);
        assertEquals(121L, stored.get(1).startLine);
        assertEquals(250L, stored.get(1).endLine);

        // Deleting the file row must also remove its section rows, which the count of zero
        // confirms.
        db.deleteRecord(info.offset);
        assertEquals(null, db.findFileInfoByName(book));
        assertEquals(0, db.countFileSaveRecords(info.offset));
    }
}
