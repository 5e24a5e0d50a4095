/*
 * Keeps one shared wrapper around the private "gamesdk" SharedPreferences file, built on the first
 * getInstance call, and reads, writes and removes string values in it.
 */
package com.tortetix.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game SDK's own preferences file.
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;

    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("gamesdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        // The method is synchronized, so two first calls cannot build two instances. The static
        // field keeps the application context rather than the caller's.
        if (instance == null) {
            instance = new PreferencesHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() saves to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
