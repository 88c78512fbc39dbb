/*
 * Validates SECTIONS_FILE and decides which file InitSectionsWorker should read, passing it on as
 * SECTIONS_FILE_CACHE alongside all input keys. The worker fails on an empty path or a restricted
 * remark. For a "txtz" extension it also fails when the cached copy has no canonical path; that
 * copy is read instead of the original.
 */
package com.melrovik.privatebox.textreader.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import java.io.File;

import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.PermissionUtils;
import unnamed.RecordDatabase;

public class PrepareSectionsFileWorker extends Worker {

    public PrepareSectionsFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        Data input = getInputData();

        String sourceFile = input.getString("SECTIONS_FILE");
        if (TextUtils.isEmpty(sourceFile))
            return ListenableWorker.Result.failure();

        // The remark is looked up by the original path, before any substitution of the cache path.
        String remark = RecordDatabase.INSTANCE.getFileRemark(sourceFile);
        if (PermissionUtils.isRestricted(remark)) {
            return ListenableWorker.Result.failure();
        }

        File file = new File(sourceFile);

        String extension = FileNameObfuscator.getInstance().extensionOf(sourceFile);
        // Other extensions keep sourceFile unchanged.
        if ("txtz".equalsIgnoreCase(extension)) {
            File cacheFile = FileUtils.getCacheFileForPath(file);
            String cacheFilePath = FileUtils.getCanonicalPathOrEmpty(cacheFile);
            if (!TextUtils.isEmpty(cacheFilePath)) {
                sourceFile = cacheFilePath;
            } else {
                return ListenableWorker.Result.failure();
            }
        }

        Data.Builder output = new Data.Builder();
        output.putAll(input);
        output.putString("SECTIONS_FILE_CACHE", sourceFile);
        return ListenableWorker.Result.success(output.build());
    }

}
