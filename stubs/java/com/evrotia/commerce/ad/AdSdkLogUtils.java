/* Stand-in for the maker's ad SDK (not the real SDK): the SDK's log switch and the text for the fail codes this
 * stand-in reports to onAdFail. */
package com.evrotia.commerce.ad;

import android.util.Log;

public class AdSdkLogUtils {
    static final String TAG = "AdSdk";
    /** The request had no usable module id or listener. */
    static final int FAIL_BAD_PARAMS = 1;
    /** The program's outer loader gave no ad within its time-out. */
    static final int FAIL_TIMEOUT = 2;

    static boolean sEnabled = true;

    static void log(String msg) {
        if (sEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static String getFailStatusDescription(int failStatus) {
        switch (failStatus) {
            case FAIL_BAD_PARAMS:
                return failStatus + " (bad request params)";
            case FAIL_TIMEOUT:
                return failStatus + " (outer ad loader timed out)";
            default:
                return failStatus + " (unknown)";
        }
    }
}
