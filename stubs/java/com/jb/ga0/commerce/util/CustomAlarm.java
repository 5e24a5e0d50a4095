/* Working replacement for the maker's alarm helper: schedules alarms by id with AlarmManager (a broadcast to a
 * receiver it registers) and calls the OnAlarmListener with the id when one fires. Callers implement OnAlarmListener. */
package com.jb.ga0.commerce.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class CustomAlarm {
    private static final String EXTRA_ID = "alarm_id";

    private final Context mContext;
    private final String mAction;
    private final Map<Integer, Entry> mAlarms = new HashMap<Integer, Entry>();

    public interface OnAlarmListener {
        void onAlarm(int alarmId);
    }

    private static class Entry {
        OnAlarmListener listener;
        boolean repeat;
    }

    /** name keeps alarms of different owners apart (it is part of the broadcast action). */
    public CustomAlarm(Context context, String name) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAction = mContext.getPackageName() + ".CustomAlarm." + name;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onFired(intent.getIntExtra(EXTRA_ID, -1));
            }
        };
        IntentFilter filter = new IntentFilter(mAction);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    public void alarmOneTime(int alarmId, long delay, boolean wakeUp, OnAlarmListener listener) {
        schedule(alarmId, delay, 0, wakeUp, listener);
    }

    public void alarmRepeat(int alarmId, long delay, long interval, boolean wakeUp, OnAlarmListener listener) {
        schedule(alarmId, delay, interval, wakeUp, listener);
    }

    public void cancelAlarm(int alarmId) {
        synchronized (mAlarms) {
            mAlarms.remove(alarmId);
        }
        PendingIntent pi = pendingIntent(alarmId);
        alarmManager().cancel(pi);
        pi.cancel();
    }

    public boolean isAlarmActive(int alarmId) {
        synchronized (mAlarms) {
            return mAlarms.containsKey(alarmId);
        }
    }

    private void schedule(int alarmId, long delay, long interval, boolean wakeUp, OnAlarmListener listener) {
        Entry entry = new Entry();
        entry.listener = listener;
        entry.repeat = interval > 0;
        synchronized (mAlarms) {
            mAlarms.put(alarmId, entry);
        }
        int type = wakeUp ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
        long at = SystemClock.elapsedRealtime() + Math.max(0, delay);
        if (interval > 0) {
            alarmManager().setRepeating(type, at, interval, pendingIntent(alarmId));
        } else {
            alarmManager().set(type, at, pendingIntent(alarmId));
        }
    }

    private void onFired(int alarmId) {
        Entry entry;
        synchronized (mAlarms) {
            entry = mAlarms.get(alarmId);
            if (entry != null && !entry.repeat) {
                mAlarms.remove(alarmId);
            }
        }
        if (entry != null && entry.listener != null) {
            entry.listener.onAlarm(alarmId);
        }
    }

    private PendingIntent pendingIntent(int alarmId) {
        Intent intent = new Intent(mAction).setPackage(mContext.getPackageName()).putExtra(EXTRA_ID, alarmId);
        return PendingIntent.getBroadcast(mContext, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }
}
