/*
 * Handles a tap on a pushed notification. It opens the activity intent carried in the clickIntent
 * extra and, if that start throws, opens the app's launch activity instead. It then reports the
 * click using the messageId extra.
 */
package com.sytadex.go.dynamicscreen.egg.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.Logger;

public class MessageClickService extends IntentService {
    String lastMessageId = "";


    public MessageClickService() {
        super("ClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent clickIntent = (Intent) intent.getParcelableExtra("clickIntent");
            try {
                startActivity(clickIntent);
            } catch (RuntimeException e) {
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            }

            // The field keeps the id of the most recently handled intent, and only a non-empty id
            // is reported.
            this.lastMessageId = intent.getStringExtra("messageId");
            if (!TextUtils.isEmpty(this.lastMessageId)) {
                CrashReporter.recordClick(this, lastMessageId);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("ClickService服务停止");
    }

}
