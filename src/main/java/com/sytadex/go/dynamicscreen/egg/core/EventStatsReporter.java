/*
 * Builds one record for protocol 59 and uploads it through StatisticsManager on a fresh background
 * thread. The caller supplies the category, action, detail, trace name and trace data.
 * DeviceInfoUtils, the GOID, StatsUploader's account lookup and a local timestamp fill the
 * remaining fields. The layout rules match AdvertisingStatsReporter, but the field order differs.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;
import com.tortetix.gamesdk.statistics.BaseStatistics;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;

/**
 * 59协议统计上传类。
 */
public class EventStatsReporter extends BaseStatistics {

    /**
     * 在后台线程中拼装并上传59协议统计数据.
     */
    public static void reportEvent(final Context context, final String categoryId, final String actionId, final String detailInfo, final String traceName, final String traceData) {
        // Each call starts one new thread; the caller gets neither a result nor an error.
        new Thread() {
            @Override
            public void run() {
                // Every field, including the last, is followed by "||", so positions stay fixed.
                // Null arguments become the text "null", and the "" slots are kept as
                // placeholders.
                final StringBuffer strBuffer = new StringBuffer();
                strBuffer.append(59);
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getAndroidId(context));
                strBuffer.append("||");
                strBuffer.append(currentTimestamp());
                strBuffer.append("||");
                strBuffer.append(747);
                strBuffer.append("||");
                strBuffer.append(categoryId);
                strBuffer.append("||");
                strBuffer.append(actionId);
                strBuffer.append("||");
                strBuffer.append(detailInfo);
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getCountry(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getChannel(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getVersionCode(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getVersionName(context));
                strBuffer.append("||");
                strBuffer.append("");
                strBuffer.append("||");
                strBuffer.append("");
                strBuffer.append("||");
                strBuffer.append(traceName);
                strBuffer.append("||");
                strBuffer.append(0);
                strBuffer.append("||");
                strBuffer.append(StatisticsManager.getGOID(context));
                strBuffer.append("||");
                strBuffer.append(traceData);
                strBuffer.append("||");
                // The account lookup runs on this worker thread together with the other device
                // lookups.
                strBuffer.append(StatsUploader.getGoogleAccount(context));
                strBuffer.append("||");
                Logger.d("59协议：" + strBuffer);
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(strBuffer));
            }
        }.start();
    }

    /**
     * Uses the same "yyyy-MM-dd HH:mm:ss" local-time format as AdvertisingStatsReporter, with a
     * new formatter per call so threads never share one.
     */
    private static String currentTimestamp() {
        long timeMillis = System.currentTimeMillis();
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return timestampFormat.format(timeMillis);
    }
}
