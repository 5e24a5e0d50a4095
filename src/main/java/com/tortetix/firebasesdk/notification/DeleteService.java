/*
 * Runs when a notification is dismissed. It reports a "firebase_clear" statistic for the message
 * id and title that NotificationAgent put under this class's own extra keys.
 */
package com.tortetix.firebasesdk.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.statistic.StatisticProtocol27Uploader;

public class DeleteService extends IntentService {
    /**
     * These keys differ from ClickService's, so each service reads only the extras written with
     * its own constants.
     */
    public static final String MESSAGE_ID  = "message_id";
    public static final String MESSAGE_Title = "message_tile";
    public DeleteService() {
        super("DeleteService");
    }
    String messageId = "";
    String messageTile = "";
    @Override
    protected void onHandleIntent(Intent clickIntent) {
        if (clickIntent != null){
            messageId = clickIntent.getStringExtra(MESSAGE_ID);
            messageTile = clickIntent.getStringExtra(MESSAGE_Title);
            if (!TextUtils.isEmpty(messageId)){
                /**
                 * 消息清除统计
                 */
                StatisticProtocol27Uploader.send(DeleteService.this,messageId,"firebase_clear", messageTile);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
