/*
 * Runs when a pushed notification is dismissed and reports the deletion for the id in its
 * messageid extra, skipping null or empty ids.
 */
package com.sytadex.go.dynamicscreen.egg.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.Logger;

public class MessageDeleteService extends IntentService {
    public MessageDeleteService() {
        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The key is the lower-case messageid, unlike the click service's messageId, and
            // matches what MessageService puts on the delete intent.
            String messageid = intent.getStringExtra("messageid");
            if (!TextUtils.isEmpty(messageid)) {
                CrashReporter.recordDelete(this, messageid);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("DeleteService " + "服务停止");
    }
}
