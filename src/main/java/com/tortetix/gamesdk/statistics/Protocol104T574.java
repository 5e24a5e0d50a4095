package com.tortetix.gamesdk.statistics;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.common.util.DeviceInfoUtils;

/**
 * The game SDK's state statistics (protocol 104, function 574): one record per step of login, pay, patch code,
 * share and server call, with its status ("1" success, "0" failure, or an interface id for interface_time), an
 * error code and a detail (an error message, a duration in ms).
 */
public class Protocol104T574 extends BaseStatistics {

    public enum Type {
        gp_pay_state, gp_pay_preorder, gp_pay_check, gp_pay_delivery, gp_pay_patcher, interface_time, dns_exce,
        au_opt, get_openid, third_login_opt, third_login_state, facebook_share
    }

    public static void upload(Context context, Type type, String status) {
        upload(context, type, status, 0, "");
    }

    public static void upload(Context context, Type type, String status, String detail) {
        upload(context, type, status, 0, detail);
    }

    public static void upload(Context context, Type type, String status, int code, String detail) {
        // Callers pass GameSdk.appContext, which is null until GameSdk.init.
        if (context == null) {
            return;
        }
        StringBuilder record = new StringBuilder();
        record.append(104).append("||");
        record.append(StatisticsManager.getGOID(context)).append("||");
        record.append(formatTime()).append("||");
        record.append(FUNCTION_ID).append("||");
        record.append(type.name()).append("||");
        record.append(escape(status)).append("||");
        record.append(code).append("||");
        record.append(escape(detail)).append("||");
        record.append(DeviceInfoUtils.getCountry(context)).append("||");
        record.append(channel).append("||");
        record.append(versionName).append("||");
        send(context, record);
    }
}
