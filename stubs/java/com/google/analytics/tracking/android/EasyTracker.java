/* Stand-in for the Google Analytics v2 SDK's EasyTracker (not the real SDK): one local tracker; activity start and
 * stop are recorded as hits, nothing is sent. */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker sInstance = new EasyTracker();
    private static final Tracker sTracker = new Tracker("EasyTracker");

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return sInstance;
    }

    public static Tracker getTracker() {
        return sTracker;
    }

    public void activityStart(Activity activity) {
        sTracker.record("activity start " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        sTracker.record("activity stop " + activity.getClass().getName());
    }
}
