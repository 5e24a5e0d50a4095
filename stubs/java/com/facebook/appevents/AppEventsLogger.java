/* Stand-in for the Facebook SDK (not the real SDK): app activations are only written to the log, nothing is sent. */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "stand-in: app activated, application id " + applicationId);
    }
}
