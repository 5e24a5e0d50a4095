/* Stand-in for the Facebook SDK (not the real SDK): present only so the game SDK's Class.forName check finds the
 * Facebook SDK on the classpath; there is nothing to initialize in the stand-in. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }
}
