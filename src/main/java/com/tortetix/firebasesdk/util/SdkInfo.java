package com.tortetix.firebasesdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Platform and app fields of the protocol 28 record.
 */
public class SdkInfo {

    /** The system, as "android" and its release, for example "android 9". */
    public static String getPlatform() {
        return "android " + Build.VERSION.RELEASE;
    }

    /** The app's version name and code, for example "1.2#12" ("" when unknown). */
    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName + "#" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
