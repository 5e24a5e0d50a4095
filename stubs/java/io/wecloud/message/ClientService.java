/* Stand-in for the WeCloud push SDK's ClientService (not the real SDK): the service the app extends to receive
 * pushes. Nothing is pushed; a caller hands a message in with startService(intent with the String extra "message"),
 * which is passed to a(Context, String) like a pushed message. The other callbacks are never called. */
package io.wecloud.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import io.wecloud.message.d.b;

public abstract class ClientService extends Service {
    static final String TAG = "WeCloudStandin";

    /** Registration result. */
    protected abstract void a(Context context, int code);

    protected abstract void a_5();

    protected abstract void b();

    /** Notification message. */
    protected abstract void a(b message);

    /** Notification message, in fields. */
    protected abstract void a(Context context, long msgId, String title, String detail, String url, int other,
            String extra, int type);

    /** Message: the JSON text a caller handed in. */
    protected abstract void a(Context context, String msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String msg = intent == null ? null : intent.getStringExtra("message");
        if (msg != null) {
            Log.i(TAG, "message handed in: " + msg);
            a(this, msg);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
