/*
 * Exposes the running Application through a static field, with one MyPreferenceManager made at
 * start.
 */
package com.aldevio.android.utils;

import android.app.Application;

public class MainApplication extends Application {
    private static MainApplication instance;
    private MyPreferenceManager prefManager;

    /**
     * Null until the Application's onCreate has run.
     */
    public static MainApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefManager = new MyPreferenceManager(this);
    }

    public MyPreferenceManager getPrefManager() {
        return prefManager;
    }
}
