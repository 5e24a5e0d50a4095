/* Stand-in for the Facebook SDK (not the real SDK): reported when a stand-in dialog is dismissed before it completes. */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
