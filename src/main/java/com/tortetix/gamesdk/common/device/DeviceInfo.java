package com.tortetix.gamesdk.common.device;

import android.content.Context;
import android.os.Build;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;
import com.tortetix.http.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the game's servers see it, sent with each request as a JSON object: the device user's GOID, the
 * app, system and locale.
 */
public class DeviceInfo {

    public static String getDeviceInfo(Context context) {
        return build(context).toString();
    }

    /** As getDeviceInfo, plus the Android id (sent where a code is tied to one device). */
    public static String getDeviceInfoWithId(Context context) {
        JSONObject json = build(context);
        try {
            json.put("aid", DeviceInfoUtils.getAndroidId(context));
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return json.toString();
    }

    private static JSONObject build(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("goid", StatisticsManager.getGOID(context));
            json.put("pkg", context.getPackageName());
            json.put("vcode", DeviceInfoUtils.getVersionCode(context));
            json.put("vname", DeviceInfoUtils.getVersionName(context));
            json.put("channel", DeviceInfoUtils.getChannel(context));
            json.put("country", DeviceInfoUtils.getCountry(context));
            json.put("lang", DeviceUtils.getLanguage());
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return json;
    }
}
