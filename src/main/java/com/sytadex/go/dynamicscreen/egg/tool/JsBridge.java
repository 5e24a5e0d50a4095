/*
 * Methods that web-page JavaScript can call once this object is added to a WebView: crediting
 * coins, closing the host activity and triggering ads through AdManager. The activity passed in is
 * the one these methods close, open ads over, and take the application context from.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.ad.AdManager;
import com.sytadex.go.dynamicscreen.egg.ad.AdsShowActivity;
import com.orhanobut.logger.Logger;

public class JsBridge {

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getGold(String coin) {
        try {
            // A non-numeric coin string throws here, so nothing is added.
            int value = Integer.parseInt(coin);
            PetStateStore.getInstance(GameHelper.getContext()).addInterval(value);
            Logger.b("coin:" + value);
        } catch (Exception e) {
            Logger.a(e.getMessage(), new Object[0]);
        }
    }

    @JavascriptInterface
    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void showFullAd() {
        // Acts only when an interstitial bean is loaded and its online ad type is 2; any other
        // type does nothing.
        if (AdManager.getInstance().getInterstitialBean() != null) {
            int type =
                    AdManager.getInstance().getInterstitialBean().getModuleDataItemBean()
                            .getOnlineAdvType();
            Logger.d("类型:" + type);
            if (type == 2) {
                // Opens AdsShowActivity over the activity after a 2000 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdsShowActivity.start(activity);
                    }
                }, 2000);
            }

        }
    }


    @JavascriptInterface
    public void loadBannerAd() {
        // activity must be non-null here, unlike in finishActivity, which checks it.
        AdManager.getInstance().loadAd(activity.getApplicationContext(),
                AdManager.fallbackModuleId);
    }

}
