/*
 * Loads ads through the commerce ad SDK and wires in a Unity Ads listener that records which
 * placements are ready and reports show and click statistics. loadAds first registers the listener
 * and initializes Unity Ads if needed. It then builds the SDK parameters around an outer loader
 * and passes them to AdSdkApi.loadAdBean. The two static ready-zone fields are the state other
 * code can read, and only the listener's ready callback writes them.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.app.Activity;

import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.OuterAdLoader;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.orhanobut.logger.Logger;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class AdLoader {

    /**
     * Holds the last placement id reported ready from the video group (video, defaultZone,
     * defaultVideoAndPictureZone); it stays null until such a callback arrives.
     */
    public static String readyVideoZone;
    /**
     * Same as readyVideoZone, for the rewarded group: rewardedVideo, rewardedVideoZone and
     * incentivizedZone.
     */
    public static String readyRewardZone;
    
    /**
     * Called once for each Unity ad that finishes, whatever its finish state.
     */
    public interface AdCallback{
    	void onFinished();
    }

    /**
     * The listener is replaced on every call, so the most recent loadAds listener gets the events.
     * initialize runs only while the SDK is not yet initialized, so a later call swaps the
     * listener without initializing again.
     */
    private static void initUnityAds(final Activity activity, IUnityAdsListener listener) {
        UnityAds.setListener(listener);
        if (!UnityAds.isInitialized()) {
            Logger.d("unity初始化");
            UnityAds.initialize(activity,"YOUR_UNITY_GAME_ID",listener,false);
        }
    }
    

    
    public static void loadAds(final Activity activity, final  AdCallback callback ) {

        // loadAd does nothing, so this loader only supplies the timeout and the ad source info
        // used by the statistics calls below.
        final OuterAdLoader adLoader = new OuterAdLoader() {

            @Override
            public void loadAd(OuterSdkAdSourceListener l) {
            }

            @Override
            public long getTimeOut() {
                return 5000;
            }

        };
        IUnityAdsListener unityAdsListener =new IUnityAdsExtendedListener(){

			@Override
			public void onUnityAdsReady(String s) {
			    Logger.d("onUnityAdsReady ------- "+s);
			    // Placement ids outside both groups are logged but not stored.
			    switch(s){
			    case "video":
			    case "defaultZone":
			    case "defaultVideoAndPictureZone":
			        readyVideoZone = s;
			        break;
			    case "rewardedVideo":
			    case "rewardedVideoZone":
			    case "incentivizedZone":
			        readyRewardZone = s;
			        break;
			    }
			}

			@Override
			public void onUnityAdsStart(String s) {
			    // Reports an impression to the commerce SDK, using the outer loader's source info
			    // so the Unity show is counted against that ad source.
			    if (adLoader != null) {
	                BaseModuleDataItemBean sourceInfo = adLoader.getAdSourceInfo();
	                SdkAdSourceAdWrapper wrapper =
	                        new SdkAdSourceAdWrapper("YOUR_UNITY_GAME_ID", null);
	                AdSdkApi.sdkAdShowStatistic(activity.getApplicationContext(), sourceInfo, wrapper, "");
	            }
			    
			}

			@Override
			public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
				// callback must be non-null. It is called for completed, skipped and error
				// finishes alike; the state is only logged.
				callback.onFinished();
				Logger.d("onUnityAdsFinish:s:"+s);
				Logger.d("onUnityAdsFinish:finishState:"+finishState);
				
			}

			@Override
			public void onUnityAdsError(UnityAds.UnityAdsError unity, String s) {
                Logger.d("s = "+s+" , unityAdsError = "+unity.toString());
				
			}

			@Override
			public void onUnityAdsClick(String s) {
                // Click counterpart of the impression report in onUnityAdsStart, built from the
                // same source info and wrapper.
                if (adLoader != null) {
                    BaseModuleDataItemBean sourceInfo = adLoader.getAdSourceInfo();
                    SdkAdSourceAdWrapper wrapper =new SdkAdSourceAdWrapper("YOUR_UNITY_GAME_ID", null);
                    AdSdkApi.sdkAdClickStatistic(activity.getApplicationContext(), sourceInfo, wrapper, "");
                }
				
			}
		};
        // Runs before the load request, so the Unity listener is registered first.
        initUnityAds(activity,unityAdsListener);
        // The data listener given here ignores every load result; the outer loader is attached
        // through outerAdLoader before build.
        AdSdkParamsBuilder builder = new AdSdkParamsBuilder.Builder(activity.getApplicationContext(),
                3446, "", new AdSdkManager.ILoadAdvertDataListener() {

                    @Override
                    public void onAdInfoFinish(boolean flag, AdModuleInfoBean infoBean) {

                    }

                    @Override
                    public void onAdImageFinish(AdModuleInfoBean infoBean) {

                    }

                    @Override
                    public void onAdFail(int statusCode) {

                    }

                    @Override
                    public void onAdShowed(Object ad) {

                    }

                    @Override
                    public void onAdClicked(Object ad) {

                    }

                    @Override
                    public void onAdClosed(Object ad) {

                    }

                }).outerAdLoader(adLoader).build();

        AdSdkApi.loadAdBean(builder);

    }

}
