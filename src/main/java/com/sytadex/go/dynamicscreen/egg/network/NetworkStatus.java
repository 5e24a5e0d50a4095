/*
 * Answers connectivity from the app context held by GameHelper, so callers need no Context of
 * their own.
 */
package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

/**
 * Whether the device has a network connection, through the app context (GameHelper).
 */
public class NetworkStatus {

	public static boolean isConnected() {
		Context context = GameHelper.getContext();
		// A null app context or a missing ConnectivityManager counts as no connection.
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, gives false.
		return info != null && info.isConnected();
	}

	/**
	 * Gives the same answer as isConnected.
	 */
	public static boolean isNetworkAvailable() {
		return isConnected();
	}
}
