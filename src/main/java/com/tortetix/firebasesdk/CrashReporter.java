package com.tortetix.firebasesdk;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tortetix.firebasesdk.statistic.StatisticProtocol27Uploader;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.util.TokenStore;

/**
 * The push SDK's facade: its switches, the app id and push token, the app's crash reports and log lines, and the
 * click, show and delete records of the app's own notifications (protocol 27).
 */
public class CrashReporter {
    /** Keep the push token when it is refreshed. */
    public static boolean tokenStoreEnable = true;
    /** Show notification messages (type "1"). */
    public static boolean notificationEnable = true;
    /** Send the protocol 28 record (token refresh and every 8 hours). */
    public static boolean uploadEnabled = true;

    private static final String TAG = "CrashReporter";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        Logger.info("firebase sdk init " + appContext.getPackageName());
    }

    public static void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    /** The app's id on the push service: its package name ("" before init). */
    public static String getAppId() {
        return appContext != null ? appContext.getPackageName() : "";
    }

    /** The push token as last stored, else the one Firebase holds now. */
    public static String getToken() {
        String token = appContext != null ? TokenStore.getToken(appContext) : null;
        return token != null ? token : FirebaseInstanceId.getInstance().getToken();
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }

    public static void report(String message) {
        Log.e(TAG, message);
    }

    /** An exception the app caught and went on from. */
    public static void reportException(Throwable throwable) {
        Log.w(TAG, "caught", throwable);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void recordClick(Context context, String messageId) {
        StatisticProtocol27Uploader.send(context, messageId, "firebase_click", "");
    }

    public static void recordShow(Context context, String messageId) {
        StatisticProtocol27Uploader.send(context, messageId, "firebase_show", "");
    }

    public static void recordDelete(Context context, String messageId) {
        StatisticProtocol27Uploader.send(context, messageId, "firebase_clear", "");
    }
}
