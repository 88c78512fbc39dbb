/*
 * Runs at app start through AndroidX Startup, after DBInitializer as listed in dependencies. It
 * works out the storage volume root and stores it in GlobalState.storageRoot. Then, if the context
 * holder has no root path yet, it creates a hidden, randomly named box folder, records it in
 * RecordDatabase as the root folder and makes the five category subfolders. Last, it deletes the
 * plain files left directly in the cache root, and it returns null.
 */
package com.melrovik.privatebox.initializer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.melrovik.privatebox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import androidx.startup.Initializer;

import unnamed.AppContextHolder;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.RecordDatabase;

public class AppInitializer implements Initializer<Object> {
    @Override
    public final Object create(Context context) {
        String path1;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File extFilesDir = context.getExternalFilesDir(null);
            if (extFilesDir != null && extFilesDir.exists()) {

                // <storage>/Android/data/<package>/files 向上四级
                extFilesDir = extFilesDir.getParentFile();
                extFilesDir = extFilesDir.getParentFile();
                extFilesDir = extFilesDir.getParentFile();
                extFilesDir = extFilesDir.getParentFile();

                path1 = FileUtils.getCanonicalPathOrEmpty(extFilesDir);
            } else {

                // Without an app-specific external folder, the root falls back to ANDROID_STORAGE
                // or /storage below API 30, and to Environment.getStorageDirectory from API 30 on.
                if (Build.VERSION.SDK_INT < 30) {
                    path1 = System.getenv("ANDROID_STORAGE");
                    if (path1 == null) {
                        path1 = "/storage";
                    }
                } else {
                    extFilesDir = Environment.getStorageDirectory();
                    path1 = FileUtils.getCanonicalPathOrEmpty(extFilesDir);
                }
            }
        } else {
            // Uses the same fallback when external storage is not mounted.
            if (Build.VERSION.SDK_INT < 30) {
                path1 = System.getenv("ANDROID_STORAGE");
                if (path1 == null) {
                    path1 = "/storage";
                }
            } else {
                File extFilesDir = Environment.getStorageDirectory();
                path1 = FileUtils.getCanonicalPathOrEmpty(extFilesDir);
            }
        }

        GlobalState.storageRoot = path1;

        AppContextHolder holder = AppContextHolder.getInstance();
        holder.context = context;
        // 根目录
        if (TextUtils.isEmpty(holder.rootPath)) {
            try {

                // 随机一个目录
                File baseFilesDir = context.getFilesDir();
                // The box folder goes on the storage root when that is writable, and otherwise
                // under the app's internal files directory.
                if (!GlobalState.storageRoot.equals("")) {
                    File extFileDir = new File(GlobalState.storageRoot);
                    if (extFileDir.canWrite()) {
                        baseFilesDir = extFileDir;
                    }
                }
                // The random UUID suffix gives each newly created root a distinct name, and the
                // leading dot makes it a hidden entry.
                File rootDir = new File(baseFilesDir, ".privatebox_" + UUID.randomUUID().toString());

                if (FileUtils.ensureDirectory(rootDir)) {
                    RecordDatabase mDB = RecordDatabase.INSTANCE;
                    // rootPath is set only once the folder exists; if creation fails it stays
                    // empty.
                    holder.rootPath = rootDir.getCanonicalPath();
                    // Needs RecordDatabase.INSTANCE, which DBInitializer has already set.
                    mDB.insertFolderRecord(context.getString(R.string.file_root), holder.rootPath);

                    // 创建图片、文本、视频、音乐等目录
                    File imageDir = new File(rootDir, context.getString(R.string.file_image));
                    if (!FileUtils.ensureDirectory(imageDir)) {
                        imageDir.getName();
                    }
                    File textDir = new File(rootDir, context.getString(R.string.file_txt));
                    if (!FileUtils.ensureDirectory(textDir)) {
                        textDir.getName();
                    }
                    File videoDir = new File(rootDir, context.getString(R.string.file_video));
                    if (!FileUtils.ensureDirectory(videoDir)) {
                        videoDir.getName();
                    }
                    File audioDir = new File(rootDir, context.getString(R.string.file_audio));
                    if (!FileUtils.ensureDirectory(audioDir)) {
                        audioDir.getName();
                    }
                    File etcDir = new File(rootDir, context.getString(R.string.file_etc));
                    if (!FileUtils.ensureDirectory(etcDir)) {
                        etcDir.getName();
                    }
                }

            } catch (Throwable e) {

            }
        }

        File cacheDir = FileUtils.getCacheRoot();
        if (cacheDir.exists()) {
            File[] listFiles = cacheDir.listFiles();
            if (listFiles != null) {
                for (File listFile : listFiles) {
                    // Only files directly in the cache root are deleted; subfolders and their
                    // contents are left.
                    if (listFile.isFile()) {// => 删除缓存根目录下的文件
                        FileUtils.deleteFile(listFile);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        List<Class<? extends Initializer<?>>> dependencies = new ArrayList<>();
        dependencies.add(DBInitializer.class);
        return dependencies;
    }
}
