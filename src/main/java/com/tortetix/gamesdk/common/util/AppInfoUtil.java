package com.tortetix.gamesdk.common.util;

import android.content.Context;

/**
 * The app's view of the device.
 */
public class AppInfoUtil {

    /** The id the statistics SDK records for this device: its Android id. */
    public static String getDeviceId(Context context) {
        return DeviceInfoUtils.getAndroidId(context);
    }
}
