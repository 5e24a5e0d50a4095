/* Stand-in for the OkHttp type (obfuscated name "t") that the A/B test centre's failure callbacks name as the call;
 * the stand-in centre makes no call, so none is ever created. */
package com.squareup.okhttp;

public class t {
}
