/*
 * Static pass-throughs that read the country, channel and version facts from DeviceInfoUtils.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import android.content.Context;

import com.tortetix.gamesdk.common.util.DeviceInfoUtils;

/**
 * 类描述: 请求广告开关等配置时上报的应用信息
 */
public class AppInfo {

	public static String getCountry(Context context) {
		return DeviceInfoUtils.getCountry(context);
	}

	/**
	 * The channel number from the application's "channel" meta-data (1 without one).
	 */
	public static int getChannel(Context context) {
		// Integer.parseInt throws NumberFormatException unless the channel text is a decimal
		// integer, so a non-numeric channel makes this call throw.
		return Integer.parseInt(DeviceInfoUtils.getChannel(context));
	}

	public static int getVersionCode(Context context) {
		return DeviceInfoUtils.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return DeviceInfoUtils.getVersionName(context);
	}
}
