/*
 * Builds the shop's category map by combining three asynchronous results: product prices,
 * purchases recorded on the device and purchases reported by the server. loadShopData receives the
 * categories from IntegralShopManager and then starts all three queries at once. mergeData stores
 * each reply in a field, and only the call that finds every piece present prices the products,
 * drops non-repeatable ones already bought and reports the map. refreshCatagories later swaps in
 * new categories and filters them again against device purchases alone. Results reach the
 * presenter through the DataCallback stored by loadShopData.
 */
package com.evrotia.commerce.tokencoin.integralshop.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest.PurchasedCommodityCallback;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.databean.ServicePrice;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.data.ShopAnalytics;
import com.evrotia.commerce.tokencoin.integralshop.data.DataLoader;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.presenter.ShopPresenter;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 积分商城-数据模型
 *
 */
public class ShopModelImpl implements ShopModel {
    /**
     * Set once the device purchase query succeeds. mergeData checks this flag rather than
     * clientPurchases because that reply may carry a null list.
     */
    private boolean clientLoaded = false;
    private ShopPresenter presenter;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Maps each product's service id to its ad position id, and a service id seen twice keeps the
     * last product's value. Rebuilt on every loadShopData.
     */
    private HashMap<Integer, Integer> advPosIds;
    /**
     * The latest prices and purchase lists are kept here by mergeData so that a later reply can be
     * combined with earlier ones.
     */
    private List<ServicePrice> servicePrices;
    private List<PurchasedCommodity> serverPurchases;
    private List<PurchasedCommodity> clientPurchases;
    /**
     * Callback from the last loadShopData. Price failures, filterPurchased and mergeData all
     * report through it, including after refreshCatagories.
     */
    private DataCallback callback;
    /**
     * Purchase query inputs built by loadShopData and reused by refreshCatagories, so that method
     * depends on an earlier successful load.
     */
    private List<CommodityInfo> commodityInfos;
    /**
     * Set when a purchased VIP product is found. The same fact is also saved as hasBuyVip in
     * prefs.
     */
    private boolean hasVip;
    /**
     * Current category map. It is replaced by the server-purchase reply in loadShopData and by
     * refreshCatagories, and pruned in place when purchases are filtered.
     */
    private LinkedHashMap<Integer, CommodityCatagory> catagories;

    public ShopModelImpl(Context context, ShopPresenter presenter) {
        this.presenter = presenter;
        this.context = context;
        prefs = IntegralShopPrefs.getInstance(this.context).getPrefs(this.context);
    }

    public void loadShopData(final DataCallback dataCallback) {
        this.callback = dataCallback;
        advPosIds = new HashMap<>();

        // Work starts only when IntegralShopManager calls this listener with the loaded categories
        // or a failure.
        IntegralShopManager.getInstance().setDataListener(new DataLoader.DataListener() {
            @Override
            public void onSuccess(final LinkedHashMap<Integer, CommodityCatagory> service) {
                // For each product, collects its package name for the server query, its service
                // and ad position pair for pricing, and a CommodityInfo with type and map id for
                // the device query.
                List<String> pkgNames = new ArrayList<>();
                commodityInfos = new ArrayList<>();
                for (Integer key : service.keySet()) {
                    CommodityCatagory catagory = service.get(key);
                    List<IntegralProduct> products = catagory.getCommodityList();
                    for (int i = 0; i < products.size(); i++) {
                        IntegralProduct product = products.get(i);
                        pkgNames.add(product.getPakageName());
                        advPosIds.put(product.getServiceid(), product.getAdvposid());
                        LogUtils.d("myl", "[IntegralShopActivity1::queryModuleData2] IntegralProduct pkgname:"
                                + product.getPakageName());
                        CommodityInfo commodityInfo = new CommodityInfo(product.getPakageName(), 0, null);
                        commodityInfo.type = product.getType();
                        commodityInfo.mapId = product.getMapId();
                        commodityInfos.add(commodityInfo);
                    }
                }
                // The three queries run at the same time and may return in any order. mergeData
                // waits until all of them have answered successfully.
                queryServicePrices(advPosIds);
                queryClientPurchases(commodityInfos, dataCallback, true);
                PurchasedCommodityCallback purchasedCommodityCallback = new PurchasedCommodityCallback() {
                    @Override
                    public void onPurchasedSuccess(List<PurchasedCommodity> purchasedCommodities) {
                        LogUtils.d("myl", "queryCommoditysIsPuchased  fromServer success");
                        // Only this reply hands the loaded category map to mergeData, so nothing
                        // is reported before the server answers.
                        mergeData(service, purchasedCommodities, null, null);
                    }

                    @Override
                    public void onPurchasedFail() {
                        LogUtils.w("myl", "queryCommoditysIsPuchased fromServer failed");
                        // Failures are posted to the main thread so the presenter can update the
                        // view, and any one failing query is enough to report onFailure.
                        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dataCallback != null) {
                                    dataCallback.onFailure();
                                }
                            }
                        });
                    }
                };
                // The presenter's view is cast to Activity, so the view attached to ShopPresenter
                // must be an Activity when this runs.
                TokenCoinApi.getInstance(context).requestPurchasedCommodities((Activity) presenter.getShopView(), pkgNames, true, purchasedCommodityCallback);
            }

            @Override
            public void onFail(int errorCode) {
                LogUtils.w("myl", "queryModule failed");
                // A failed module query is also reported to analytics before the caller is told.
                ShopAnalytics.ErrorReporter.reportQueryFailure(context);
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataCallback != null) {
                            dataCallback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * 用给定的分类列表替换当前数据（列表为空时保留原数据），再按客户端已购记录过滤
     *
     * @param catagoryList 新的分类列表
     * @param dataCallback 结果回调
     */
    public void refreshCatagories(final ArrayList<CommodityCatagory> catagoryList, final DataCallback dataCallback) {
        // Runs on a background thread. The map is rebuilt there, and the device purchase query is
        // started from the same thread.
        CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                // An empty list keeps the current map, so only the device purchase filter is
                // applied again.
                if (catagoryList.size() != 0) {
                    LinkedHashMap<Integer, CommodityCatagory> catagories1 = new LinkedHashMap<>();
                    for (int i = 0; i < catagoryList.size(); i++) {
                        CommodityCatagory catagory = catagoryList.get(i);
                        // Keyed by commodity type. When two categories share a type, the later one
                        // stays in the map at the first one's position, because LinkedHashMap
                        // keeps insertion order when a key is replaced.
                        catagories1.put(catagory.getCommodityType(), catagory);
                    }
                    catagories = catagories1;
                }
                // merge=false sends the reply to filterPurchased, which checks device purchases
                // only and leaves prices and server data alone.
                queryClientPurchases(commodityInfos, dataCallback, false);
            }
        });
    }

    /**
     * Flattens the map into two parallel arrays so that index j pairs a service id with its ad
     * position id. For example, {7→3, 9→5} gives [7,9] and [3,5], in the map's iteration order.
     */
    private void queryServicePrices(final HashMap<Integer, Integer> advPosIds) {
        int[] serviceIds = new int[advPosIds.size()];
        int[] advPosIdts = new int[advPosIds.size()];
        int j = 0;
        for (Integer key : advPosIds.keySet()) {
            int advPosId = advPosIds.get(key);
            int serviceId = key;
            serviceIds[j] = serviceId;
            advPosIdts[j] = advPosId;
            j++;
        }

        TokenCoinApi.getInstance(context).queryServicePrice(serviceIds, advPosIdts, new ServicePriceHttpHandler.ServicePriceListener() {
            @Override
            public void onSuccess(List<ServicePrice> servicePrice) {
                LogUtils.i("myl", " 查询到的价格信息 " + servicePrice);
                // Only the price argument is non-null, so mergeData stores it and leaves the other
                // fields unchanged.
                mergeData(null, null, servicePrice, null);
            }

            @Override
            public void onFail(int errorCode) {
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reports through the stored callback, whereas the other failure paths use
                        // the callback passed in.
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Removes from each category every non-repeatable product whose package name or map id matches
     * a device purchase, then reports the map.
     */
    private void filterPurchased(List<PurchasedCommodity> purchasedCommodity) {

        // A null or empty list returns before the callback, so no result is reported in that case.
        if (purchasedCommodity == null || purchasedCommodity.size() == 0) {
            return;
        }
        Iterator<Integer> iterator1 = catagories.keySet().iterator();
        while (iterator1.hasNext()) {
            CommodityCatagory catagory = catagories.get(iterator1.next());
            List<IntegralProduct> commodityList = catagory.getCommodityList();
            // Iterates over a copy so that products can be removed from the category's own list
            // without breaking the loop.
            ArrayList<IntegralProduct> commodityList1 = new ArrayList<>(commodityList);
            for (IntegralProduct localProduct : commodityList1) {
                if (!localProduct.isCanBuyRepeat()) {
                    if (purchasedCommodity != null) {
                        for (PurchasedCommodity pkgp : purchasedCommodity) {
                            if (localProduct.getPakageName().equals(pkgp.packageName)
                                    || localProduct.getMapId() == (int) pkgp.mapId) {
                                if (localProduct.isVip()) {
                                    // commit writes the flag synchronously before the loop
                                    // continues.
                                    prefs.edit().putBoolean("hasBuyVip", true).commit();
                                    hasVip = true;
                                }
                                commodityList.remove(localProduct);
                                break;
                            }
                        }
                    }

                }
            }
        }
        LogUtils.d("myl", " [ShopModelImpl::filterClientData] success ");
        // Invoked directly on the thread that delivered the purchase reply, without being posted
        // to the main thread.
        callback.onSuccess(catagories);
    }

    /**
     * Asks AwardManager for purchases recorded on the device. merge selects the full mergeData
     * path used after loadShopData or the filterPurchased path used after refreshCatagories.
     */
    private void queryClientPurchases(List<CommodityInfo> infos, final DataCallback dataCallback, final boolean merge) {
        PurchasedCommodityCallback purchasedCommodityCallback = new PurchasedCommodityCallback() {
            @Override
            public void onPurchasedSuccess(List<PurchasedCommodity> purchasedCommodities) {
                LogUtils.d("myl", "queryCommoditysIsPuchased fromClient success");
                // Set before dispatch so mergeData counts the device reply as received even when
                // its list is null.
                clientLoaded = true;
                if (merge) {
                    mergeData(null, null, null, purchasedCommodities);
                } else {
                    filterPurchased(purchasedCommodities);
                }
            }

            @Override
            public void onPurchasedFail() {
                LogUtils.w("myl", "queryCommoditysIsPuchased  fromClient failed");
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataCallback != null) {
                            dataCallback.onFailure();
                        }
                    }
                });
            }
        };

        AwardManager.getInstance(context).queryCommodities(infos, purchasedCommodityCallback);
    }

    /**
     * Each caller passes only its own result and null for the rest, and each non-null argument
     * overwrites its stored field. The pricing and filtering run only once categories, server
     * purchases, prices and the device flag are all present.
     */
    private void mergeData(LinkedHashMap<Integer, CommodityCatagory> localData, List<PurchasedCommodity> serverPurchases,
                           List<ServicePrice> servicePrices, List<PurchasedCommodity> clientPurchases) {
        if (localData != null) {
            catagories = localData;
        }
        if (serverPurchases != null) {
            this.serverPurchases = serverPurchases;
        }
        if (servicePrices != null) {
            this.servicePrices = servicePrices;
        }
        if (clientPurchases != null) {
            this.clientPurchases = clientPurchases;
        }

        // Only the reply that completes the set gets past this check. Earlier calls just store
        // their part.
        if (catagories == null || this.serverPurchases == null || this.servicePrices == null || !clientLoaded) {
            return;
        }
        Iterator<Integer> iterator = catagories.keySet().iterator();
        while (iterator.hasNext()) {
            CommodityCatagory catagory = catagories.get(iterator.next());
            List<IntegralProduct> commodityList = catagory.getCommodityList();
            ArrayList<IntegralProduct> commodityList2 = new ArrayList<>(commodityList);
            // Pricing compares each product with every price entry by service id and ad position
            // id.
            for (int i = 0; i < commodityList2.size(); i++) {
                for (int j = 0; j < this.servicePrices.size(); j++) {
                    if (commodityList.get(i).getServiceid() == this.servicePrices.get(j).serviceId &&
                            commodityList.get(i).getAdvposid() == this.servicePrices.get(j).advPosId) {
                        // A nonzero price is applied and ends the scan. A zero price sets 1000 and
                        // the scan goes on, so a later nonzero match wins: entries (7,3,0) then
                        // (7,3,250) leave 250, while (7,3,0) alone leaves 1000. Products with no
                        // match keep their price.
                        if (this.servicePrices.get(j).price != 0) {
                            commodityList.get(i).setPrice((int) this.servicePrices.get(j).price);
                            break;
                        } else {
                            commodityList.get(i).setPrice(1000);
                        }
                    }
                }
            }
        }

        Iterator<Integer> iterator1 = catagories.keySet().iterator();
        while (iterator1.hasNext()) {
            CommodityCatagory catagory = catagories.get(iterator1.next());
            List<IntegralProduct> commodityList = catagory.getCommodityList();
            // Iterates over another copy so that products can be removed during the loop.
            ArrayList<IntegralProduct> commodityList1 = new ArrayList<>(commodityList);
            for (IntegralProduct localProduct : commodityList1) {
                // Repeatable products are never removed. Other products are dropped when a server
                // or device purchase matches them by package name or map id.
                if (!localProduct.isCanBuyRepeat()) {
                    for (PurchasedCommodity pkgp : this.serverPurchases) {
                        if (localProduct.getPakageName().equals(pkgp.packageName)
                                || localProduct.getMapId() == (int) pkgp.mapId) {
                            if (localProduct.isVip()) {
                                prefs.edit().putBoolean("hasBuyVip", true).commit();
                                hasVip = true;
                            }
                            // break leaves only the server loop, so the device loop still runs. A
                            // second remove of the same product has no effect, because List.remove
                            // returns false when the element is absent.
                            commodityList.remove(localProduct);
                            break;
                        }
                    }
                    // This list stays null if no device reply has carried a list yet.
                    if (this.clientPurchases != null) {
                        for (PurchasedCommodity pkgp : this.clientPurchases) {
                            if (localProduct.getPakageName().equals(pkgp.packageName)
                                    || localProduct.getMapId() == (int) pkgp.mapId) {
                                if (localProduct.isVip()) {
                                    prefs.edit().putBoolean("hasBuyVip", true).commit();
                                    hasVip = true;
                                }
                                commodityList.remove(localProduct);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Reports the priced, filtered map through the stored callback, on the thread that
        // delivered the last reply.
        callback.onSuccess(catagories);
    }
}
