/*
 * Watches whether a package starts running within a time limit and reports the result through a
 * TimerCallback. startActivationTimeoutMonitor queues an Entry and arms a one-time alarm per
 * package, while checkAlarm keeps a repeating alarm with id 1 running while entries are pending.
 * Each repeat, onAlarm checks the pending entries against the running apps: a running package gets
 * onTimerFired and an expired entry gets onTimerCancelled. Entries are removed under one lock
 * before any callback runs, so each entry gets at most one callback.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.content.Context;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.database.AppAdStateDao;
import com.evrotia.commerce.tokencoin.util.AlarmHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InstallTimer implements CustomAlarm.OnAlarmListener {
    private Context context;
    private AppAdStateDao appAdStateDao;
    /**
     * Entries still waiting for their package to run or their timeout to pass; changed only while
     * holding lock.
     */
    private List<Entry> pendingEntries = new ArrayList<Entry>();
    private byte[] lock = new byte[0];

    public InstallTimer(Context context, AppAdStateDao appAdStateDao) {
        this.context = context;
        this.appAdStateDao = appAdStateDao;
    }

    public void startActivationTimeoutMonitor(final String packageName, final long timeout, final TimerCallback callback, final Object param) {
        LogUtils.i("tokencoin", "AppActivateMonitor::startActivationTimeoutMonitor-->pkgName:" + packageName + ", timeout:" + timeout);

        // The alarm id is the package name's hash, so each package gets one timeout alarm. A
        // second call while that alarm is active keeps the alarm of the first, with its callback
        // and param; every call adds a pending entry for the repeating check.
        final int alarmId = packageName.hashCode();
        if (AlarmHelper.getInstance(context).isAlarmActive(alarmId)) {
            LogUtils.i("tokencoin", "alarm exists:" + alarmId);
        } else {
            AlarmHelper.getInstance(context).alarmOneTime(alarmId, timeout, false, new CustomAlarm.OnAlarmListener() {
                @Override
                public void onAlarm(int alarmId) {
                    LogUtils.i("tokencoin", "AppActivateMonitor::startActivationTimeoutMonitor(" + alarmId + ")-->pkgName:" + packageName + ", timeout:" + timeout);
                    // Any stored state means the package was already handled. Otherwise the
                    // timeout stores "true" and invokes the callback if its entry is still pending.
                    if (appAdStateDao.getAppState(packageName) == null) {
                        LogUtils.i("tokencoin", "timeout");
                        appAdStateDao.updateAppState(packageName, "true");
                        if (removePending(packageName, callback)) {
                            callback.onTimerCancelled(packageName, param);
                        }
                    } else {
                        LogUtils.i("tokencoin", "activated");
                    }
                }
            });
        }

        // The entry keeps its own start time, so expiry counts from this call even when an earlier
        // call armed the package's one-time alarm.
        Entry entry = new Entry();
        entry.packageName = packageName;
        entry.timeout = timeout;
        entry.startTime = System.currentTimeMillis();
        entry.callback = callback;
        entry.param = param;
        synchronized (lock) {
            pendingEntries.add(entry);
        }
        // Runs after the add, so the repeating check is armed if it was idle.
        checkAlarm();
    }

    /**
     * Removes pending entries for the package whose callback is the same object (==, not equals),
     * without calling the callback. A null or empty name does nothing. The one-time alarm stays
     * armed, but it then finds no entry to report.
     */
    public void stopMonitoring(String packageName, TimerCallback callback) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        synchronized (lock) {
            for (int i = 0; i < pendingEntries.size(); ++i) {
                Entry entry = pendingEntries.get(i);
                if (packageName.equals(entry.packageName) && callback == entry.callback) {
                    pendingEntries.remove(i);
                    // Stepping back keeps the element that shifted into slot i from being skipped:
                    // with matches at 0 and 1, the second moves to 0 and is checked next.
                    i--;
                }
            }
        }
        checkAlarm();
    }


    /**
     * Removes only matching entries already past their timeout and returns whether any were
     * removed. The one-time alarm then stays silent for an entry the repeating check already
     * reported, or for one not yet expired.
     */
    private boolean removePending(String packageName, TimerCallback callback) {
        boolean removed = false;
        synchronized (lock) {
            // Walking from the end means a removal shifts only elements already visited.
            for (int i = pendingEntries.size() - 1; i >= 0; --i) {
                Entry entry = pendingEntries.get(i);
                if (packageName.equals(entry.packageName) && callback == entry.callback && entry.isExpired()) {
                    pendingEntries.remove(i);
                    removed = true;
                }
            }
        }
        checkAlarm();
        return removed;
    }

    // Alarm id 1 drives the repeating check of pending entries
    private void checkAlarm() {
        boolean alarmActive = AlarmHelper.getInstance(context).isAlarmActive(1);
        // Arms the repeat only when there is work and it is not running, and cancels it once the
        // list is empty, so extra calls change nothing.
        if (pendingEntries.size() > 0 && !alarmActive) {
            LogUtils.i("tokencoin", "AppActivateMonitor::checkAlarm-->开启定时器!!!");
            AlarmHelper.getInstance(context).alarmRepeat(1, 1000L, 3000L, false, this);
        } else if (pendingEntries.size() <= 0 && alarmActive) {
            LogUtils.i("tokencoin", "AppActivateMonitor::checkAlarm-->关闭定时器!!!");
            AlarmHelper.getInstance(context).cancelAarm(1);
        }
    }

    @Override
    public void onAlarm(int alarmId) {
        if (alarmId != 1) {
            return;
        }

        Set<String> runningApps = AppUtils.getRunningApps(context);

        synchronized (lock) {
            for (int i = 0; i < pendingEntries.size(); ++i) {
                Entry entry = pendingEntries.get(i);
                // Expiry is tested first, so an expired entry counts as timed out even if its
                // package is now running.
                if (entry.isExpired()) {
                    pendingEntries.remove(i);
                    timedOutEntries.add(entry);
                    i--;
                } else if (runningApps.contains(entry.packageName)) {
                    pendingEntries.remove(i);
                    activatedEntries.add(entry);
                    i--;
                }
            }
        }

        // Called after the removals, so the repeating alarm stops as soon as nothing is pending.
        checkAlarm();

        // Callbacks run after the lock is released; activated entries are reported before
        // timed-out ones.
        for (Entry entry : activatedEntries) {
            LogUtils.i("tokencoin", "AppActivateMonitor::onAppActivateEvent-->pkgName:" + entry.packageName);
            entry.callback.onTimerFired(entry.packageName, entry.param);
        }
        activatedEntries.clear();

        for (Entry entry : timedOutEntries) {
            LogUtils.i("tokencoin", "AppActivateMonitor::onAppActivateTimeout-->pkgName:" + entry.packageName);
            entry.callback.onTimerCancelled(entry.packageName, entry.param);
        }

        timedOutEntries.clear();
    }

    /**
     * Scratch lists filled under the lock in onAlarm and emptied after their callbacks run.
     */
    private List<Entry> timedOutEntries = new ArrayList<Entry>();

    private List<Entry> activatedEntries = new ArrayList<Entry>();


    public interface TimerCallback {
        void onTimerFired(String packageName, Object param);
        void onTimerCancelled(String packageName, Object param);
    }

    public static class Entry {
        public String packageName;
        public long timeout;
        public long startTime;
        public TimerCallback callback;
        public Object param;

        private boolean isExpired() {
            // Example: startTime 10000 and timeout 5000 make the entry expired from 15000 on,
            // since 15000 - 10000 >= 5000; a timeout of zero or less is expired at once.
            return (System.currentTimeMillis() - startTime >= timeout);
        }
    }
}
