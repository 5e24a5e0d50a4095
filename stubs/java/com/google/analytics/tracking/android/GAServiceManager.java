/* Stand-in for the Google Analytics v2 SDK's GAServiceManager (not the real SDK): holds the hits the trackers
 * record, in memory and in the log; dispatch() sends nothing, it only logs and drops the pending hits. */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {
    static final String TAG = "GAStandin";
    private static final int MAX_PENDING = 500;
    private static GAServiceManager sInstance;

    private final List<String> mPending = new ArrayList<String>();

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    synchronized void record(String hit) {
        Log.d(TAG, "hit " + hit);
        if (mPending.size() >= MAX_PENDING) {
            mPending.remove(0);
        }
        mPending.add(hit);
    }

    public synchronized void dispatch() {
        Log.d(TAG, "dispatch: " + mPending.size() + " hits kept locally, nothing sent");
        mPending.clear();
    }
}
