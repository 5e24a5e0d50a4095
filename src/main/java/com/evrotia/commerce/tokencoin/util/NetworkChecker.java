package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;

/**
 * 网络状态检查。callers use several names for the same two questions: whether a network is
 * connected, and which kind it is.
 */
public class NetworkChecker {

	public static boolean isNetworkAvailable(Context context) {
		return NetUtil.isNetWorkAvailable(context);
	}

	public static boolean isNetworkOK(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * "WIFI", "2G", "3G", "4G", "5G" 或 "UNKNOWN"（无网络时也是）
	 */
	public static String getNetType(Context context) {
		return GoHttpHeadUtil.getNetType(context);
	}

	public static String getNetworkType(Context context) {
		return getNetType(context);
	}
}
