package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.AdvertisingIdHelper;
import com.tortetix.gamesdk.common.util.AppInfoUtil;

/**
 * Facts about the device and the running process.
 */
public class DeviceInfo {

	/**
	 * The name of the process this runs in ("" when the system does not list it).
	 */
	public static String getProcessName(Context context) {
		return com.tortetix.firebasesdk.util.DeviceInfo.getProcessName(context);
	}

	/**
	 * The Google advertising id, or null when it cannot be had. Blocks until the lookup ends, so
	 * call it off the main thread.
	 */
	public static String getAdvertisingId(Context context) {
		return AdvertisingIdHelper.getInstance(context).getAdvertisingId();
	}

	/**
	 * The device's own id (its Android id), the id an account stands on before it has an openid.
	 */
	public static String getDeviceId(Context context) {
		return AppInfoUtil.getDeviceId(context);
	}

	/**
	 * The hardware serial number, stored with a backup to tell this device from others.
	 */
	@SuppressWarnings("deprecation")
	public static String getSerial() {
		return Build.SERIAL;
	}

	/**
	 * The device model, shown with a backup.
	 */
	public static String getDevice() {
		return Build.MODEL;
	}

	public static DisplayMetrics getDisplayMetrics2(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
