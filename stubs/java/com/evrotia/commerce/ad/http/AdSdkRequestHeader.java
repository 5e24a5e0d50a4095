/* Stand-in for the maker's ad SDK (not the real SDK): request header pieces; the stand-in sends no request. */
package com.evrotia.commerce.ad.http;

public class AdSdkRequestHeader {

    /** Server-to-server parameters of a request; the program passes an empty one. */
    public static class S2SParams {
    }
}
