/*
 * Receives Firebase token refreshes and passes each non-null token to the subclass's handleToken.
 * A non-empty token is then saved when CrashReporter.tokenStoreEnable is set and reported as a
 * protocol-28 statistic with the app id.
 */
package com.tortetix.firebasesdk.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.firebasesdk.util.TokenStore;
import com.tortetix.firebasesdk.util.Logger;
import com.tortetix.firebasesdk.statistic.StatisticProtocol28Uploader;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public abstract class FirebaseSdkInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The token is read after super.onTokenRefresh(). A null token skips handleToken, and
        // storeToken then does nothing because TextUtils.isEmpty(null) is true.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            handleToken(token);
        }
        Logger.info("Refreshed token: " + token);
        storeToken(this, token);
    }

    public abstract void handleToken(String token);

    private void storeToken(Context context, String token) {

        if (!TextUtils.isEmpty(token))
        {
            if (CrashReporter.tokenStoreEnable)
                TokenStore.saveToken(context, token);
            StatisticProtocol28Uploader.send(this,CrashReporter.getAppId(),"");
        }

    }
}
