/*
 * Loads ads through the commerce ad SDK and keeps the latest result of each display type. loadAd
 * builds request parameters around a callback and then starts the load. When ad info arrives, a
 * type 1 result is passed to the registered listener and stored as the reward result, and a type 2
 * result is stored as the interstitial one that AdsShowActivity later reads. Click callbacks look
 * up the clicked object in both stored results to report click statistics.
 */
package com.sytadex.go.dynamicscreen.egg.ad;

import android.content.Context;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.AdSdkLogUtils;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.orhanobut.logger.Logger;

import java.util.List;

public class AdManager {

    /**
     * Called only for type 1 results, before the result is stored.
     */
    public interface AdLoadListener {
        public void onAdLoaded(AdModuleInfoBean adModuleInfoBean);
    }


    public static int moduleId = 186964;
    public static int fallbackModuleId = 6192;
    /**
     * Sent with each load request and with each click statistic.
     */
    private static String moduleTag = "";


    private static AdManager instance;
    private AdModuleInfoBean interstitialBean = null;
    private AdLoadListener listener;
    private AdModuleInfoBean rewardBean = null;

    private AdManager() {
    }


    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }


    public AdModuleInfoBean getInterstitialBean() {
        return interstitialBean;
    }

    /**
     * vmId selects the virtual ad module to request. Results come back through the listener below,
     * which also captures context for click statistics.
     */
    public void loadAd(final Context context, final int vmId) {

        AdSdkParamsBuilder builder = new AdSdkParamsBuilder
                .Builder(context, vmId, moduleTag, new AdSdkManager.ILoadAdvertDataListener() {
            @Override
            public void onAdInfoFinish(boolean success, final AdModuleInfoBean adModuleInfoBean) {
                LogUtils.i("Ad_SDK", String.format("[vmId:%d][PululuActivity::onAdInfoFinish]===========", (adModuleInfoBean != null && adModuleInfoBean.getModuleDataItemBean() != null) ? adModuleInfoBean.getModuleDataItemBean().getVirtualModuleId() : -1));
                // The module item supplies the display type, and the source info holds the
                // wrappers around the actual ad objects.
                BaseModuleDataItemBean baseModuleDataItemBean = adModuleInfoBean.getModuleDataItemBean();
                SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
                Logger.d((Object) String.valueOf(sdkAdSourceAdInfoBean));
                for (SdkAdSourceAdWrapper sdkAdSourceAdWrapper : sdkAdSourceAdInfoBean.getAdViewList()) {
                    Logger.d((Object) ("广告类型:" + sdkAdSourceAdWrapper.getAdObject()));
                }
                int advType = baseModuleDataItemBean.getOnlineAdvType();
                Logger.d((Object) ("showType:" + advType));
                // Each new result replaces the stored one of the same type; other types are logged
                // but neither stored nor passed to the listener.
                if (advType == 1) {
                    if (listener != null) {
                        listener.onAdLoaded(adModuleInfoBean);
                    }
                    rewardBean = adModuleInfoBean;

                } else if (advType == 2) {
                    AdManager.this.interstitialBean = adModuleInfoBean;
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {
            }

            @Override
            public void onAdFail(int failStatus) {
                // A failure is only logged, with the request's vmId and a readable status; stored
                // results are left as they are.
                LogUtils.w("Ad_SDK",
                        String.format("[vmId:%d] onAdFail------statusCode:%s", vmId, AdSdkLogUtils.getFailStatusDescription(failStatus)));
            }

            @Override
            public void onAdShowed(Object adObject) {
                LogUtils.i("Ad_SDK", "[vmId:%d][PululuActivity::onAdShowed]===========");
                if (interstitialBean == null) {
                    return;
                }
            }

            @Override
            public void onAdClicked(Object adObject) {
                Logger.d((Object) "点击广告");
                // Both stored results are scanned because the clicked object may belong to either.
                // Matching is by reference identity, so only the wrapper holding that exact object
                // is reported.
                if (interstitialBean != null) {
                    List<SdkAdSourceAdWrapper> adWrappers = interstitialBean.getSdkAdSourceAdInfoBean().getAdViewList();
                    if (adWrappers != null) {

                        Logger.d((Object) ("adWrappers:" + adWrappers));
                        for (SdkAdSourceAdWrapper sdkAdSourceAdWrapper : adWrappers) {
                            if (sdkAdSourceAdWrapper.getAdObject() == adObject) {
                                AdSdkApi.sdkAdClickStatistic(context, interstitialBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, moduleTag);
                            }
                        }
                    }
                }
                if (rewardBean != null) {
                    List<SdkAdSourceAdWrapper> adWrappers = rewardBean.getSdkAdSourceAdInfoBean().getAdViewList();
                    if (adWrappers != null) {

                        Logger.d((Object) ("adWrappers:" + adWrappers));
                        for (SdkAdSourceAdWrapper sdkAdSourceAdWrapper : adWrappers) {
                            if (sdkAdSourceAdWrapper.getAdObject() == adObject) {
                                AdSdkApi.sdkAdClickStatistic(context, rewardBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, moduleTag);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAdClosed(Object o) {
                Logger.d("onAdClosed", new Object[0]);
            }
        }
        ).build();

        // Starts the load with the parameters built above; results arrive through the callback.
        AdSdkApi.loadAdBean(builder);
    }
}
