/* Working replacement for the tortetix HTTP library's log switch (not the real library): request lines go to logcat when on. */
package com.tortetix.http;

import android.util.Log;

public class HttpLog {
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d("HttpSdk", msg);
        }
    }
}
