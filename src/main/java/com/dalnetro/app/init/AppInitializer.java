package com.dalnetro.app.init;

import android.app.Application;

/**
 * The app's bootstrap, run from CbetApplication.onCreate. It loads the native library that
 * JniInterface binds to, once per process.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private boolean initialized;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        System.loadLibrary("jclq");
        initialized = true;
    }
}
