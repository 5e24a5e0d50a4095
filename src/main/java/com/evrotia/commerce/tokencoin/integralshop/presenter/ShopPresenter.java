/*
 * Connects the shop screen to ShopModelImpl. queryData starts a full load and loadCommodities a
 * refresh, and results are forwarded to the attached view whenever one is set.
 */
package com.evrotia.commerce.tokencoin.integralshop.presenter;

import android.content.Context;

import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.model.ShopModel;
import com.evrotia.commerce.tokencoin.integralshop.model.ShopModelImpl;
import com.evrotia.commerce.tokencoin.integralshop.view.ShopView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 积分商城主presenter
 *
 */
public class ShopPresenter extends BasePresenter<ShopView> {
    /**
     * Created in the constructor with this presenter, which the model uses to reach the view as an
     * Activity.
     */
    private final ShopModelImpl model;
    private Context context;

    public ShopPresenter(Context context) {
        this.context = context;
        model = new ShopModelImpl(this.context, this);
    }

    /**
     * Public so that ShopModelImpl can reach the view. It returns null once clearView has run.
     */
    public ShopView getShopView() {
        return getView();
    }

    public void loadCommodities(ArrayList<CommodityCatagory> catagories) {
        // ShopModelImpl passes only failures to this callback, and its onFailure ignores them.
        // Refreshed categories arrive through the callback given in queryData, which updates the
        // view.
        model.refreshCatagories(catagories, new ShopModel.DataCallback() {
            @Override
            public void onSuccess(LinkedHashMap<Integer, CommodityCatagory> service) {
                if (getView() != null) {
                    getView().onCatagoriesLoaded(service);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public void queryData() {

        // Both success and failure reach the view through this callback, including the results of
        // later refreshes started by loadCommodities.
        model.loadShopData(new ShopModel.DataCallback() {
            @Override
            public void onSuccess(LinkedHashMap<Integer, CommodityCatagory> service) {
                if (getView() != null) {
                    getView().onCatagoriesLoaded(service);
                }
            }

            @Override
            public void onFailure() {
                if (getView() != null) {
                    getView().onLoadFailed();
                }
            }
        });
    }
}
