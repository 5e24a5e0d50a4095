/*
 * Fetches ad switch settings from a remote config endpoint and stores them in AdmobSwitchState, at
 * most once per eight-hour period. start arms a wake-up alarm that broadcasts ACTION_UPLOAD to a
 * receiver registered in the constructor. If a network is connected, the receiver runs the upload
 * check; otherwise it sets a persisted pending flag, and the next connectivity broadcast runs the
 * upload instead. Each upload check re-arms the alarm for the rest of the period, and the time of
 * the last fetch is kept in a separate preferences file. stop unregisters the receiver, cancels
 * the alarm and drops the singleton.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.sytadex.go.gostaticsdk.StatisticsManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <br> 功能简述:上传调度器
 */
public final class AdmobUploadScheduler {

	/**
	 * 28,800,000 ms, used both as the minimum gap between fetches and as the full re-arm delay
	 * after a fetch.
	 */
	private static final long PERIOD = 8 * 60 * 60 * 1000; // 8 hours
	private static final String PREF_NAME = "schedule_task_admob";
	private static final String PREF_KEY_UPLOAD_PENDING = "upload_admob";
	private static final String PREF_KEY_UPLOAD_TIME = "upload_time_admob";

	private static final String TAG = "ScheduleAdmobUploadHandler";
	public static final String ACTION_UPLOAD = "com.sytadex.go.dynamicscreen.egg.admob.action_admob_upload";

	private static AdmobUploadScheduler instance;

	private Context context;
	private TaskReceiver receiver;
	private AlarmManager alarmManager;

	private AdmobUploadScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// One receiver handles both the scheduler's own alarm broadcast and system connectivity
		// changes, and it stays registered until stop.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_UPLOAD);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		receiver = new TaskReceiver();
		this.context.registerReceiver(receiver, filter);
	}

	public static synchronized AdmobUploadScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AdmobUploadScheduler(context);
		}
		return instance;
	}

	/**
	 * 
	 * Start upload handler
	 */
	public void start() {
		// With a zero delay the alarm fires right away, so the first check runs at start;
		// uploadIfDue then decides whether a fetch is actually due.
		scheduleAlarm(0);
	}

	private boolean isUploadPending() {
		boolean isPending = false;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			isPending = pref.getBoolean(PREF_KEY_UPLOAD_PENDING, false);
		}
		return isPending;
	}

	private void setUploadPending(boolean pending) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			pref.edit().putBoolean(PREF_KEY_UPLOAD_PENDING, pending).commit();
		}
	}

	private long getUploadTime() {
		long lastTime = 0;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			lastTime = pref.getLong(PREF_KEY_UPLOAD_TIME, 0);
		}
		return lastTime;
	}

	private void setUploadTime(long lastTime) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (pref != null) {
			pref.edit().putLong(PREF_KEY_UPLOAD_TIME, lastTime).commit();
		}
	}

	/**
	 * Starts a background fetch when one is due and re-arms the alarm in every case, so the chain
	 * of alarms continues whether or not a fetch ran. The upload time is saved when the task is
	 * launched, not when it finishes.
	 */
	private void uploadIfDue() {
		final long currentTime = System.currentTimeMillis();
        long nextTime = PERIOD;
		final long lastTime = getUploadTime();
		if (lastTime == 0 || currentTime - lastTime >= PERIOD
                || currentTime - lastTime <= 0) {
			// never uploaded, due, or clock went back, so upload now
			new FetchSwitchTask().execute();
			setUploadTime(currentTime);
		} else {
            // Example: a last fetch 3 hours ago gives 8h - 3h = 5 hours until the next alarm.
            nextTime = PERIOD - (currentTime-lastTime);
        }
        scheduleAlarm(nextTime);
	}

	private void scheduleAlarm(long delay) {
		try {
			// RTC_WAKEUP uses wall-clock time and wakes the device. The PendingIntent uses request
			// code 0 and the same action each time, so a new set replaces any earlier alarm from
			// this scheduler instead of adding another.
			long triggerTime = System.currentTimeMillis() + delay;
			Intent intent = new Intent(ACTION_UPLOAD);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		} catch (Exception e) {
			Log.i(TAG, "startStatisticTask error");
		}
	}

	/**
	 * 
	 * Clean up handler stuff
	 */
	public synchronized void stop() {
		// Clearing the singleton makes the next getInstance build a new scheduler and register a
		// fresh receiver.
		context.unregisterReceiver(receiver);
		instance = null;
		Intent intent = new Intent(ACTION_UPLOAD);
		// This intent must equal the one built in scheduleAlarm so that the matching PendingIntent
		// is found and its alarm is cancelled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
	}

	private class TaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "action = " + action);
			try {
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Connectivity broadcasts arrive on every network change, so a fetch is tried
					// only when an alarm went off while the device was offline.
					if (isUploadPending() && isNetworkConnected()) {
						uploadIfDue();
						// clear the pending flag
						setUploadPending(false);
					}
				} else if (action.equals(ACTION_UPLOAD)) {
					if (isNetworkConnected()) {
						uploadIfDue();
					} else {
						// Offline case: the missed alarm is recorded and no new alarm is armed, so
						// the next connectivity broadcast is what restarts the schedule.
						setUploadPending(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "TaskReceiver onReceive err, action = " + action);
			}
		}

	}

	/**
	 * Returns true only when an active network exists and reports itself as connected.
	 */
	private boolean isNetworkConnected() {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager != null) {
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	public class FetchSwitchTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Builds a GET query from fixed flags, device and app details, and the timestamp saved
		 * from the previous response (0 before any), with 15-second connect and read timeouts.
		 * Only a 200 response whose JSON has a "switches" array updates the stored state; any
		 * other outcome leaves it unchanged.
		 */
		protected Void doInBackground(Void... params) {
			if (context != null) {
				try {
                    AdmobSwitchState admobSwitchState = AdmobSwitchState.getInstance(context);

					String pid = "pid=8";
					String country = "&country=" + AppInfo.getCountry(context);
					String channel = "&channel=" + AppInfo.getChannel(context);
					String goid = "&goid=" + StatisticsManager.getGOID(context);
					String vercode = "&vercode=" + AppInfo.getVersionCode(context);
					String vername = "&vername=" + AppInfo.getVersionName(context);
					String isvip = "&isvip=0";
					String ispremium = "&ispremium=0";
                    String ts = "&timestamp=" + admobSwitchState.getTimestamp();
                    String url = "http://ads-config.example/guiAdmob/webcontent/function/getAdmobCon.jsp?"
								+ pid + country + channel + goid + vercode + vername + isvip + ispremium + ts;

					Log.d("AdmobSwitchUtil", "request url : " + url);
					HttpGet request = new HttpGet(url);
					request.getParams().setParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT,
							15 * 1000);
					request.getParams().setParameter(
							HttpConnectionParams.SO_TIMEOUT, 15 * 1000);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
							HttpResponse response = httpClient.execute(request);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String result = EntityUtils.toString(response.getEntity(), "UTF-8");
								JSONObject jsonObject = new JSONObject(result);
								Log.d("AdmobSwitchUtil", "response obj : "
										+ jsonObject.toString());
								JSONArray jsonArray = jsonObject.optJSONArray("switches");
								if (jsonArray != null) {
									int count = jsonArray.length();
									JSONObject infoObject = null;
									int adpos = 0;
                                    boolean switchStart = false;
                                    boolean switchOver = false;
                                    for (int i = 0; i < count; i++) {
										infoObject = jsonArray.optJSONObject(i);
										if (infoObject != null) {
											Log.d("AdmobSwitchUtil", "info obj : "
													+ infoObject.toString());
											adpos = infoObject.optInt("adpos");
											// An entry with adpos 1 sets switchStart and one with
											// adpos 2 sets switchOver. A switch is on only when
											// its "swich" value is 2, and a later entry with the
											// same adpos overwrites an earlier one. Example:
											// [{adpos:1,swich:2},{adpos:2,swich:1}] gives start on
											// and over off.
											if (adpos == 1) {
                                                switchStart = infoObject.optInt("swich") == 2;
											} else if (adpos == 2) {
                                                switchOver = infoObject.optInt("swich") == 2;
											}
										}
									}
                                    // Through optInt and optLong, a missing adlimit, pertime or
                                    // timestamp is saved as 0.
                                    admobSwitchState.saveSwitchState(switchStart, switchOver,
                                            jsonObject.optInt("adlimit"), jsonObject.optInt("pertime"), jsonObject.optLong("timestamp", 0));
									
									// notify listeners that the ad info changed
									context.sendBroadcast(new Intent("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB"));
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs after success and failure alike, releasing the connections of the
						// client created for this one fetch.
						httpClient.getConnectionManager().shutdown();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

}
