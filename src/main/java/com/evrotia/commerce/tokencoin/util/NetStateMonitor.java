/*
 * A single shared instance registers itself once with NetStateObserver and passes its network and
 * Wi-Fi callbacks on to every listener added through addListener. The listener list is locked on
 * itself for each add and copy, and each callback loops over a copy.
 */
package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.ga0.commerce.util.observer.NetStateObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听：把系统网络变化转给注册的监听者（主线程）。
 */
public class NetStateMonitor implements NetStateObserver.OnNetStateChangeListener {
	private static NetStateMonitor instance;

	private List<OnNetStateChangeListener> listeners = new ArrayList<OnNetStateChangeListener>();

	private NetStateMonitor(Context context) {
		// The constructor is private and getInstance calls it only while instance is null, so it
		// registers with the observer once.
		NetStateObserver.getInstance(context).registerListener(this);
	}

	public static NetStateMonitor getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no Activity.
			instance = new NetStateMonitor(context.getApplicationContext());
		}
		return instance;
	}

	public void addListener(OnNetStateChangeListener listener) {
		synchronized (listeners) {
			// A null or duplicate listener is ignored, so each listener hears each change once.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	@Override
	public void onNetStateChanged(boolean netAvailable) {
		// A listener that calls addListener from this callback changes the list, not the copy
		// being looped over.
		for (OnNetStateChangeListener listener : copyListeners()) {
			listener.onNetworkChanged(netAvailable);
		}
	}

	@Override
	public void onWifiStateChanged(boolean enable) {
		for (OnNetStateChangeListener listener : copyListeners()) {
			listener.onWifiChanged(enable);
		}
	}

	private List<OnNetStateChangeListener> copyListeners() {
		synchronized (listeners) {
			return new ArrayList<OnNetStateChangeListener>(listeners);
		}
	}

	public interface OnNetStateChangeListener {
		void onNetworkChanged(boolean connect);

		void onWifiChanged(boolean connect);
	}
}
