/* Stand-in for the Unity Ads SDK (not the real SDK): initialize() reports each placement of the setting
 * "standin.unityads.placements" (default "video,rewardedVideo") ready; show() plays nothing and reports start and a
 * COMPLETED finish to the listener set, right away, so the program's own reward code runs. Nothing goes to a
 * network. */
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public final class UnityAds {
    private static final String TAG = "UnityAdsStandin";

    public enum FinishState {
        COMPLETED
    }

    /** Errors the SDK could report; the stand-in reports none. */
    public enum UnityAdsError {
    }

    private static IUnityAdsListener sListener;
    private static boolean sInitialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialize(activity, gameId, listener, false);
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        if (listener != null) {
            sListener = listener;
        }
        sInitialized = true;
        Log.i(TAG, "initialize game " + gameId + (testMode ? " (test mode)" : ""));
        for (String placement : placements()) {
            IUnityAdsListener l = sListener;
            if (l != null) {
                l.onUnityAdsReady(placement);
            }
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** Whether a video can be shown: once initialized, with at least one placement. */
    public static boolean isReady() {
        return sInitialized && placements().length > 0;
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    /** Shows the first placement. */
    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, String placementId) {
        String[] placements = placements();
        if (!sInitialized || placements.length == 0) {
            Log.w(TAG, "show " + placementId + ": not ready");
            return;
        }
        String placement = placementId == null ? placements[0] : placementId;
        boolean known = false;
        for (String p : placements) {
            known |= p.equals(placement);
        }
        if (!known) {
            Log.w(TAG, "show " + placement + ": no such placement");
            return;
        }
        Log.i(TAG, "show " + placement + ": start, completed");
        IUnityAdsListener listener = sListener;
        if (listener != null) {
            listener.onUnityAdsStart(placement);
            listener.onUnityAdsFinish(placement, FinishState.COMPLETED);
        }
    }

    private static String[] placements() {
        String value = System.getProperty("standin.unityads.placements", "video,rewardedVideo").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }
}
