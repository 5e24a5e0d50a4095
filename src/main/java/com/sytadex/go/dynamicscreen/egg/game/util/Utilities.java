package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Small helpers for the mini-games.
 */
public class Utilities {

	/**
	 * Returns true when the package is installed on this device.
	 */
	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
