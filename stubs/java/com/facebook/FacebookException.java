/* Stand-in for the Facebook SDK (not the real SDK): the error the stand-in reports to login, share and dialog
 * callbacks. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
