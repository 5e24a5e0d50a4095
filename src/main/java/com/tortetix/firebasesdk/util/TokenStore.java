package com.tortetix.firebasesdk.util;

import android.content.Context;

/**
 * The push token, kept in the push SDK's preferences.
 */
public class TokenStore {
    private static final String PREFS = "firebasesdk";
    private static final String KEY_TOKEN = "push_token";

    public static void saveToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }

    /** Null when none is stored. */
    public static String getToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null);
    }
}
