/* Stand-in for the Google Mobile Ads SDK (not the real SDK): an ad request; it carries nothing, since no real
 * ads are fetched. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
