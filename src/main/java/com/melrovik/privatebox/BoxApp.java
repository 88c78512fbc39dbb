/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package com.melrovik.privatebox;

import android.app.Application;

public class BoxApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
