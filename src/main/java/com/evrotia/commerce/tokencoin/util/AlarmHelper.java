/*
 * Wraps one CustomAlarm named "tokencoin" and forwards set, check and cancel requests by alarm id.
 * The first getInstance call creates it, and contexts passed in later calls are ignored.
 */
package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.ga0.commerce.util.CustomAlarm;

/**
 * 金币SDK的定时器：按id设置、查询和取消闹钟。
 */
public class AlarmHelper {
	private static AlarmHelper instance;

	private CustomAlarm alarm;

	private AlarmHelper(Context context) {
		alarm = new CustomAlarm(context, "tokencoin");
	}

	public static AlarmHelper getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context stops the singleton from holding on to an Activity.
			instance = new AlarmHelper(context.getApplicationContext());
		}
		return instance;
	}

	public boolean isAlarmActive(int alarmId) {
		return alarm.isAlarmActive(alarmId);
	}

	public void alarmOneTime(int alarmId, long delay, boolean wakeUp, CustomAlarm.OnAlarmListener listener) {
		alarm.alarmOneTime(alarmId, delay, wakeUp, listener);
	}

	public void alarmRepeat(int alarmId, long delay, long interval, boolean wakeUp,
			CustomAlarm.OnAlarmListener listener) {
		alarm.alarmRepeat(alarmId, delay, interval, wakeUp, listener);
	}

	/**
	 * Cancels the alarm with the given id through CustomAlarm.cancelAlarm.
	 */
	public void cancelAarm(int alarmId) {
		alarm.cancelAlarm(alarmId);
	}
}
