package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

/**
 * The app's version and how long it has been installed.
 */
public class AppInfo {

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Whole days since the app was first installed (0 on the first day).
	 */
	public static int getInstallDays() {
		Context context = GameHelper.getContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return (int) ((System.currentTimeMillis() - info.firstInstallTime) / (24L * 60 * 60 * 1000));
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
