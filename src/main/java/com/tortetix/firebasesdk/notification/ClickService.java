/*
 * Runs when a notification is tapped. It fires the activity PendingIntent that NotificationAgent
 * stored under CLICK_INTENT, falling back to the app's launch activity if that fails. It then
 * reports a "firebase_click" statistic with the message id and title carried in the same intent.
 */
package com.tortetix.firebasesdk.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.statistic.StatisticProtocol27Uploader;

public class ClickService extends IntentService {
    public static final String CLICK_INTENT = "clickIntent";
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TITLE = "messageTitle";
    public ClickService(){
        super("ClickService");
    }
    String messageId = "";
    String messageTile = "";
    @Override
    protected void onHandleIntent(Intent clickIntent) {
        if (clickIntent != null){
            PendingIntent intent = clickIntent.getParcelableExtra(CLICK_INTENT);
            try {
                // Any exception here, including the NullPointerException from a missing extra,
                // leads to the launch-intent fallback.
                intent.send();
            } catch (Exception e){
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            }

            messageId = clickIntent.getStringExtra(MESSAGE_ID);
            messageTile = clickIntent.getStringExtra(MESSAGE_TITLE);
            // No statistic is sent without a message id.
            if (!TextUtils.isEmpty(messageId)){
                StatisticProtocol27Uploader.send(ClickService.this,messageId,"firebase_click", messageTile);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
