/*
 * Requests a server-configured ad for a module and returns the result through AdLoadListener, and
 * separately drives Unity Ads video playback. loadAd sends a request whose listener keeps the
 * control info and ad record from a successful load, so a later click can be reported with them.
 * load initializes Unity Ads, showVideoAd plays a video only when one is ready, and release
 * detaches the listener that showVideoAd set.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.app.Activity;
import android.content.Context;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.AdSdkRequestHeader;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class UnityAdsLoader {


    /**
     * Requests one ad for the module. A moduleId of zero or less calls onAdFailed() at once and
     * sends no request.
     */
    public static void loadAd(final Context context, int moduleId, final AdLoadListener callback) {
        AdSet.Builder UnityAdsAdSet = new AdSet.Builder();
        UnityAdsAdSet.add(new AdSet.AdType(8, 2));
        AdSdkRequestHeader.S2SParams params2 = new AdSdkRequestHeader.S2SParams();
        if (moduleId > 0) {
            AdSdkParamsBuilder.Builder request = new AdSdkParamsBuilder.Builder(context.getApplicationContext(), moduleId, null, new AdSdkManager.ILoadAdvertDataListener() {
                // Set in onAdInfoFinish, so onAdClicked can pass the same control info and record
                // to the click statistic.
                BaseModuleDataItemBean moduleDataItemBean;
                SdkAdSourceAdWrapper record;

                @Override
                public void onAdInfoFinish(boolean isUseCache, AdModuleInfoBean moduleInfoBean) {
                    LogUtils.d("hzw", "onAdInfoFinish: " + moduleInfoBean.toString());
                    LogUtils.d("hzw", "mType : " + moduleInfoBean.getAdType());

                    // Only ad type 2 reaches onAdLoaded, with just the first ad in the list. Any
                    // other type goes through onAdFail with -10010, so the caller still gets
                    // onAdFailed().
                    if (moduleInfoBean.getAdType() == 2) {
                        List<SdkAdSourceAdWrapper> adViewList = moduleInfoBean.getSdkAdSourceAdInfoBean().getAdViewList();
                        moduleDataItemBean = moduleInfoBean.getSdkAdControlInfo();
                        record = adViewList.get(0);
                        Object adObject = record.getAdObject();
                        callback.onAdLoaded(adObject, moduleDataItemBean, record);
                    } else {
                        onAdFail(-10010);
                    }
                }

                @Override
                public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
                }

                @Override
                public void onAdFail(int errorCode) {
                    LogUtils.e("hzw", "onAdFail:" + errorCode);
                    // SDK failures and the wrong-type case above both reach the caller as a bare
                    // onAdFailed(), with no error code.
                    callback.onAdFailed();
                }

                @Override
                public void onAdShowed(Object originalAdObj) {

                }

                @Override
                public void onAdClicked(Object originalAdObj) {
                    LogUtils.e("hzw", "onAdClick");
                    AdSdkApi.sdkAdClickStatistic(context, moduleDataItemBean, record, null);
                }

                @Override
                public void onAdClosed(Object originalAdObj) {

                }
            }).buyuserchannel("").cdays(1).s2SParams(params2).supportAdTypeArray(UnityAdsAdSet.build());
            LogUtils.i("hzw", "加载广告。。。");
            // Returns nothing useful to the caller; the outcome arrives only through the listener
            // above.
            AdSdkApi.loadAdBean(request.build());
        } else {
            callback.onAdFailed();
            return;
        }
    }

    public static void load(Activity context) {
        // Passes the award description from AwardManager as the second argument of
        // UnityAds.initialize; this has to happen before showVideoAd can find a ready ad.
        String rewardDescription = AwardManager.getInstance(context.getApplicationContext()).getAwardDescription();
        UnityAds.initialize(context, rewardDescription, null);
    }

    public static boolean showVideoAd(final Activity context, IUnityAdsListener listener) {
        boolean isReady = false;
        // When no ad is ready, nothing is shown and the current listener is left as it was; the
        // caller gets false.
        if (UnityAds.isReady()) {
            UnityAds.setListener(listener);
            UnityAds.show(context);
            isReady = true;
        }
        return isReady;
    }


    /**
     * Result of loadAd: onAdLoaded passes the first ad's raw object with the module's control info
     * and its wrapper, and onAdFailed carries no reason.
     */
    public interface AdLoadListener {
        void onAdLoaded(Object originalAdObj, BaseModuleDataItemBean moduleDataItemBean, SdkAdSourceAdWrapper record);

        void onAdFailed();
    }

    /**
     * Detaches the listener set by showVideoAd().
     */
    public static void release() {
        UnityAds.setListener(null);
    }
}
