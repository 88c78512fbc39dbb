package com.melrovik.privatebox.textreader.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.b;

import java.io.File;

import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.PermissionUtils;
import unnamed.RecordDatabase;

/**
 * Works out which file InitSectionsWorker should scan and passes it on as SECTIONS_FILE_CACHE.
 */
public class PrepareSectionsFileWorker extends Worker {

    public PrepareSectionsFileWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public final ListenableWorker.a g() {
        b input = h.b;

        String sourceFile = input.c("SECTIONS_FILE");
        if (TextUtils.isEmpty(sourceFile))
            return new ListenableWorker.a.a_2();

        String remark = RecordDatabase.instance.getFileRemark(sourceFile);
        // A file whose remark is restricted gets no section scan at all.
        if (PermissionUtils.isRestricted(remark)) {
            return new ListenableWorker.a.a_2();
        }

        File file = new File(sourceFile);

        String protocol = FileNameObfuscator.instance().decodeIfEncoded(sourceFile);
        // For "txtz" (case ignored), the cached copy is scanned instead of sourceFile. Without a
        // cache path, the worker stops here.
        if ("txtz".equalsIgnoreCase(protocol)) {
            File cacheFile = FileUtils.getCacheFileForPath(file);
            String cacheFilePath = FileUtils.getCanonicalPathOrEmpty(cacheFile);
            if (!TextUtils.isEmpty(cacheFilePath)) {
                sourceFile = cacheFilePath;
            } else {
                return new ListenableWorker.a.a_2();
            }
        }

        b.a output = new b.a();
        output.b(input.a);
        output.c("SECTIONS_FILE_CACHE", sourceFile);
        return new ListenableWorker.a.c(output.a());
    }

}
