/* Stand-in for the maker's ad SDK (not the real SDK): one loaded ad, the ad network's ad object and its app key. */
package com.evrotia.commerce.ad.sdk.bean;

public class SdkAdSourceAdWrapper {
    private final String mAppKey;
    private final Object mAdObject;

    public SdkAdSourceAdWrapper(String appKey, Object adObject) {
        mAppKey = appKey;
        mAdObject = adObject;
    }

    public Object getAdObject() {
        return mAdObject;
    }
}
