/*
 * Callback contract through which a presenter delivers categories keyed by Integer in insertion
 * order, or reports a failed load.
 */
package com.evrotia.commerce.tokencoin.integralshop.view;

import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;

import java.util.LinkedHashMap;

public interface ShopView {
    void onCatagoriesLoaded(LinkedHashMap<Integer, CommodityCatagory> catagories);
    void onLoadFailed();
}
