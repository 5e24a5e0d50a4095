/* Stand-in for the maker's ad SDK (not the real SDK): fetches no ads. A load answers on the main thread with one
 * stand-in Google ad (a banner AdView or an InterstitialAd, by the module's ad type) whose show, attach and click
 * are reported to the load's listener; show/click statistics are only logged. */
package com.evrotia.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.params.OuterAdLoader;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class AdSdkApi {
    private static String sGoogleAdId;

    public static void setEnableLog(boolean enable) {
        AdSdkLogUtils.sEnabled = enable;
    }

    public static void initSDK(Context context, String packageName, String deviceId, String googleAdId, String channel,
                               ClientParams clientParams) {
        sGoogleAdId = googleAdId;
        AdSdkLogUtils.log("initSDK " + packageName + " device=" + deviceId + " gaid=" + googleAdId + " channel=" + channel
                + " " + clientParams);
    }

    public static void setGoogleAdvertisingId(Context context, String googleAdId) {
        sGoogleAdId = googleAdId;
        AdSdkLogUtils.log("google ad id " + googleAdId);
    }

    /** Returns at once; the listener hears onAdInfoFinish (or onAdFail) later on the main thread. */
    public static void loadAdBean(final AdSdkParamsBuilder params) {
        final AdSdkManager.ILoadAdvertDataListener listener = params.mLoadAdvertDataListener;
        if (listener == null) {
            return;
        }
        AdSdkLogUtils.log("load module " + params.mVirtualModuleId + " tab=" + params.mTabCategory + " buyuserchannel="
                + params.mBuyuserchannel + " cdays=" + params.mCdays + " gaid=" + sGoogleAdId);
        if (params.mVirtualModuleId <= 0) {
            failLater(listener, AdSdkLogUtils.FAIL_BAD_PARAMS, 0);
            return;
        }
        final OuterAdLoader outer = params.mOuterAdLoader;
        if (outer != null) {
            // The program's own loader fetches the ad; it can hand nothing back here, so its time-out ends the load.
            main().post(new Runnable() {
                @Override
                public void run() {
                    outer.loadAd(new OuterAdLoader.OuterSdkAdSourceListener() {
                    });
                }
            });
            failLater(listener, AdSdkLogUtils.FAIL_TIMEOUT, outer.getTimeOut());
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                BaseModuleDataItemBean module = params.mModuleDataItemBean;
                Object ad = newAd(params.mContext, module.getOnlineAdvType(), listener);
                List<SdkAdSourceAdWrapper> ads = new ArrayList<SdkAdSourceAdWrapper>();
                ads.add(new SdkAdSourceAdWrapper(String.valueOf(module.getVirtualModuleId()), ad));
                // Ad type 2: the bean's ads come from an ad SDK source.
                listener.onAdInfoFinish(false, new AdModuleInfoBean(2, module, new SdkAdSourceAdInfoBean(ads)));
            }
        });
    }

    public static void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper wrapper,
                                          String tab) {
        AdSdkLogUtils.log("show statistic " + describe(module, wrapper) + " tab=" + tab);
    }

    public static void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module, SdkAdSourceAdWrapper wrapper,
                                           String tab) {
        AdSdkLogUtils.log("click statistic " + describe(module, wrapper) + " tab=" + tab);
    }

    private static String describe(BaseModuleDataItemBean module, SdkAdSourceAdWrapper wrapper) {
        return "module=" + (module != null ? module.getVirtualModuleId() : -1)
                + " ad=" + (wrapper != null ? wrapper.getAdObject() : null);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void failLater(final AdSdkManager.ILoadAdvertDataListener listener, final int status, long delay) {
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdSdkLogUtils.log("load failed " + AdSdkLogUtils.getFailStatusDescription(status));
                listener.onAdFail(status);
            }
        }, delay);
    }

    /**
     * Type 2: a loaded interstitial whose show() reports onAdShowed, then onAdClicked when the setting
     * standin.ad.clickOnShow is true, then onAdClosed. Otherwise a banner that reports onAdShowed when first
     * attached to a window and onAdClicked when tapped.
     */
    private static Object newAd(Context context, int onlineAdvType, final AdSdkManager.ILoadAdvertDataListener listener) {
        if (onlineAdvType == 2) {
            InterstitialAd interstitial = new InterstitialAd() {
                @Override
                public void show() {
                    boolean loaded = isLoaded();
                    super.show();
                    if (loaded) {
                        listener.onAdShowed(this);
                        if (Boolean.parseBoolean(System.getProperty("standin.ad.clickOnShow", "false"))) {
                            listener.onAdClicked(this);
                        }
                        listener.onAdClosed(this);
                    }
                }
            };
            interstitial.loadAd(new AdRequest.Builder().build());
            return interstitial;
        }
        final AdView banner = new AdView(context);
        banner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                banner.removeOnAttachStateChangeListener(this);
                listener.onAdShowed(banner);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(banner);
            }
        });
        return banner;
    }
}
