/* Stand-in for the maker's ad SDK (not the real SDK): an ad loader the program supplies itself; the SDK asks it
 * for an ad and gives up after getTimeOut() ms. */
package com.evrotia.commerce.ad.params;

import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;

public abstract class OuterAdLoader {
    BaseModuleDataItemBean mAdSourceInfo;

    /** Handed to loadAd; the program's loader reports nothing through it here. */
    public interface OuterSdkAdSourceListener {
    }

    public abstract void loadAd(OuterSdkAdSourceListener listener);

    public abstract long getTimeOut();

    /** The settings of the module this loader serves, set when the request is built; null before. */
    public BaseModuleDataItemBean getAdSourceInfo() {
        return mAdSourceInfo;
    }
}
