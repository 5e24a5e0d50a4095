/* Working replacement for the maker's app helper: installed-package check, running packages and the current
 * process name, from PackageManager and ActivityManager. */
package com.jb.ga0.commerce.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppUtils {
    public static boolean isAppExist(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Package names of the processes now running (as far as the system lets this app see). */
    public static Set<String> getRunningApps(Context context) {
        Set<String> apps = new HashSet<String>();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.pkgList != null) {
                Collections.addAll(apps, info.pkgList);
            } else if (info.processName != null) {
                apps.add(info.processName.split(":")[0]);
            }
        }
        return apps;
    }

    public static String getCurrProcessName(Context context) {
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses(context)) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        return context != null ? context.getPackageName() : null;
    }

    private static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
        return list != null ? list : Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }
}
