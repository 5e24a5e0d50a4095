/* Stand-in for the maker's ad SDK (not the real SDK): the ads a load got from an ad SDK source. */
package com.evrotia.commerce.ad.sdk.bean;

import java.util.List;

public class SdkAdSourceAdInfoBean {
    private final List<SdkAdSourceAdWrapper> mAdViewList;

    public SdkAdSourceAdInfoBean(List<SdkAdSourceAdWrapper> adViewList) {
        mAdViewList = adViewList;
    }

    public List<SdkAdSourceAdWrapper> getAdViewList() {
        return mAdViewList;
    }
}
