/*
 * Declares the callbacks the shop data layer uses to return results: a full category map or a
 * failure, and one loaded category.
 */
package com.evrotia.commerce.tokencoin.integralshop.model;

import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;

import java.util.LinkedHashMap;

/**
 * 积分商城-数据层接口
 */
public interface ShopModel {
    public interface DataCallback {
        public void onSuccess(LinkedHashMap<Integer, CommodityCatagory> service);

        public void onFailure();
    }

    public interface CatagoryCallback {
        public void onCatagoryLoaded(CommodityCatagory catagory);
    }
}
