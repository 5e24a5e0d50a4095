/* Stand-in for the maker's ad SDK (not the real SDK): the parameters of one ad load. build() also settles the
 * module's online ad type, which the real server would send (setting: standin.ad.interstitialModules). */
package com.evrotia.commerce.ad.params;

import android.content.Context;

import com.evrotia.commerce.ad.http.AdSdkRequestHeader;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;

public class AdSdkParamsBuilder {
    public final Context mContext;
    public final int mVirtualModuleId;
    public final String mTabCategory;
    public final AdSdkManager.ILoadAdvertDataListener mLoadAdvertDataListener;
    public final String mBuyuserchannel;
    public final int mCdays;
    public final AdSdkRequestHeader.S2SParams mS2SParams;
    public final OuterAdLoader mOuterAdLoader;
    /** The module's settings: its id and online ad type (1 = banner, 2 = interstitial). */
    public final BaseModuleDataItemBean mModuleDataItemBean;

    private AdSdkParamsBuilder(Builder b, BaseModuleDataItemBean moduleDataItemBean) {
        mContext = b.mContext;
        mVirtualModuleId = b.mVirtualModuleId;
        mTabCategory = b.mTabCategory;
        mLoadAdvertDataListener = b.mListener;
        mBuyuserchannel = b.mBuyuserchannel;
        mCdays = b.mCdays;
        mS2SParams = b.mS2SParams;
        mOuterAdLoader = b.mOuterAdLoader;
        mModuleDataItemBean = moduleDataItemBean;
    }

    public static class Builder {
        private final Context mContext;
        private final int mVirtualModuleId;
        private final String mTabCategory;
        private final AdSdkManager.ILoadAdvertDataListener mListener;
        private String mBuyuserchannel;
        private int mCdays;
        private AdSdkRequestHeader.S2SParams mS2SParams;
        private AdSet mAdSet;
        private OuterAdLoader mOuterAdLoader;

        public Builder(Context context, int virtualModuleId, String tabCategory, AdSdkManager.ILoadAdvertDataListener listener) {
            mContext = context;
            mVirtualModuleId = virtualModuleId;
            mTabCategory = tabCategory;
            mListener = listener;
        }

        public Builder buyuserchannel(String buyuserchannel) {
            mBuyuserchannel = buyuserchannel;
            return this;
        }

        public Builder cdays(int cdays) {
            mCdays = cdays;
            return this;
        }

        public Builder s2SParams(AdSdkRequestHeader.S2SParams params) {
            mS2SParams = params;
            return this;
        }

        public Builder supportAdTypeArray(AdSet adSet) {
            mAdSet = adSet;
            return this;
        }

        public Builder outerAdLoader(OuterAdLoader loader) {
            mOuterAdLoader = loader;
            return this;
        }

        public AdSdkParamsBuilder build() {
            BaseModuleDataItemBean module = new BaseModuleDataItemBean(mVirtualModuleId, onlineAdvType());
            if (mOuterAdLoader != null) {
                mOuterAdLoader.mAdSourceInfo = module;
            }
            return new AdSdkParamsBuilder(this, module);
        }

        /** The first supported ad type's show type if the request names one, else 2 for the listed interstitial modules, else 1. */
        private int onlineAdvType() {
            if (mAdSet != null && !mAdSet.mAdTypes.isEmpty()) {
                return mAdSet.mAdTypes.get(0).mShowType;
            }
            String interstitials = System.getProperty("standin.ad.interstitialModules", "186964");
            for (String id : interstitials.split(",")) {
                if (id.trim().equals(String.valueOf(mVirtualModuleId))) {
                    return 2;
                }
            }
            return 1;
        }
    }
}
