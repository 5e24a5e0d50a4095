/*
 * Keeps a one-shot wall-clock alarm that broadcasts an intent to AlarmStatisticReceiver, timed
 * from the last upload time stored in shared preferences. start() must run before reschedule(): it
 * fetches the AlarmManager and builds the PendingIntent that reschedule() reuses.
 * saveLastUploadTime() writes the timestamp that the next setAlarm() reads, so a recorded upload
 * pushes the next alarm a full interval forward.
 */
package com.tortetix.firebasesdk.statistic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** 量化数据上传调度器，负责28协议定时上传  */
public class StatisticAlarmScheduler {
		
	/**
	 * Lazily created singleton; getInstance() is synchronized, so concurrent first calls still
	 * create only one.
	 */
	private static StatisticAlarmScheduler instance = null;


	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	Intent alarmIntent;
	
    private Context context = null;
    
    /**
     * 8 * 3600 * 1000 = 28,800,000 ms, which still fits in int before widening to long.
     */
    long intervalMillis = 8*3600*1000; // 间隔8小时

    private StatisticAlarmScheduler(final Context aContext) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        context = aContext.getApplicationContext();
    }

    /**
     * 获取单例
     * @param aContext
     * @return instance
     */
    public static synchronized StatisticAlarmScheduler getInstance(final Context aContext) {
        if (instance == null) {
            instance = new StatisticAlarmScheduler(aContext);
        }
        return instance;
    }


    /**
     * 开始调度
     */
	public void start() {
		initAlarmManager();
		scheduleAlarm();
	}

	private void initAlarmManager() {
		alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
	}

    /**
     * 安排alarm调度
     */
    private void scheduleAlarm() {
		alarmIntent = new Intent("com.firebase.STATISTIC");
		alarmIntent.setClass(context.getApplicationContext(),
				AlarmStatisticReceiver.class);
		alarmIntent.putExtra("key_statistic_type", 9999);

		// With request code 0 and FLAG_UPDATE_CURRENT, repeated start() calls update the same
		// PendingIntent's extras instead of creating another one.
		pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT );
		
		setAlarm(alarmManager, pendingIntent);
	}

    /**
     * 设置alarm，下次执行时间的判断，不能小于当前时间
     * @param alarmManager
     * @param pendingIntent
     */
    private void setAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        long lastUploadTime = getLastUploadTime();
        long currentTime = System.currentTimeMillis();
        long triggerTime;
        // Example: last upload at L and now L + 3h gives a trigger at L + 8h; with no record (0)
        // or a stale one, it fires immediately.
        if (lastUploadTime + intervalMillis > currentTime) {
            triggerTime = lastUploadTime + intervalMillis;
        } else {
            triggerTime = currentTime;
        }
        
		// RTC uses wall-clock time and does not wake a sleeping device; set() replaces any earlier
		// alarm for the same PendingIntent.
		alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /***
     * 获取上次上传时间
     * @return 上次上传时间的毫秒数，没有记录时为0
     */
    private Long getLastUploadTime() {
        // Reader and writer must use the same preferences file and key, or the schedule never sees
        // saved uploads.
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        return sp.getLong("last_protocol28_upload_time", 0);
    }

    void saveLastUploadTime(long lastUploadTime) {
        SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
        sp.edit().putLong("last_protocol28_upload_time", lastUploadTime).apply();
    }

    /**
     * 重新执行alarm调度
     */
	public void reschedule() {
        setAlarm(alarmManager, pendingIntent);
	}

}
