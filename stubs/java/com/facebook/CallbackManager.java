/* Stand-in for the Facebook SDK (not the real SDK): the stand-in login and share dialog answer their registered
 * callbacks directly on the main looper, so no activity result ever has to be routed through here. */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /** Nothing is waiting for an activity result in the stand-in, so no result is consumed. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
