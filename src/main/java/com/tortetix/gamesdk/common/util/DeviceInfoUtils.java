/*
 * Gathers the device and app fields that statistic records carry. The Android id, country and
 * channel are passed straight through from DeviceUtils. The version code and name are read from
 * the package manager for the app's own package, and a failed lookup turns into a fixed default.
 */
package com.tortetix.gamesdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortetix.http.util.DeviceUtils;

/**
 * Device and app fields of the statistic records.
 */
public class DeviceInfoUtils {

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static String getCountry(Context context) {
        return DeviceUtils.getCountry(context);
    }

    public static String getChannel(Context context) {
        return DeviceUtils.getChannel(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A lookup that finds no package gives 0, so a record still gets a numeric version field.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives "" instead of null both when the lookup fails and when the package has no version
        // name, so a record that appends it never shows the text "null".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Looks up this app's own package with no flags; NameNotFoundException becomes null, which
        // both version getters check.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
