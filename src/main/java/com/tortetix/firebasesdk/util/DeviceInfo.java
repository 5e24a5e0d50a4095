package com.tortetix.firebasesdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/**
 * Device, process and app resources for the push SDK.
 */
public class DeviceInfo {

    /** The resource an application meta-data entry names (as Firebase's default notification icon), or 0. */
    public static int getResourceId(Context context, String metaDataName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getInt(metaDataName, 0) : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's icon, as a notification's small icon. */
    public static int getSmallIconRes(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /** The name of the process this runs in ("" when the system does not list it). */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return "";
    }
}
