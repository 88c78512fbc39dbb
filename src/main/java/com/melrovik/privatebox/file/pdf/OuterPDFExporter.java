/*
 * Background WorkManager job that exports the text file named by SOURCE_TXT_PATH to PDF in a
 * chosen folder and reports through an ExportNotifier built from the worker's context. doWork
 * configures a PdfExport and runs it, and onStopped cancels it through the shared exporter field.
 */
package com.melrovik.privatebox.file.pdf;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.ExportNotifier;
import unnamed.FileUtils;

@SuppressWarnings({"unused", "StaticFieldLeak"})
public class OuterPDFExporter extends Worker {
    public final ExportNotifier contextHelper;
    public PdfExport exporter;
    public final Context context;

    public OuterPDFExporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.contextHelper = new ExportNotifier(this.context);
    }

    @NonNull
    @Override
    public final Result doWork() {
        final Data data = this.getInputData();
        final String inputPath = data.getString("SOURCE_TXT_PATH");
        if (TextUtils.isEmpty(inputPath)) {
            return new Result.Failure();
        }
        String outputPath = data.getString("EXPORT_PATH");
        if (TextUtils.isEmpty(outputPath)) {
            // With no EXPORT_PATH given, the PDF goes to the canonical path of the downloads
            // directory.
            outputPath = FileUtils.getCanonicalPathOf(FileUtils.getDownloadsDirPath());
        }
        final boolean simple = data.getBoolean("PDF_SIMPLE_MODE", true);
        exporter = new PdfExport(this.context, inputPath);
        exporter.simpleMode = simple;
        // Unlike InnerPDFExporter, this worker marks the source as plain before exporting.
        exporter.plainSource = true;
        exporter.outputDir = outputPath;
        // Each export event is forwarded to the notifier created in the constructor.
        exporter.listener = contextHelper::show;
        exporter.export();
        return new Result.Success();
    }

    @Override
    public final void onStopped() {
        // The exporter is still null if the job is stopped before doWork creates it.
        if (exporter != null) {
            exporter.cancel();
        }
    }
}
