/* Stand-in for the Facebook SDK (not the real SDK): holds the result type the stand-in share dialog reports. */
package com.facebook.share;

public interface Sharer {

    class Result {
        public Result() {
        }
    }
}
