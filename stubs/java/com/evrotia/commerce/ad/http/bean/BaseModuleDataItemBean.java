/* Stand-in for the maker's ad SDK (not the real SDK): the settings of one ad module (virtual module id and its
 * online ad type, 1 = banner, 2 = interstitial). */
package com.evrotia.commerce.ad.http.bean;

public class BaseModuleDataItemBean {
    private final int mVirtualModuleId;
    private final int mOnlineAdvType;

    public BaseModuleDataItemBean(int virtualModuleId, int onlineAdvType) {
        mVirtualModuleId = virtualModuleId;
        mOnlineAdvType = onlineAdvType;
    }

    public int getVirtualModuleId() {
        return mVirtualModuleId;
    }

    public int getOnlineAdvType() {
        return mOnlineAdvType;
    }
}
