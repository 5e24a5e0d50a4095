/*
 * Loads one category for the detail screen and removes the products the device has already
 * recorded as purchased. queryDataDetail builds the purchase query inputs on a background thread
 * and asks AwardManager. It then prunes the category's own product list in place and hands the
 * same category object back on the main thread.
 */
package com.evrotia.commerce.tokencoin.integralshop.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest.PurchasedCommodityCallback;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.model.ShopModel;
import com.evrotia.commerce.tokencoin.integralshop.model.ShopPrefsModel;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.view.ShopView;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城详情页-主Presenter
 *
 */
public class ShopDetailPresenter extends BasePresenter<ShopView> {
    private ShopPrefsModel model;
    /**
     * Shop preferences from IntegralShopPrefs, used to record hasBuyVip.
     */
    private SharedPreferences prefs;
    private Context context;
    /**
     * Rebuilt on each queryDataDetail call from the given category's products.
     */
    private List<CommodityInfo> commodityInfos;

    public ShopDetailPresenter(Context context) {
        this.context = context;
        model = new ShopPrefsModel(context, this);
        prefs = IntegralShopPrefs.getInstance(this.context).getPrefs(this.context);
    }

    /**
     * The callback fires only when at least one purchase comes back. An empty or null reply, or a
     * failed query, produces no callback.
     */
    public void queryDataDetail(final CommodityCatagory catagory, final ShopModel.CatagoryCallback callback) {

        CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // Builds one CommodityInfo per product, carrying its package name, type and map id
                // for the purchase lookup.
                commodityInfos = new ArrayList<>();
                List<IntegralProduct> commodityList = catagory.getCommodityList();
                for (int i = 0; i < commodityList.size(); i++) {
                    IntegralProduct product = commodityList.get(i);
                    CommodityInfo commodityInfo = new CommodityInfo(product.getPakageName(), 0, null);
                    commodityInfo.type = product.getType();
                    commodityInfo.mapId = product.getMapId();
                    commodityInfos.add(commodityInfo);
                }
                PurchasedCommodityCallback purchasedCommodityCallback = new PurchasedCommodityCallback() {
                    @Override
                    public void onPurchasedSuccess(List<PurchasedCommodity> purchasedCommodities) {

                        LogUtils.d("myl", "queryCommoditysIsPuchased fromClient success");
                        // Returning here means the caller gets no onCatagoryLoaded when nothing
                        // has been bought.
                        if (purchasedCommodities == null || purchasedCommodities.size() == 0) {
                            return;
                        }
                        List<IntegralProduct> commodityList = catagory.getCommodityList();
                        // Iterates over a copy so that products can be removed from the category's
                        // list during the loop.
                        ArrayList<IntegralProduct> commodityList2 = new ArrayList<>(commodityList);
                        for (IntegralProduct localProduct : commodityList2) {
                            if (purchasedCommodities != null) {
                                for (PurchasedCommodity pkgp : purchasedCommodities) {
                                    // Repeatable products get no exemption here, unlike in
                                    // ShopModelImpl. Every product matched by package name or map
                                    // id is removed.
                                    if (localProduct.getPakageName().equals(pkgp.packageName)
                                            || localProduct.getMapId() == (int) pkgp.mapId) {
                                        if (localProduct.isVip()) {
                                            // Records the VIP purchase in prefs, and commit writes
                                            // it synchronously.
                                            prefs.edit().putBoolean("hasBuyVip", true).commit();
                                        }
                                        // Changes the caller's category object directly, so its
                                        // list stays pruned after the callback.
                                        commodityList.remove(localProduct);
                                        break;
                                    }
                                }
                            }
                        }
                        LogUtils.d("myl", " [ShopDetailPresenter::queryDataDetailClient] success ");
                        // Posted to the main thread so the callback can update the view.
                        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCatagoryLoaded(catagory);
                            }
                        });
                    }
                    @Override
                    public void onPurchasedFail() {
                        // A failure is only logged, and the callback is not invoked.
                        LogUtils.w("myl", "queryCommoditysIsPuchased  fromClient failed");
                    }
                };
                AwardManager.getInstance(context).queryCommodities(commodityInfos, purchasedCommodityCallback);
            }
        });
    }


}
