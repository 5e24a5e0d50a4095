/*
 * Singleton that tracks whether the screen is on and forwards screen-on and screen-off broadcasts
 * to listeners held in UnityAdHelper wrappers. ScreenReceiver first stores the new state in its
 * monitor, then calls notifyListeners. notifyListeners drops any wrapper that no longer yields a
 * listener.
 */
package com.evrotia.commerce.mopub.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <br>功能简述:监听手机屏幕的亮屏和灭屏状态
 */
public class ScreenStateMonitor {

	//亮屏和灭屏的监听类型
	public interface ScreenListener {
		void onScreenChanged(boolean screenState);
	}

	/**
	 * Reads false until a screen broadcast has been handled.
	 */
	private boolean mScreenOn = false;

	private static volatile ScreenStateMonitor instance;

	private Context appContext;

	/**
	 * A zero-length array used only as the monitor that guards screenListeners.
	 */
	private byte[] lock = new byte[0];
	private List<UnityAdHelper<ScreenListener>> screenListeners;

	private ScreenStateMonitor(Context context) {
		// Keeps only the application context, so the singleton does not hold the caller's context.
		appContext = context.getApplicationContext();
        screenListeners = new ArrayList<>();
	}

	public static ScreenStateMonitor getInstance(Context context) {
		if (instance == null) {
			synchronized (ScreenStateMonitor.class) {
				if (instance == null) {
					instance = new ScreenStateMonitor(context);
				}
			}
		}
		return instance;
	}

	public boolean isScreenOn() {
		return mScreenOn;
	}

	/**
	 *  亮屏和灭屏的广播接收器
	 */
	private ScreenReceiver receiver = null;

	private class ScreenReceiver extends BroadcastReceiver {
		ScreenStateMonitor monitor;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than screen-on leaves isOn false.
			boolean isOn = false;
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isOn = true;
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				isOn = false;
			}
			this.monitor.mScreenOn = isOn;
			this.monitor.notifyListeners(isOn);
		}
	}

	private void notifyListeners(boolean isOn) {
		// Callbacks run while the lock is held, and entries whose get() returns null are removed
		// in the same pass.
		synchronized (lock) {
			for (Iterator<UnityAdHelper<ScreenListener>> iterator = screenListeners.iterator(); iterator.hasNext(); ) {
				UnityAdHelper<ScreenListener> next = iterator.next();
				ScreenListener listener = next.get();
				if (listener != null) {
					listener.onScreenChanged(isOn);
				} else {
					iterator.remove();
				}
			}
		}
	}
}
