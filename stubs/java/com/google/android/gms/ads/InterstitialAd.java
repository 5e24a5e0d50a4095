/* Stand-in for the Google Mobile Ads SDK (not the real SDK): a full-screen ad that fetches nothing; loadAd makes
 * it loaded at once and show uses it up (one show per load). */
package com.google.android.gms.ads;

import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private boolean mLoaded;

    public void loadAd(AdRequest request) {
        mLoaded = true;
        Log.d(TAG, "stand-in ad loaded");
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            Log.d(TAG, "show ignored: no ad loaded");
            return;
        }
        mLoaded = false;
        Log.d(TAG, "stand-in ad shown and closed");
    }
}
