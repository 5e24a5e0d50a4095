/*
 * Holds the detail presenter, the context and the shop's shared preferences. ShopModel declares
 * only nested callback types, so implementing it requires no methods, and this class defines none.
 */
package com.evrotia.commerce.tokencoin.integralshop.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.presenter.ShopDetailPresenter;

public class ShopPrefsModel implements ShopModel {
    private ShopDetailPresenter presenter;
    private Context context;
    private SharedPreferences prefs;

    public ShopPrefsModel(Context context, ShopDetailPresenter presenter) {
        this.presenter = presenter;
        this.context = context;
        prefs = IntegralShopPrefs.getInstance(this.context).getPrefs(this.context);
    }

}
