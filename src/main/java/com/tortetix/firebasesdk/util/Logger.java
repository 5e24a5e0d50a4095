/*
 * Writes the push SDK's log lines under one tag: info and error always, debug only while the flag
 * is on.
 */
package com.tortetix.firebasesdk.util;

import android.util.Log;

/**
 * The push SDK's log; debug lines only when CrashReporter.setDebug(true).
 */
public class Logger {
    private static final String TAG = "FirebaseSdk";
    /**
     * Volatile, so a change from setDebug on one thread is seen by logging on the others.
     */
    private static volatile boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
