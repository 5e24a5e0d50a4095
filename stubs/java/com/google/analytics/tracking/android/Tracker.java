/* Stand-in for the Google Analytics v2 SDK's Tracker (not the real SDK): records events and transactions locally
 * (GAServiceManager's in-memory list and the log) and sends nothing. */
package com.google.analytics.tracking.android;

public class Tracker {
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void trackEvent(String category, String action, String label, long value) {
        record("event category=" + category + " action=" + action + " label=" + label + " value=" + value);
    }

    public void trackTransaction(Transaction transaction) {
        record("transaction " + transaction);
    }

    void record(String hit) {
        GAServiceManager.getInstance().record("[" + mTrackingId + "] " + hit);
    }
}
