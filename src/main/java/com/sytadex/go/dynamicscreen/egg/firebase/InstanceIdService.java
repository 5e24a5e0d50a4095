/*
 * Receives refreshed push tokens and writes only a fixed debug log line; the token value itself is
 * not used.
 */
package com.sytadex.go.dynamicscreen.egg.firebase;

import android.util.Log;

import com.tortetix.firebasesdk.firebase.FirebaseSdkInstanceIdService;

public class InstanceIdService extends FirebaseSdkInstanceIdService {

    @Override
    public void handleToken(String token) {
        Log.d("Pululu", "刷新的token");
    }
}
