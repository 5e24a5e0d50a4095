/*
 * Builds a protocol-28 record of app, device and SDK fields plus two caller-supplied values, and
 * uploads it through StatisticsManager on a new thread. A null context returns at once without a
 * thread. CrashReporter.uploadEnabled is read inside the thread when it runs, so turning it off
 * before then cancels the send. Fields are each followed by "||" in a fixed order, and upload
 * exceptions are logged rather than thrown.
 */
package com.tortetix.firebasesdk.statistic;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.DeviceInfo;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.util.SdkInfo;
import com.tortetix.http.util.DeviceUtils;

import java.text.SimpleDateFormat;

/** 定时上传打点 */
public class StatisticProtocol28Uploader extends StatisticBase {

    /**
     * 发送28协议
     *
     * @param context
     */
    public static void send(final Context context, final String data1, final String data2) {

        // Checked before the thread starts, because every field lookup in run() needs the context.
        if (context == null) {
            return;
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 开关关闭时不上传
                if (!CrashReporter.uploadEnabled) {
                    return;
                }
                // Field order is the record layout; inserting or moving an append shifts every
                // later field.
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(28); // 传输协议
                stringBuffer.append("||");
                stringBuffer.append(context.getPackageName()); // 包名
                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getChannel(context));
                stringBuffer.append("||");
                stringBuffer.append(getCurrentTime()); // 当前时间（上传时）
                stringBuffer.append("||");
                stringBuffer.append("");

                stringBuffer.append("||");
                stringBuffer.append("");

                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getLanguage());

                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getAndroidId(context));
                stringBuffer.append("||");
                stringBuffer.append(DeviceInfo.getModel(context));

                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getResolution(context));

                stringBuffer.append("||");
                stringBuffer.append(DeviceUtils.getCountry(context));
                stringBuffer.append("||");
                stringBuffer.append("");
                stringBuffer.append("||");
                stringBuffer.append(StatisticsManager.getGOID(context)); // 设备ID
                stringBuffer.append("||");
                stringBuffer.append(SdkInfo.getPlatform());
                stringBuffer.append("||");
                // data1 and data2 are appended as given; a "|" inside them would break the field
                // split, and null becomes "null".
                stringBuffer.append(data1);
                stringBuffer.append("||");
                stringBuffer.append(SdkInfo.getAppInfo(context));
                stringBuffer.append("||");
                stringBuffer.append(data2);
                stringBuffer.append("||");
                // A fixed version string is written into every record.
                stringBuffer.append("1.4.9");
                stringBuffer.append("||");

                Logger.debug("28协议：" + stringBuffer);
                try {
                    // Exceptions are only logged, so a failed upload is dropped without a retry.
                    StatisticsManager.getInstance(context).upLoadStaticData(String.valueOf(stringBuffer));
                } catch (final Exception e) {
					Logger.error(e.getClass() + ":" + e.getMessage());
                }
            }
        };
        thread.start();

    }


    /**
     * 获取当前时间的字符串
     *
     * @return
     */
    private static String getCurrentTime() {
        long timeStampMillis = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeStampMillis);
    }

}
