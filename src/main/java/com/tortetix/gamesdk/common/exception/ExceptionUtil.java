package com.tortetix.gamesdk.common.exception;

import android.util.Log;

/**
 * Reports a fault in how the app has set the game SDK up; always logged, debug log or not.
 */
public class ExceptionUtil {

    public static void report(String message) {
        Log.e("GameSdk", message);
    }
}
