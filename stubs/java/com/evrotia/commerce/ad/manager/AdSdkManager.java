/* Stand-in for the maker's ad SDK (not the real SDK): holds the listener type a load reports to. */
package com.evrotia.commerce.ad.manager;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;

public class AdSdkManager {

    /** A load reports onAdInfoFinish or onAdFail; a shown ad then reports onAdShowed, onAdClicked, onAdClosed. */
    public interface ILoadAdvertDataListener {
        void onAdInfoFinish(boolean isUseCache, AdModuleInfoBean moduleInfoBean);

        void onAdImageFinish(AdModuleInfoBean moduleInfoBean);

        void onAdFail(int failStatus);

        void onAdShowed(Object adObject);

        void onAdClicked(Object adObject);

        void onAdClosed(Object adObject);
    }
}
