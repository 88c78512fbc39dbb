/*
 * Turns the index file written by InitSectionsWorker into fileSaveRecord rows for the file record
 * of SECTIONS_FILE, then updates that record's parent and length and marks its sections as
 * finished. Earlier rows for the file are deleted first, so a rerun replaces them. Short sections
 * are merged into the following one before storing. The index file is deleted after reading, and
 * also by onStopped when the work is cancelled.
 */
package com.melrovik.privatebox.textreader.worker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileCounter;
import unnamed.FileSaveRecord;
import unnamed.FileUtils;
import unnamed.PdfRecord;
import unnamed.PermissionUtils;
import unnamed.RecordDatabase;
import unnamed.SectionInfo;

public class SectionsWorker extends Worker {

    public SectionsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Cleans up the temporary index file when the work is stopped before it finishes.
     */
    @Override
    public final void onStopped() {
        Data input = getInputData();
        String target = input.getString("SECTIONS_FILE_RESULT");
        if (!TextUtils.isEmpty(target)) {
            FileUtils.deleteFile(new File(target));
        }
    }

    @Override
    public final ListenableWorker.Result doWork() {

        Data input = getInputData();

        String source = input.getString("SECTIONS_FILE");
        String target = input.getString("SECTIONS_FILE_RESULT");

        Object totalObj = input.getKeyValueMap().get("SECTIONS_FILE_TOTAL_LINE");
        long totalLines = (totalObj instanceof Long ? (Long) totalObj : 0);

        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(target)) {
            return ListenableWorker.Result.failure();
        }

        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord pdfRecord = db.findFileInfoByName(source);
        if (pdfRecord == null) {
            // Creates the file record when none exists, then reads it back so pdfRecord.offset is
            // available as the section key.
            db.insertFileInfo(source, "V2");
            pdfRecord = db.findFileInfoByName(source);
        }

        // Removes earlier section rows for this file so the inserts below start from an empty set.
        String deleteSql = PermissionUtils.format("DELETE FROM %s WHERE %s=%d",
                "fileSaveRecord", "fileSerial", pdfRecord.offset);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        writableDatabase.beginTransaction();
        try {
            writableDatabase.execSQL(deleteSql);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // If the delete throws, the transaction was never marked successful, so endTransaction
            // rolls it back.
            writableDatabase.endTransaction();
        }

        // A missing index file skips parsing, but the file record is still updated below.
        File file = new File(target);
        if (file.exists()) {
            String remark = db.getFileRemark(file.getAbsolutePath());
            // A restricted index file is deleted without being read.
            if (PermissionUtils.isRestricted(remark)) {
                if (file.delete()) {
                    file.deleteOnExit();
                }
            } else {
                List<FileSaveRecord> sectionList = new ArrayList<>();

                SectionInfo currentSection = null;
                FileSaveRecord nextSection = null;
                FileCounter counter = null;
                try {
                    counter = new FileCounter(file);
                    counter.seekToLine(0);
                    String line;
                    // The first line fills currentSection, the second fills nextSection, and every
                    // later line either emits currentSection or merges it with nextSection.
                    // Example: current 1..15 and next starting at 16 gives a span of 14, which is
                    // 20 or fewer, so current keeps its title and start and its end moves to the
                    // next entry's start minus 1.
                    while ((line = counter.readNextLine()) != null) {
                        if (currentSection == null && nextSection == null) {
                            currentSection = SectionInfo.parse(line);
                            currentSection.startLine++;
                            continue;
                        }

                        if (currentSection != null && nextSection == null) {
                            nextSection = SectionInfo.parse(line);
                            currentSection.endLine = (nextSection.startLine - 1);
                            continue;
                        }

                        // sections of 20 lines or fewer are merged into the following one
                        if (currentSection.endLine - currentSection.startLine > 20) {
                            // A clone is stored because currentSection is reused for the following
                            // section.
                            sectionList.add(currentSection.clone());
                            // Rows are written in batches of six to keep the pending list small.
                            if (sectionList.size() > 5) {
                                db.insertFileSaveRecords(pdfRecord.offset, sectionList);
                                sectionList.clear();
                            }

                            currentSection.title = nextSection.title;
                            currentSection.startLine = (nextSection.startLine + 1);
                        }

                        nextSection = SectionInfo.parse(line);
                        currentSection.endLine = (nextSection.startLine - 1);
                    }
                } catch (Exception e) {
                } finally {
                    if (counter != null) {
                        counter.close();
                    }
                    // The index file is removed whether or not parsing succeeded.
                    if (file.exists() && file.delete()) {
                        file.deleteOnExit();
                    }
                }

                // The last pending section ends just before nextSection, or at totalLines when the
                // file held only one entry; its start is clamped so it never exceeds its end.
                if (currentSection != null) {
                    if (nextSection == null) {
                        currentSection.endLine = totalLines;
                    } else {
                        currentSection.endLine = (nextSection.startLine - 1);
                    }
                    if (currentSection.startLine > currentSection.endLine) {
                        currentSection.startLine = currentSection.endLine;
                    }
                    sectionList.add(currentSection);
                }
                if (nextSection != null) {
                    // The final entry runs to totalLines; Math.min keeps its start inside the
                    // file.
                    nextSection.startLine = Math.min(nextSection.startLine + 1, totalLines);
                    nextSection.endLine = totalLines;
                    sectionList.add(nextSection);
                }

                if (!sectionList.isEmpty()) {
                    db.insertFileSaveRecords(pdfRecord.offset, sectionList);
                }
                sectionList.clear();
            }
        }

        // The smallest saved row id becomes the parent; zero or negative results are stored as 0.
        long parentOffset = db.getMinFileSaveId(pdfRecord.offset);
        if (parentOffset <= 0) {
            parentOffset = 0;
        }

        db.updateFileInfoParentAndLength(pdfRecord.offset,
                parentOffset, pdfRecord.currentPage);
        db.markFileInfoSectionEnd(pdfRecord.offset);

        return ListenableWorker.Result.success();
    }

}
