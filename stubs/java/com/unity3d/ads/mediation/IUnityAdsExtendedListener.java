/* Stand-in for the Unity Ads SDK's IUnityAdsExtendedListener (not the real SDK): the listener plus a click
 * callback; the stand-in's videos are never clicked. */
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);
}
