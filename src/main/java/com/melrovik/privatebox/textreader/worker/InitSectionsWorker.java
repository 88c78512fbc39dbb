/*
 * Builds a section index for the text file named by SECTIONS_FILE_CACHE and writes it to a "sec_"
 * file in the cache root, one formatted SectionInfo per line. A trimmed line that CTools.isTitle
 * accepts starts a 50-line section; otherwise a 200-line section is cut once 200 lines have passed
 * since the last section end. The output Data keeps every input key and adds SECTIONS_FILE_RESULT
 * and SECTIONS_FILE_TOTAL_LINE for SectionsWorker. Read errors are swallowed, so the worker
 * succeeds with whatever was written up to that point.
 */
package com.melrovik.privatebox.textreader.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import com.melrovik.privatebox.tools.CTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import unnamed.FileCounter;
import unnamed.FileUtils;
import unnamed.SectionInfo;

public class InitSectionsWorker extends Worker {

    /**
     * Set from the source line count in doWork, then passed to writeSection and copied into the
     * output Data.
     */
    public long totalLines = 0;

    public InitSectionsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {

        Data input = getInputData();

        // Without this key there is no file to read, so the worker fails and produces no output.
        String prevFile = input.getString("SECTIONS_FILE_CACHE");
        if (prevFile == null)
            return ListenableWorker.Result.failure();

        Data.Builder output = new Data.Builder();
        output.putAll(input);

        File source = new File(prevFile);
        File target = new File(FileUtils.getCacheRoot(), "sec_" + source.getName());
        FileCounter counter = null;
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            counter = new FileCounter(source);
            totalLines = counter.getLineCount();

            // The writer below opens in append mode, so the target must be emptied first or index
            // lines from an earlier run would remain.
            FileUtils.recreateFile(target);

            long lastLine = 0;
            counter.seekToLine(0);
            fileWriter = new FileWriter(target, true);
            writer = new BufferedWriter(fileWriter);

            while (counter.lineIndex < totalLines && !counter.eof) {
                String line = counter.readLine(80);
                // A null line is skipped rather than ending the loop; the eof and lineIndex checks
                // are what stop it.
                if (line == null)
                    continue;
                line = line.trim();
                if (CTools.isTitle(line)) {
                    lastLine = writeSection(counter, writer, line, totalLines, 50);
                } else if (counter.lineIndex - lastLine >= 200) {
                    lastLine = writeSection(counter, writer, line, totalLines, 200);
                }
                // writeSection returns totalLines once a section reaches the end of the file, so
                // no further sections can follow.
                if (lastLine == totalLines)
                    break;
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (counter != null) {
                counter.close();
            }
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                }
            }
        }

        // The path is written even when reading failed, so the next worker always gets a result
        // path.
        output.putString("SECTIONS_FILE_RESULT", FileUtils.getCanonicalPathOrEmpty(target));
        // Stored as a long. SectionsWorker reads it back only if it is a Long.
        output.putLong("SECTIONS_FILE_TOTAL_LINE", totalLines);

        return ListenableWorker.Result.success(output.build());
    }

    /**
     * Records a section starting at the current lineIndex, consumes the next sectionDepth lines,
     * and returns the line where the section ends. The caller uses this as the new lastLine.
     */
    public final long writeSection(FileCounter counter, BufferedWriter writer,
                                   String line, long totalLines, int sectionDepth) throws IOException {
        SectionInfo section = new SectionInfo();
        section.title = line;
        section.startLine = counter.lineIndex;
        // Example: with startLine 980, depth 50 and 1000 total lines, 1030 >= 1000, so the section
        // is clamped to end at 1000 and no lines are skipped.
        if (section.startLine + sectionDepth >= totalLines) {
            section.endLine = totalLines;
            writer.append(section.format()).append("\n");
            return totalLines;
        }
        for (int i = 0; i < sectionDepth; i++)
            counter.readLine(1);
        writer.append(section.format()).append("\n");
        return section.startLine + sectionDepth;
    }
}
