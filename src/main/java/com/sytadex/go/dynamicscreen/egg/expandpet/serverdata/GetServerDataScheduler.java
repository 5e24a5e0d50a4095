/*
 * Runs a server-data fetch at most once per 28800000 ms (eight hours) and defers it while the
 * device is offline. requestFetch and the alarm broadcast both go to fetchIfDue when connected;
 * when offline they set the "upload_getserverdata" flag in the "schedule_task_getserverdata"
 * preferences instead. The next connectivity broadcast that finds the flag set and the network up
 * runs fetchIfDue and clears the flag. fetchIfDue either fetches and stores the time, or only
 * waits out the rest of the window, and in both cases sets one wake-up alarm that comes back into
 * the receiver, so each run schedules the next.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Process-wide singleton holding the context given when it is created. Its receiver handles the
 * request alarm and connectivity changes until cancelSchedule unregisters it and drops the instance.
 */
public class GetServerDataScheduler {

	/**
	 * Set back to null by cancelSchedule, so a later getInstance builds a fresh scheduler that
	 * registers a new receiver.
	 */
	private static GetServerDataScheduler instance;
	private Context context;
	/**
	 * Kept so cancelSchedule can pass this same object to unregisterReceiver.
	 */
	private ScheduleReceiver receiver;
	private AlarmManager alarmManager;

	private GetServerDataScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_REQUEST");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new ScheduleReceiver();
		// The request action is only received through this runtime registration, so alarms fire
		// into a live instance only until cancelSchedule unregisters it.
		this.context.registerReceiver(receiver, filter);
	}

	/**
	 * Only the context from the first call is kept; later arguments are ignored until
	 * cancelSchedule clears the instance.
	 */
	public static synchronized GetServerDataScheduler getInstance(
			Context context) {
		if (instance == null) {
			instance = new GetServerDataScheduler(context);
		}
		return instance;
	}

	public void requestFetch() {
		if (isNetworkConnected()) {
			fetchIfDue();
		} else {
			// Records that a fetch is owed; ScheduleReceiver performs it on the next connectivity
			// broadcast that finds the network up.
			setUploadEnabled(true);
		}
	}

	/**
	 * 判断upload是否使能
	 */
	private boolean isUploadEnabled() {
		boolean retValue = false;
		SharedPreferences p = context.getSharedPreferences(
				"schedule_task_getserverdata", Context.MODE_PRIVATE);
		if (p != null) {
			retValue = p.getBoolean("upload_getserverdata", false);
		}
		return retValue;
	}

	/**
	 * 设置upload使能
	 */
	private void setUploadEnabled(boolean enabled) {
		SharedPreferences p = context.getSharedPreferences(
				"schedule_task_getserverdata", Context.MODE_PRIVATE);
		if (p != null) {
			p.edit().putBoolean("upload_getserverdata", enabled).commit();
		}
	}

	/**
	 * Example: if the last fetch was three hours ago, the elapsed 10800000 ms leaves a delay of
	 * 18000000 ms (five hours), and nothing is fetched now.
	 */
	private void fetchIfDue() {
		long delay = 28800000L;
		long now = System.currentTimeMillis();
		long lastUploadTime = getLastUploadTime();
		// A stored time of 0 means no fetch yet. A stored time in the future (now - lastUploadTime
		// <= 0) also counts as due, so a clock moved backwards cannot block fetches for the whole
		// window.
		if (lastUploadTime != 0 && now - lastUploadTime < delay
				&& now - lastUploadTime > 0) {
			delay -= (now - lastUploadTime);
		} else {
			GetDataManager.getInstance(context).fetchAllData();
			setLastUploadTime(now);
		}
		// Both branches reach this line; after a fetch the next alarm is a full eight hours away.
		scheduleAlarm(delay);
	}

	/**
	 * 得到上次upload时间
	 */
	private long getLastUploadTime() {
		long retValue = 0;
		SharedPreferences p = context.getSharedPreferences(
				"schedule_task_getserverdata", Context.MODE_PRIVATE);
		if (p != null) {
			retValue = p.getLong("upload_time_getserverdata", 0);
		}
		return retValue;
	}

	/**
	 * 设置上次upload时间
	 */
	private void setLastUploadTime(long time) {
		SharedPreferences p = context.getSharedPreferences(
				"schedule_task_getserverdata", Context.MODE_PRIVATE);
		if (p != null) {
			p.edit().putLong("upload_time_getserverdata", time).commit();
		}
	}

	/**
	 * The PendingIntent always uses request code 0 and the same action, so each call replaces any
	 * earlier alarm from this class instead of adding a second one. An exception is only logged,
	 * which leaves no alarm until the next requestFetch or connectivity-driven fetch.
	 */
	private void scheduleAlarm(long delay) {
		try {
			long triggerAtTime = System.currentTimeMillis() + delay;
			Intent i = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_REQUEST");
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
					0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pending);
		} catch (Exception e) {
			Log.i("GetServerDataScheduler", "GetServerDataScheduler error");
		}

	}
	
    /**
     * Unregisters first, so no broadcast can start fetchIfDue while the scheduler is torn down. It
     * then rebuilds a PendingIntent equal to the one from scheduleAlarm (same action, request code
     * 0), so cancel matches the pending alarm.
     */
    public synchronized void cancelSchedule() {
        context.unregisterReceiver(receiver);  
        // Locks the class, the same monitor the static synchronized getInstance uses, so clearing
        // the instance cannot interleave with creating one.
        synchronized (GetServerDataScheduler.class) {
            if (instance == this) {
                instance = null;
            }
        }
        Intent i = new Intent("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_REQUEST");
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
				0);
        alarmManager.cancel(pending);
    }

	/**
	 * Returns false when the context, the ConnectivityManager or the active network is missing, as
	 * well as when the active network is not connected.
	 */
	private boolean isNetworkConnected() {
		boolean networkAvailable = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					networkAvailable = true;
				}
			}
		}
		return networkAvailable;
	}

	/**
	 * Uses the outer scheduler's context and preferences, not the context passed to onReceive.
	 */
	private class ScheduleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("GetServerDataScheduler", "action = " + action);
			try {
				if (action
						.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// The flag is cleared only after fetchIfDue runs. Further connectivity
					// broadcasts then do nothing until an offline request sets the flag again.
					if (isUploadEnabled() && isNetworkConnected()) {
						fetchIfDue();
						setUploadEnabled(false);
					}
				} else if (action.equals("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_REQUEST")) {
					if (isNetworkConnected()) {
						fetchIfDue();
					} else {
						setUploadEnabled(true);
					}
				}
			} catch (Exception e) {
				// Any exception is caught here, including one from a broadcast without an action,
				// so a failure never leaves onReceive.
				e.printStackTrace();
				Log.i("GetServerDataScheduler",
						"TaskReceiver onReceive err, action = " + action);
			}
		}

	}

}
