package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the statistic records: a record is one line of fields, each followed by "||", handed to the statistics
 * SDK, which stores and uploads it. StatisticsHelper.init fills the app fields every record carries.
 */
public class BaseStatistics {
    /** The game SDK's function id on the statistics server. */
    protected static final int FUNCTION_ID = 574;

    protected static String channel = "";
    protected static int versionCode;
    protected static String versionName = "";

    /** The upload time, in the device's time zone. */
    protected static String formatTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A field value with the separator "|" replaced by "#", so it cannot add fields; null becomes "". */
    protected static String escape(String value) {
        return value == null ? "" : value.replace("|", "#");
    }

    /** Hands a finished record to the statistics SDK. */
    protected static void send(Context context, StringBuilder record) {
        StatisticsManager.getInstance(context).upLoadStaticData(record.toString());
    }
}
