/* Stand-in for the Facebook Audience Network SDK (not the real SDK): an interstitial with no ad in it; show() only
 * writes to the log. */
package com.facebook.ads;

import android.util.Log;

public class InterstitialAd {
    public void show() {
        Log.i("InterstitialAd", "stand-in: interstitial shown (no real ad)");
    }
}
