package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jb.ga0.commerce.util.GoogleMarketUtils;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;

import java.util.Locale;

/**
 * 类描述: 请求服务端数据时上报的设备信息
 */
public class DeviceInfoHelper {

	public static String getAndroidId(Context context) {
		return DeviceInfoUtils.getAndroidId(context);
	}

	/**
	 * 本应用的版本号 (versionCode)
	 */
	public static int getAppVersion(Context context) {
		return DeviceInfoUtils.getVersionCode(context);
	}

	/**
	 * The country of the SIM, else of the locale.
	 */
	public static String getLocale(Context context) {
		return DeviceInfoUtils.getCountry(context);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The SIM operator (MCC and MNC), the part of the IMSI that can be read without a permission;
	 * empty without a SIM.
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm != null ? tm.getSimOperator() : null;
		return operator != null ? operator : "";
	}

	public static String getDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static boolean hasMarket(Context context) {
		return GoogleMarketUtils.isMarketExist(context);
	}

	/**
	 * "wifi", "mobile", "other" for another connected network, or "none".
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return "other";
		}
	}

	/**
	 * 设备唯一标识，订单号以它开头
	 */
	public static String getDeviceKey(Context context) {
		return DeviceInfoUtils.getAndroidId(context);
	}
}
