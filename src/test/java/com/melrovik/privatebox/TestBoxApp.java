package com.melrovik.privatebox;

import android.content.Context;
import android.os.Environment;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.AppContextHolder;
import unnamed.RecordDatabase;

/**
 * The application as the system starts it in a new process, for every Robolectric test and the
 * start command (robolectric.properties): no state of an earlier test survives in statics, and
 * the manifest's androidx.startup provider is created before the application's onCreate, as the
 * system does (Robolectric does not create manifest providers by itself). Its device has mounted
 * external storage (Robolectric's external storage directory) with the app's external files
 * directory, so the app's init finds the storage root there.
 */
public class TestBoxApp extends BoxApp {

    @Override
    protected void attachBaseContext(Context base) {
        newProcess();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.melrovik.privatebox.androidx-startup");
        super.onCreate();
    }

    /** Where a device keeps it: {@code <storage>/Android/data/<package>/files} (Robolectric leaves out "files"). */
    @Override
    public File getExternalFilesDir(String type) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files");
        dir = type == null ? dir : new File(dir, type);
        dir.mkdirs();
        return dir;
    }

    /** Forgets what a process keeps in memory (the files and the database stay). */
    static void newProcess() {
        if (RecordDatabase.INSTANCE != null) {
            RecordDatabase.INSTANCE.close();
            RecordDatabase.INSTANCE = null;
        }
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.context = null;
        holder.rootPath = null;
        holder.currentFolderPath = null;
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        WorkManagerImpl.setDelegate(null);
    }
}
