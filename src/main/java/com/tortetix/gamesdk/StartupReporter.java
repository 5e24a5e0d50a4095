/*
 * Counts started activities to detect when the app comes to the foreground, and on each such
 * transition may send a startup report through ApiClient. Reports are limited by a 5-minute gap
 * after the last stored report time, by a cap of 5 successful reports per day, and by an in-flight
 * flag. The counters and timestamps live in the default shared preferences of GameSdk.appContext,
 * so GameSdk.init must have set it.
 */
package com.tortetix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tortetix.gamesdk.account.openid.OpenIdHelper;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.response.HttpResponse;

import java.util.Calendar;

/**
 * UP的统计数据上传
 */

public class StartupReporter implements Application.ActivityLifecycleCallbacks  {
    /**
     * Goes 0 to 1 when the first activity starts (foreground) and back to 0 when the last one
     * stops (background).
     */
    private int startedActivityCount;
    private boolean reporting = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        if (startedActivityCount == 1) {//从后台到前台
            reportUpIfNeeded();
            onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {//从前台到后台
            onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 获取当前日UP统计次数
     */
    private int getDailyUpCount() {
        // Only the day of the month is compared: a stored 12 matches any day numbered 12.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GameSdk.appContext);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        //新的一天，更新时间和上传次数
        if (sp.getInt("GOGAME_UP_DAY", -1) != currentDay) {
            sp.edit().putInt("GOGAME_UP_DAY", currentDay).apply();
            sp.edit().putInt("GOGAME_UP_COUNTS", 0).apply();
        }
        return sp.getInt("GOGAME_UP_COUNTS", 0);
    }

    /**
     * 启动游戏后上传
     */
    private void reportUpIfNeeded() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GameSdk.appContext);
        long lastUpTime = sp.getLong("GOGAME_UP_TIME", 0);

        // Example: last report at T, now T + 4 min, so this is skipped; at T + 6 min it may
        // proceed.
        if (reporting || lastUpTime + 5 * 60 * 1000L > System.currentTimeMillis()) {
            return;
        }
        // Only successful reports add to the count, so failures do not use up the daily limit of
        // 5.
        if (getDailyUpCount() >= 5) {//判断当日的上传次数
            return;
        }

        // Set before the request and cleared in both callbacks, so overlapping foreground events
        // send one report.
        reporting = true;
        final String openId = OpenIdHelper.getCurrentOpenId();

        ApiClient.reportStatistics(openId, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse result) {
                reporting = false;
                if (result.isSuccessful()) {
                    //更新上传次数
                    int count = sp.getInt("GOGAME_UP_COUNTS", 0) + 1;
                    sp.edit().putInt("GOGAME_UP_COUNTS", count).apply();

                    // With an empty open ID the count still rises, but the 5-minute gap timer is
                    // not restarted.
                    if (!TextUtils.isEmpty(openId)) {
                        sp.edit().putLong("GOGAME_UP_TIME", System.currentTimeMillis()).apply();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                reporting = false;
            }
        });
    }


    /**
     * Empty hooks for subclasses, called on foreground and background transitions.
     */
    protected void onForeground() {
    }

    protected void onBackground() {
    }
}
