/*
 * Builds and posts a notification from a MessageBean. setDefaultBuilderInfo fills a
 * DefaultNotificationBuilder, picks an icon source, and builds the tap target from the click
 * action. It wraps that target so taps go through ClickService and dismissals through
 * DeleteService; notifyNotification then posts the notification and reports whether it could be
 * shown. When a remote image is downloaded, posting is left to the download callback, which sets
 * the icon style first. The static id is shared state: each call replaces it, and every post uses
 * whatever value it holds at that moment.
 */
package com.tortetix.firebasesdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.tortetix.firebasesdk.download.ImageDownloader;
import com.tortetix.firebasesdk.download.callback.DownloadCallback;
import com.tortetix.firebasesdk.message.MessageBean;
import com.tortetix.firebasesdk.util.DeviceInfo;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.util.NetworkCheck;
import com.tortetix.firebasesdk.util.NetworkUtil;
import com.tortetix.firebasesdk.statistic.StatisticProtocol27Uploader;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationAgent {

    /**
     * Notification id passed to NotificationManager.notify; a later post with the same id replaces
     * the notification already shown.
     */
    public static int id = 1234;

    public static void setDefaultBuilderInfo(final Context context, final MessageBean messageBean) {
        try {
            // A numeric message id becomes the id. Any other id reuses the previous value plus
            // one, for example 1234 becomes 1235 on the first non-numeric id.
            id = Integer.parseInt(messageBean.getMessageId());
        } catch (NumberFormatException e) {
            id++;
        }

        final DefaultNotificationBuilder mBuilder = new DefaultNotificationBuilder(context);
        mBuilder.setTicker(messageBean.getTitle());
        mBuilder.setContentTitle(messageBean.getTitle());
        mBuilder.setContentText(messageBean.getBody());
        mBuilder.setLedEnbale(messageBean.isLedEnabled());
        mBuilder.setSoundEnable(messageBean.isSoundEnabled());
        mBuilder.setVibrationEnable(messageBean.isVibrationEnabled());
        String iconType = messageBean.getIconType();
        // Set only when a download is started, so the final post below is skipped and the callback
        // posts instead.
        boolean downloading = false;
        // "1" uses the default icon, "2" uses an image from the message
        if (iconType.equals("1")) {
            mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
            mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
        } else if (iconType.equals("2") && messageBean.getImageUrl() != null) {
            // Only http or https URLs are downloaded, and only when both network checks pass;
            // otherwise the default icon is used and the notification is posted at once.
            if (messageBean.getImageUrl().contains("http://") || messageBean.getImageUrl().contains("https://")) {
                if (NetworkCheck.isNetworkAvailable() && NetworkUtil.isConnected(context)) // 判断网络连接
                {
                    downloading = true;
                    ImageDownloader.download(messageBean.getImageUrl(), new DownloadCallback() {
                        @Override
                        public void downLoadFinish(int size) {
                            // Each of the three callbacks sets an icon style and then posts; only
                            // the success path uses the downloaded file.
                            mBuilder.setIconStyle(DefaultNotificationBuilder.NETWORK_ICON);
                            mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
                            notifyNotification(mBuilder, context, messageBean);
                            Logger.error("downLoadFinish");
                        }

                        @Override
                        public void downLoadError(int size) {
                            mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
                            mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
                            notifyNotification(mBuilder, context, messageBean);
                            Logger.error("downLoadError,type");
                        }

                        @Override
                        public void downLoadError(Exception e) {
                            mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
                            mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
                            notifyNotification(mBuilder, context, messageBean);
                            Logger.error("downLoadError,excepiton");
                        }
                    });
                } else {
                    mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
                    mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
                }
            } else {
                mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
                mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
            }
        } else if (iconType.equals("2")) {
            mBuilder.setIconStyle(DefaultNotificationBuilder.DEFAULT_ICON);
            mBuilder.setSmallIcon(DeviceInfo.getSmallIconRes(context));
        }

        Intent intent;
        // Both action types fall back to the app's launch intent when the target is empty, and any
        // other action type always uses it.
        switch (messageBean.getClickAction().getActionType()) {
            case 1:
                /**打开指定页面类**/
                if (TextUtils.isEmpty(messageBean.getClickAction().getTarget())) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());


                } else {
                    intent = new Intent();
                    // Extras are a JSON array of objects with "key" and "value", each put as a
                    // string; for example [{"key":"tab","value":"2"}] adds tab="2". A parse error
                    // keeps the entries added so far.
                    if (!TextUtils.isEmpty(messageBean.getClickAction().getExtras())) {
                        Bundle mBundle = new Bundle();
                        try {
                            JSONArray jsonArray = new JSONArray(messageBean.getClickAction().getExtras());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                mBundle.putString(jsonObject.optString("key"), jsonObject.optString("value"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        intent.putExtras(mBundle);
                    }
                    // The target is treated as the class name of an activity inside this app's
                    // package.
                    if (!TextUtils.isEmpty(messageBean.getClickAction().getTarget()))
                        intent.setClassName(context.getPackageName(), messageBean.getClickAction().getTarget());
                }
                break;

            case 2:
                /**
                 * 打开指定网址
                 */
                if (TextUtils.isEmpty(messageBean.getClickAction().getTarget())) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                } else {
                    if (messageBean.getClickAction().getTarget().startsWith("https://play.google.com/store/apps/details?")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(messageBean.getClickAction().getTarget().
                                replace("https://play.google.com/store/apps/details", "market://details")));
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse(messageBean.getClickAction().getTarget()));
                        }
                    } else {
                        if (messageBean.getClickAction().getTarget().contains("https://") || messageBean.getClickAction().getTarget().contains("http://")) {

                        } else {
                            messageBean.getClickAction().setTarget("https://" + messageBean.getClickAction().getTarget());
                        }
                        Uri mUrl = Uri.parse(messageBean.getClickAction().getTarget());
                        intent = new Intent(Intent.ACTION_VIEW, mUrl);

                    }
                }
                break;
            default:
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // Needed because the activity is started from a PendingIntent outside any activity's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent clickService = new Intent(context, ClickService.class);
        clickService.putExtra(ClickService.MESSAGE_ID, messageBean.getMessageId());
        clickService.putExtra(ClickService.MESSAGE_TITLE, messageBean.getTitle());
        // Request codes come from the current time, so separate notifications get separate
        // PendingIntents instead of one shared PendingIntent updated by FLAG_UPDATE_CURRENT.
        PendingIntent clickActivity = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        clickService.putExtra(ClickService.CLICK_INTENT, clickActivity);
        // Taps go to ClickService, which fires the wrapped activity intent and reports the click.
        PendingIntent contentIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), clickService, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(contentIntent);

        Intent deleteService = new Intent(context, DeleteService.class);
        deleteService.putExtra(DeleteService.MESSAGE_ID, messageBean.getMessageId());
        deleteService.putExtra(DeleteService.MESSAGE_Title, messageBean.getTitle());
        // Dismissals go to DeleteService, which reports the clear statistic.
        PendingIntent deleteIntent = PendingIntent.getService(context, (int) System.currentTimeMillis(), deleteService, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setDeleteIntent(deleteIntent);
        // notifications whose image is being downloaded are shown once the download is handled
        if (!downloading)
            notifyNotification(mBuilder, context, messageBean);


    }

    /**
     * Posts under the current static id. It reports "firebase_show" when the app's notifications
     * are enabled and "firebase_disable" otherwise; the notification is posted either way.
     */
    private static void notifyNotification(DefaultNotificationBuilder mBuilder, Context context, MessageBean messageBean) {
        Notification notification = mBuilder.buildNotification(context);
        NotificationManager mManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(id, notification);
        if (NotificationManagerCompat.from(context).areNotificationsEnabled())
            StatisticProtocol27Uploader.send(context, messageBean.getMessageId(), "firebase_show", messageBean.getTitle());
        else
            StatisticProtocol27Uploader.send(context, messageBean.getMessageId(), "firebase_disable", messageBean.getTitle());
    }
}
