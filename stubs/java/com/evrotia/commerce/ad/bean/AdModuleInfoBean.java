/* Stand-in for the maker's ad SDK (not the real SDK): the answer to one ad load, the module's settings plus the
 * loaded ads. */
package com.evrotia.commerce.ad.bean;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;

public class AdModuleInfoBean {
    private final int mAdType;
    private final BaseModuleDataItemBean mModuleDataItemBean;
    private final SdkAdSourceAdInfoBean mSdkAdSourceAdInfoBean;

    public AdModuleInfoBean(int adType, BaseModuleDataItemBean moduleDataItemBean, SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean) {
        mAdType = adType;
        mModuleDataItemBean = moduleDataItemBean;
        mSdkAdSourceAdInfoBean = sdkAdSourceAdInfoBean;
    }

    /** 2 when the ads come from an ad SDK source (getSdkAdSourceAdInfoBean()), the only kind this stand-in loads. */
    public int getAdType() {
        return mAdType;
    }

    public BaseModuleDataItemBean getModuleDataItemBean() {
        return mModuleDataItemBean;
    }

    /** The control info of the module: the same bean as getModuleDataItemBean(). */
    public BaseModuleDataItemBean getSdkAdControlInfo() {
        return mModuleDataItemBean;
    }

    public SdkAdSourceAdInfoBean getSdkAdSourceAdInfoBean() {
        return mSdkAdSourceAdInfoBean;
    }
}
