/*
 * Background WorkManager job that exports the text file named by SOURCE_TXT_PATH to PDF in the
 * temporary cache directory. doWork builds a PdfExport from the input data and runs it. onStopped
 * cancels that same exporter through the shared field, so a stop only reaches an export that has
 * already been created.
 */
package com.melrovik.privatebox.file.pdf;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import unnamed.CallbackAdapter;
import unnamed.FileUtils;

@SuppressWarnings({"unused", "StaticFieldLeak"})
public class InnerPDFExporter extends Worker {
    public PdfExport exporter;

    public InnerPDFExporter(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        final Data data = this.getInputData();
        final String inputPath = data.getString("SOURCE_TXT_PATH");
        if (TextUtils.isEmpty(inputPath)) {
            return new Result.Failure();
        }
        // Simple mode stays on unless the input data explicitly sets it to false.
        final boolean simple = data.getBoolean("PDF_SIMPLE_MODE", true);
        exporter = new PdfExport(getApplicationContext(), inputPath);
        exporter.simpleMode = simple;
        exporter.outputDir = FileUtils.getCanonicalPathOrEmpty(FileUtils.getTempCacheDir());
        exporter.listener = new CallbackAdapter(inputPath, 13);
        // Success is reported as soon as export() returns, whatever the export itself achieved.
        exporter.export();
        return new Result.Success();
    }

    @Override
    public final void onStopped() {
        if (exporter != null) {
            exporter.cancel();
        }
    }
}
