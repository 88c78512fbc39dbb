/*
 * Builds the shared RecordDatabase under its lock, then adds a UmengInfo made from the same
 * context to the Logger2.Umeng registry's services, keyed by its getKey(), and returns the
 * database.
 */
package com.melrovik.privatebox;

import android.content.Context;

import androidx.startup.Initializer;

import unnamed.Logger2;
import unnamed.RecordDatabase;
import unnamed.UmengInfo;
import unnamed.UmengRegistry;

import java.util.Collections;
import java.util.List;

public class DBInitializer implements Initializer<RecordDatabase> {
    @Override
    public RecordDatabase create(Context context) {
        // Lazily create the shared container once.
        synchronized (RecordDatabase.LOCK) {
            if (RecordDatabase.INSTANCE == null) {
                RecordDatabase.INSTANCE = new RecordDatabase(context);
            }
        }
        Logger2 registry = Logger2.Umeng;
        UmengInfo source = new UmengInfo(context);
        UmengRegistry config = registry.registry;
        // A later put with the same key replaces the earlier entry.
        config.services.put(source.getKey(), source);
        return RecordDatabase.INSTANCE;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // An empty list means no other initializer has to run first.
        return Collections.emptyList();
    }
}
