/* Stand-in for the WeCloud push SDK (not the real SDK): init() only notes the start and the client id; no
 * connection is made, and a message arrives only when a caller hands one to the app's ClientService. */
package io.wecloud.message;

import android.content.Context;
import android.util.Log;

import io.wecloud.message.util.GoIdHelper;

public final class MessageSdk {
    private MessageSdk() {
    }

    public static void init(Context context) {
        Log.i(ClientService.TAG, "init, client id " + GoIdHelper.getGoId(context) + "; no push connection");
    }
}
