/* Working replacement for the tortetix HTTP library's entry point (not the real library). */
package com.tortetix.http;

import android.content.Context;

public class HttpSdk {

    /** Starts the dispatcher; requests need nothing else from the context here. */
    public static void init(Context context) {
        HttpDispatcher.getInstance();
        HttpLog.d("HttpSdk.init " + (context != null ? context.getPackageName() : null));
    }
}
