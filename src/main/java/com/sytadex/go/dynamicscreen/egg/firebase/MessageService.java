/*
 * Turns incoming push messages of type 1 into a tappable system notification plus a gift entry
 * stored locally. The message body is parsed as JSON: its type picks the branch, and its code,
 * message and giftType fields are copied into a gift record appended through GiftCache. Tapping
 * the notification goes through MessageClickService, which opens the gift list and records the
 * click. Dismissing it goes through MessageDeleteService. Each shown notification is reported
 * through CrashReporter.recordShow under the message id.
 */
package com.sytadex.go.dynamicscreen.egg.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftReceiveListActivity;
import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.message.MessageBean;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.firebase.FirebaseSdkMessagingService;

import java.util.Map;

import org.json.JSONObject;

public class MessageService extends FirebaseSdkMessagingService {

    @Override
    public void handleMessageBean(MessageBean bean) {
        if (bean == null) {
            return;
        }
        JSONObject body = null;
        // Stays 0 when the body is missing or is not JSON, so such messages produce no
        // notification. Action can only become 1 after the body has parsed, so body is non-null
        // inside the branch.
        int action = 0;
        try {
            body = new JSONObject(bean.getBody());
            action = body.optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (action == 1) {
            Intent launchIntent = new Intent(this, FBGiftReceiveListActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent hideNotificationIntent = new Intent(this, MessageClickService.class);
            hideNotificationIntent.putExtra("messageId", bean.getId());
            hideNotificationIntent.putExtra("clickIntent", launchIntent);

            // The request code is the current time truncated to int. The click and delete intents
            // target different service classes, so they stay separate PendingIntents even with
            // equal codes. FLAG_UPDATE_CURRENT replaces the extras of a matching earlier one.
            PendingIntent pendingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), hideNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent deleteIntent = new Intent(this, MessageDeleteService.class);
            deleteIntent.putExtra("messageid", bean.getId());
            PendingIntent deletependingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setTicker(bean.getTitle())
                    .setContentTitle(bean.getTitle())
                    .setSmallIcon(R.drawable.icon)
                    .setContentText(bean.getContent())
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(deletependingIntent);

            // A numeric message id becomes the notification id, so a repeated id replaces its
            // earlier notification. Any non-numeric id falls back to 12345, so all such messages
            // overwrite one another.
            int notificationId;
            try {
                notificationId = Integer.parseInt(bean.getId());
            } catch (NumberFormatException e) {
                Logger.error(String.valueOf(e));
                CrashReporter.report(e);
                notificationId = 12345;
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, builder.build());
            CrashReporter.recordShow(this, bean.getId());


            JSONObject giftObject = null;
            try {

                String code = body.optString("code");
                String message = body.optString("message");
                String giftType = body.optString("giftType");
                // Codes 1, 2 and 3 map to the named gift types. Any other value, including the
                // empty string optString returns for a missing field, is stored unchanged.
                if(giftType.equals("1")) {
                    giftType = "TYPE_NOTIFICATION_GOLD";
                }else if(giftType.equals("2")) {
                    giftType = "TYPE_NOTIFICATION_PROPERTY";
                }else if(giftType.equals("3")) {
                    giftType = "TYPE_NOTIFICATION_SPECIES";
                }

                // The record carries the message id, is not marked new, and has an empty creation
                // time and a sender with blank id and name.
                giftObject = new JSONObject();
                giftObject.put("mRequestId", bean.getId());
                giftObject.put("mIsNew", false);
                giftObject.put("mCode", code);
                giftObject.put("mMessage", message);
                giftObject.put("mType", giftType);
                giftObject.put("mCreatedTime", "");
                JSONObject sender = new JSONObject();
                sender.put("mId", "");
                sender.put("mName", "");
                giftObject.put("mSender", sender);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(String.valueOf(e));
            }
            // The record is appended as a JSON string, and the cache's new-gift flag is set only
            // after the append.
            GiftCache.appendGift(getApplicationContext(), giftObject.toString());
            GiftCache.setNewFlag(getApplicationContext());
        }
    }

    @Override
    public void handleDataPayload(Map<String, String> data) {

    }

}
