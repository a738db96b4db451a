/*
 * Reads string settings from the default shared preferences, the same store that EventsScreen
 * writes before it opens the screen.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings; the sign-in stores the API key and the server's address here.
 */
public class MyPreferenceManager {
    /**
     * Public so that writers use the same key names.
     */
    public static final String API_KEY = "api_key";
    public static final String SERVER_URL = "server_url";
    private final SharedPreferences prefs;

    public MyPreferenceManager(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAPIKey() {
        // Null when nothing has been stored, for this key and for the server address alike.
        return prefs.getString(API_KEY, null);
    }

    public String getServerUrl() {
        return prefs.getString(SERVER_URL, null);
    }
}
