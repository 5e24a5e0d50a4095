/*
 * Builds one record for protocol 27 and uploads it through StatisticsManager.
 * reportAdvertisingEvent starts a worker thread that fills the fields in a fixed order from
 * several sources: DeviceInfoUtils, the GOID, the caller's ad code and position, a local timestamp
 * and the Google Play advertising ID. It then logs and uploads the string. getAdvertisingId and
 * currentTimestamp run only on that worker thread; AdvertisingIdClient.getAdvertisingIdInfo may
 * not be called on the main thread, so the lookup has to stay there.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;
import com.tortetix.gamesdk.statistics.BaseStatistics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 27协议统计上传类。
 */
public class AdvertisingStatsReporter extends BaseStatistics {

    /**
     * 在后台线程中拼装并上传27协议统计数据.
     */
    public static void reportAdvertisingEvent(final Context context, final String adCode, final String adPosition) {
        // Each call starts its own new thread; nothing waits for it, and no result or error
        // returns to the caller.
        new Thread() {
            @Override
            public void run() {
                // Fields are positional, and every value is followed by "||", so the record also
                // ends with a separator. A null value, such as a missing advertising ID, is
                // appended as the text "null". The "" slots keep their place so that later fields
                // stay at fixed positions.
                final StringBuffer strBuffer = new StringBuffer();
                strBuffer.append(27);
                strBuffer.append("||");
                strBuffer.append(0);
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getAndroidId(context));
                strBuffer.append("||");
                strBuffer.append(StatisticsManager.getGOID(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getCountry(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getChannel(context));
                strBuffer.append("||");
                strBuffer.append(DeviceInfoUtils.getVersionName(context));
                strBuffer.append("||");
                strBuffer.append("71");
                strBuffer.append("||");
                strBuffer.append(currentTimestamp());
                strBuffer.append("||");
                strBuffer.append("");
                strBuffer.append("||");
                strBuffer.append(adCode);
                strBuffer.append("||");
                strBuffer.append("");
                strBuffer.append("||");
                strBuffer.append(adPosition);
                strBuffer.append("||");
                strBuffer.append(1);
                strBuffer.append("||");
                strBuffer.append("2");
                strBuffer.append("||");
                // The application context is passed to the lookup; the lookup returns null when
                // Play services cannot supply an ID.
                strBuffer.append(getAdvertisingId(context.getApplicationContext()));
                strBuffer.append("||");
                strBuffer.append("");
                strBuffer.append("||");
                Logger.d("27协议：" + strBuffer);
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(strBuffer));
            }
        }.start();
    }

    /**
     * Blocks while asking Google Play services for the advertising ID. Every failure, down to any
     * Throwable, is caught and printed and leaves adInfo null, so callers get null instead of an
     * exception.
     */
    private static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return adInfo != null ? adInfo.getId() : null;
    }

    private static String currentTimestamp() {
        long timeMillis = System.currentTimeMillis();
        // A new formatter per call means concurrent worker threads never share one
        // SimpleDateFormat. The output is a 24-hour local time in the device's default time zone.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return timestampFormat.format(timeMillis);
    }
}
