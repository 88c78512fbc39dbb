package com.melrovik.privatebox;

import android.content.Context;

import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppContextHolder;
import unnamed.RecordDatabase;

/**
 * The application as the system starts it in a new process, for every Robolectric test and the
 * start command (robolectric.properties): no state of an earlier test survives in statics, and
 * the manifest's androidx.startup provider is created before the application's onCreate, as the
 * system does (Robolectric does not create manifest providers by itself).
 */
public class TestBoxApp extends BoxApp {

    @Override
    protected void attachBaseContext(Context base) {
        newProcess();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.melrovik.privatebox.androidx-startup");
        super.onCreate();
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
