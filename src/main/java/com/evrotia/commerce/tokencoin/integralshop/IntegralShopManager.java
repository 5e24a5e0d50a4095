/*
 * Single shared entry point for the shop: init builds an HTTP adapter and a DataLoader on it,
 * setDataListener forwards a listener to that loader, and openShop launches IntegralShopActivity.
 * init must run before setDataListener, since dataLoader stays null until then.
 */
package com.evrotia.commerce.tokencoin.integralshop;

import android.content.Context;
import android.content.Intent;

import com.sytadex.utils.net.HttpAdapter;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.integralshop.data.DataLoader;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralShopActivity;

public class IntegralShopManager {

    private static IntegralShopManager instance = new IntegralShopManager();
    private boolean initialized = false;
    private HttpAdapter httpAdapter;
    private DataLoader dataLoader;

    public void openShop(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), IntegralShopActivity.class);
        // Needed because the activity may be started from a non-Activity context, such as a
        // service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取积分商城管理实例
     * @return 积分商城管理实例
     */
    public static IntegralShopManager getInstance() {
        if (instance == null) {
            instance = new IntegralShopManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context) {
        // Set before the adapter is built, so isInitialized reports true even if the steps below
        // throw.
        initialized = true;
        httpAdapter = HttpAdapterFactory.getHighConcurrencyAdapter(context);
        httpAdapter.setMaxConnectThreadNum(1);
        dataLoader = new DataLoader(context, httpAdapter);
    }

    /**
     * 接口监听
     *
     * @param listener 接口监听者
     */
    public void setDataListener(DataLoader.DataListener listener) {
        dataLoader.setDataListener(listener);
    }

    private IntegralShopManager() {
    }
}
