/*
 * Builds a protocol-27 record from device, app and caller fields and passes it to
 * StatisticsManager for upload. send() does all of this on a new thread, because the
 * advertising-ID lookup blocks and Play Services refuses it on the main thread. The record is a
 * fixed sequence of fields, each followed by "||", so the order of appends is the wire format.
 * sanitize() turns any "|" in the free-text content into "#" so the content cannot split into
 * extra fields. getAdvertisingId() catches every exception and returns null, which then appears as
 * "null" in the record.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.util.DeviceInfo;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.http.util.DeviceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * 27协议打点上传
 */
public class StatisticProtocol27Uploader extends StatisticBase {


    /**
     * 27协议打点发送
     *
     * @param context
     * @param code
     * @param version
     * @param statContent 打点内容
     */
    public static void send(final Context context, final String code, final String version, final String statContent) {
        // One new thread per call, with no pooling or ordering between concurrent sends.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each field is followed by "||", including the last, so the record ends in a
                // separator.
                final StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(27); // 传输协议
                stringBuffer.append("||");
                stringBuffer.append(0);
                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getChannel(context));
                stringBuffer.append("||");
                stringBuffer.append(StatisticsManager.getGOID(context)); // 设备ID
                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getAndroidId(context));
                stringBuffer.append("||");
                stringBuffer.append(DeviceInfo.getModel(context));
                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getCountry(context));
                stringBuffer.append("||");
                stringBuffer.append(context.getPackageName()); // 包名
                stringBuffer.append("||");
                stringBuffer.append(getCurrentTime()); // 当前时间（上传时）
                stringBuffer.append("||");
                // Only the caller's content is sanitized; code and version are appended unchanged.
                stringBuffer.append(sanitize(statContent)); // 打点内容
                stringBuffer.append("||");
                stringBuffer.append(code);
                stringBuffer.append("||");
                stringBuffer.append("");
                stringBuffer.append("||");
                stringBuffer.append(version);
                stringBuffer.append("||");
                stringBuffer.append(1);
                stringBuffer.append("||");
                stringBuffer.append("2");
                stringBuffer.append("||");
                // StringBuffer.append(String) writes the text "null" when the ID lookup fails.
                stringBuffer.append(getAdvertisingId(context.getApplicationContext()));
                stringBuffer.append("||");
                stringBuffer.append("4");
                stringBuffer.append("||");

                Logger.debug("27协议：" + stringBuffer);
                // Any exception thrown here ends this thread without reaching the caller.
                StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(stringBuffer));
            }
        };
        thread.start();
    }

    /**
     * 将上传内容中的|换成#，避免误当内容分隔符
     * @param statContent 打点内容
     * @return 替换后的内容
     */
    private static String sanitize(String statContent) {
        // Example: "a|b||c" becomes "a#b##c", and null or "" becomes "".
        if (!TextUtils.isEmpty(statContent)) {
            return statContent.replace("|", "#");
        } else {
            return "";
        }
    }


    /**
     * 获取Advertising_ID
     *
     * @param context
     * @return 获取失败时为null
     */
    private static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        // Any failure, including missing or outdated Play Services, is printed and leaves adInfo
        // null.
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

        String id = null;
        if (adInfo != null) {
            id = adInfo.getId();
        }

        return id;
    }

    /**
     * 获取当前时间的字符串
     *
     * @return
     */
    private static String getCurrentTime() {
        long timeStampMillis = System.currentTimeMillis();
        // A new formatter on each call uses the default locale and time zone, giving local time
        // such as "yyyy-MM-dd HH:mm:ss".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStampMillis);
    }
}
