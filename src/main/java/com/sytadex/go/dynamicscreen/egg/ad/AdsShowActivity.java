/*
 * A UI-less activity that shows the stored interstitial ad, if there is one, and closes itself at
 * once. start launches it, and onCreate fetches the interstitial result from AdManager and hands
 * it to showAd. showAd shows the first wrapped ad and records a show statistic.
 */
package com.sytadex.go.dynamicscreen.egg.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.ads.InterstitialAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.orhanobut.logger.Logger;

public class AdsShowActivity extends Activity {
    private AdModuleInfoBean adModuleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adModuleInfo = AdManager.getInstance().getInterstitialBean();
        if (adModuleInfo != null) {
            int advType = adModuleInfo.getModuleDataItemBean().getOnlineAdvType();
            // Rechecks the type so that only interstitial results are shown.
            if (advType == 2) {
                showAd(adModuleInfo, getApplicationContext());
                Logger.d((Object) ("广告展示类型：" + adModuleInfo.getModuleDataItemBean().getOnlineAdvType()));
                Logger.d(adModuleInfo);
            }
        }
        // Runs on every path, so the activity closes whether or not an ad was shown.
        finish();
    }

    public static void showAd(AdModuleInfoBean adModuleInfo, Context context) {
        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfo.getSdkAdSourceAdInfoBean();
        Logger.d((Object) String.valueOf(sdkAdSourceAdInfoBean));
        // Only the first wrapper is used, so the list must be non-empty.
        SdkAdSourceAdWrapper sdkAdSourceAdWrapper = (SdkAdSourceAdWrapper) sdkAdSourceAdInfoBean.getAdViewList().get(0);
        Object inner = sdkAdSourceAdWrapper.getAdObject();
        Logger.d((Object) ("广告类型：" + inner));
        // Handles the Facebook and Google interstitial classes; any other ad object is neither
        // shown nor counted.
        if (inner instanceof InterstitialAd) {
            InterstitialAd interstitialAd = (InterstitialAd) inner;
            interstitialAd.show();
            // The show statistic is sent with an empty tag, after show() has been called.
            AdSdkApi.sdkAdShowStatistic(context, adModuleInfo.getModuleDataItemBean(), sdkAdSourceAdWrapper, "");
        } else if (inner instanceof com.google.android.gms.ads.InterstitialAd) {
            com.google.android.gms.ads.InterstitialAd interstitialAd = (com.google.android.gms.ads.InterstitialAd) inner;

            interstitialAd.show();
            AdSdkApi.sdkAdShowStatistic(context, adModuleInfo.getModuleDataItemBean(), sdkAdSourceAdWrapper, "");
        }

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AdsShowActivity.class);
        context.startActivity(intent);
    }

}
