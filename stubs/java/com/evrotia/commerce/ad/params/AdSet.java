/* Stand-in for the maker's ad SDK (not the real SDK): the ad types a request supports; the stand-in loads the
 * show type of the first one. */
package com.evrotia.commerce.ad.params;

import java.util.ArrayList;
import java.util.List;

public class AdSet {
    final List<AdType> mAdTypes;

    private AdSet(List<AdType> adTypes) {
        mAdTypes = adTypes;
    }

    /** An ad source and the way its ad is shown (1 = banner, 2 = interstitial). */
    public static class AdType {
        final int mAdSource;
        final int mShowType;

        public AdType(int adSource, int showType) {
            mAdSource = adSource;
            mShowType = showType;
        }
    }

    public static class Builder {
        private final List<AdType> mAdTypes = new ArrayList<AdType>();

        public Builder add(AdType adType) {
            mAdTypes.add(adType);
            return this;
        }

        public AdSet build() {
            return new AdSet(new ArrayList<AdType>(mAdTypes));
        }
    }
}
