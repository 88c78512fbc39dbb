/*
 * Runs first at app start, since it has no dependencies. It creates the RecordDatabase singleton
 * once under its lock, registers an info object in the logger's service registry under that
 * object's key, and fills the icon cache with five default file-type icons when the cache is
 * empty. It returns the database instance.
 */
package com.melrovik.privatebox.initializer;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import androidx.startup.Initializer;

import unnamed.AudioIcon;
import unnamed.IconProvider;
import unnamed.Logger2;
import unnamed.RecordDatabase;
import unnamed.TextFileIcon;
import unnamed.TextIconDrawable;
import unnamed.UmengInfo;
import unnamed.UmengRegistry;
import unnamed.VideoIcon;

public class DBInitializer implements Initializer<Object> {
    @Override
    public final Object create(Context context) {
        // The lock stops two callers from both creating the database.
        synchronized (RecordDatabase.LOCK) {
            if (RecordDatabase.INSTANCE == null) {
                RecordDatabase.INSTANCE = new RecordDatabase(context);
            }
        }

        Logger2 logger = Logger2.Umeng;
        UmengInfo info = new UmengInfo(context);
        UmengRegistry registry = logger.registry;
        registry.services.put(info.getKey(), info);

        // 注册默认文件类型图标
        IconProvider instance = IconProvider.INSTANCE;
        int size;
        synchronized (instance.cache) {
            size = instance.cache.size();
        }
        // Filling only an empty cache keeps any icons already there from being replaced; the keys
        // are lower-case file extensions.
        if (size == 0) {
            instance.cache.put("txt", new TextFileIcon(context, "txt"));
            instance.cache.put("png", new TextIconDrawable(context, "png"));
            instance.cache.put("jpg", new TextIconDrawable(context, "jpg"));
            instance.cache.put("mp3", new AudioIcon(context, "mp3"));
            instance.cache.put("mp4", new VideoIcon(context, "mp4"));
        }

        return RecordDatabase.INSTANCE;
    }

    @Override
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
