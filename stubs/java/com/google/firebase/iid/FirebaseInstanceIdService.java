/* Stand-in for Firebase's token service (not the real SDK): a plain unbound Service; the program overrides
 * onTokenRefresh, which runs only when a caller invokes it. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
