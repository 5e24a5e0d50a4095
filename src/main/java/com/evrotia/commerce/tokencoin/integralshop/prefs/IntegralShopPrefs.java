/*
 * Lazy singleton that hands out the shop's private SharedPreferences file; it keeps no state, and
 * getPrefs fetches the file through the application context on each call, so a passed Activity is
 * not held.
 */
package com.evrotia.commerce.tokencoin.integralshop.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 积分商城的本地设置（如 hasBuyVip）。
 */
public class IntegralShopPrefs {
    private static IntegralShopPrefs instance;

    public static synchronized IntegralShopPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new IntegralShopPrefs();
        }
        return instance;
    }

    private IntegralShopPrefs() {
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tokencoin_integralshop", Context.MODE_PRIVATE);
    }
}
