package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;

/**
 * Operation statistics (protocol 59) of the game SDK, and the app fields every statistic record carries.
 */
public class StatisticsHelper extends BaseStatistics {

    /**
     * Reads the app's channel and version once; needs GameSdk.appContext.
     */
    public static void init() {
        Context context = GameSdk.appContext;
        channel = DeviceInfoUtils.getChannel(context);
        versionCode = DeviceInfoUtils.getVersionCode(context);
        versionName = DeviceInfoUtils.getVersionName(context);
    }

    /**
     * One operation: what it is about (a product id, an event name), the operation code (such as "j005" for a
     * purchase), its result ("1" success), where it came from (an order id) and free detail.
     */
    public static void uploadOperation(Context context, String statObject, String operation, String result,
                                       String entrance, String detail) {
        // Callers pass GameSdk.appContext, which is null until GameSdk.init.
        if (context == null) {
            return;
        }
        StringBuilder record = new StringBuilder();
        record.append(59).append("||");
        record.append(DeviceInfoUtils.getAndroidId(context)).append("||");
        record.append(formatTime()).append("||");
        record.append(FUNCTION_ID).append("||");
        record.append(escape(statObject)).append("||");
        record.append(escape(operation)).append("||");
        record.append(escape(result)).append("||");
        record.append(DeviceInfoUtils.getCountry(context)).append("||");
        record.append(channel).append("||");
        record.append(versionCode).append("||");
        record.append(versionName).append("||");
        record.append(escape(entrance)).append("||");
        record.append(StatisticsManager.getGOID(context)).append("||");
        record.append(escape(detail)).append("||");
        send(context, record);
    }
}
