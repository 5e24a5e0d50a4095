/* Stand-in for Firebase messaging (not the real SDK): a plain unbound Service; nothing is pushed, a message
 * arrives only when a caller hands a RemoteMessage to onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
