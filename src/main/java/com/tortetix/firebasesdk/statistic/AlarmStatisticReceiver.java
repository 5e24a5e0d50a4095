package com.tortetix.firebasesdk.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortetix.firebasesdk.CrashReporter;

/**
 * The 8-hourly alarm of StatisticAlarmScheduler: sends the protocol 28 record, notes the time and sets the next
 * alarm.
 */
public class AlarmStatisticReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("key_statistic_type", 0) != 9999) {
            return;
        }
        StatisticProtocol28Uploader.send(context, CrashReporter.getAppId(), "");
        StatisticAlarmScheduler scheduler = StatisticAlarmScheduler.getInstance(context);
        scheduler.saveLastUploadTime(System.currentTimeMillis());
        scheduler.reschedule();
    }
}
