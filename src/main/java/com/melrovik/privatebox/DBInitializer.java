package com.melrovik.privatebox;

import android.content.Context;

import androidx.startup.Initializer;

import com.melrovik.privatebox.core.store.DataStoreConfig;
import com.melrovik.privatebox.core.store.LocalDataStore;
import com.melrovik.privatebox.core.store.SourceRegistry;
import com.melrovik.privatebox.database.AppContainer;

import java.util.Collections;
import java.util.List;

public class DBInitializer implements Initializer<AppContainer> {
    @Override
    public AppContainer create(Context context) {
        // Lazily create the shared container once.
        synchronized (AppContainer.LOCK) {
            // Checked under the lock so concurrent callers build only one container.
            if (AppContainer.instance == null) {
                AppContainer.instance = new AppContainer(context);
            }
        }
        SourceRegistry registry = SourceRegistry.INSTANCE;
        LocalDataStore source = new LocalDataStore(context);
        DataStoreConfig config = registry.config;
        // Set on every call, even when the container already exists, so the registry holds the
        // store from the latest context.
        config.dataStore = source;
        return AppContainer.instance;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializers must run first.
        return Collections.emptyList();
    }
}
