/* Working replacement for the health plugin's logger: writes the plugin's messages to the Android log. */
package com.tortetix.health.plugin.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "HealthPlugin";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
