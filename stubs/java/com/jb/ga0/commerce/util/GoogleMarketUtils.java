/* Working replacement for the maker's Google Play helper: tells whether the Play Store app is installed. */
package com.jb.ga0.commerce.util;

import android.content.Context;

public class GoogleMarketUtils {
    static final String MARKET_PACKAGE = "com.android.vending";

    public static boolean isMarketExist(Context context) {
        return AppUtils.isAppExist(context, MARKET_PACKAGE);
    }
}
