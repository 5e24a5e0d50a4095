/* Stand-in for the Unity Ads SDK's IUnityAdsListener (not the real SDK): the program's callbacks for a placement
 * becoming ready, a video starting, finishing (with its FinishState) and errors. */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
