/*
 * Main shop screen that loads product categories through ShopPresenter and shows them with
 * ProductListAdapter2. BaseActivity's onCreate runs initViews and then initData, which registers
 * the item-remove receiver and starts loading on a background thread. The presenter answers
 * through the ShopView callbacks, which either swap in a new adapter on the main thread or show
 * the error view. onCreate then registers a second local receiver that finishes the screen on an
 * exit broadcast, and releaseResources unregisters both receivers and resets the hasBuyVip
 * preference.
 */
package com.evrotia.commerce.tokencoin.integralshop.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds;
import com.evrotia.commerce.tokencoin.integralshop.adapter.ProductListAdapter2;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.presenter.ShopPresenter;
import com.evrotia.commerce.tokencoin.integralshop.statistics.IntegralShopTracker;

import java.util.LinkedHashMap;

/**
 * 积分商城
 */
public class IntegralShopActivity extends BaseActivity<ShopView, ShopPresenter> implements View.OnClickListener, ShopView {
    private View loadingView;
    private View errorView;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private ItemRemoveReceiver removeReceiver;
    private TextView coinNumberText;
    private SharedPreferences preferences;
    private ProductListAdapter2 adapter;
    private ListView productList;
    private RelativeLayout titleLayout;
    private boolean isResumed;
    private BroadcastReceiver exitReceiver;

    @Override
    public ShopPresenter createPresenter() {
        return new ShopPresenter(appContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isResumed becomes false in onPause, so refreshData reloads only on resumes after the
        // first.
        isResumed = true;
        // appContext is already set, because BaseActivity assigns it before the presenter and
        // views are created.
        preferences = IntegralShopPrefs.getInstance(appContext).getPrefs(appContext);
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("BROADCAST_ACTION_EXIT_INTEGRAL_SHOP".equals(action)) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_ACTION_EXIT_INTEGRAL_SHOP");
        // Registered after super.onCreate, so initData has already registered removeReceiver; both
        // receivers are local broadcasts and are unregistered in releaseResources.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(exitReceiver, filter);
    }

    @Override
    protected void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(IntegralShopResourceIds.LayoutIds.tonkencoin_integralshop_main_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LogUtils.d("myl", "IntegralShopActivity1::onCreate");
        errorStub = (ViewStub) findViewById(IntegralShopResourceIds.ViewIds.network_error_view);
        titleLayout = (RelativeLayout) findViewById(IntegralShopResourceIds.ViewIds.integralshop_title_layout);
        loadingStub = (ViewStub) findViewById(IntegralShopResourceIds.ViewIds.loading_view);
        coinNumberText = (TextView) findViewById(IntegralShopResourceIds.ViewIds.tokencoin_coin_number);
        ((ImageView) findViewById(IntegralShopResourceIds.ViewIds.integralshop_icon_back)).setOnClickListener(this);
        productList = (ListView) findViewById(IntegralShopResourceIds.ViewIds.integralexchange_product_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit type "1" marks leaving the main shop; the detail screen sends "2".
        IntegralShopTracker.uploadProductBack(appContext, "1");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    private class ItemRemoveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and intents without an action.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("com.tokencoins.integralshop.remove_item")) {
                // A remove_item broadcast must carry an IntegralProduct under "removeItem", and
                // the adapter must already exist, since both are used without checks.
                IntegralProduct product = (IntegralProduct) intent.getSerializableExtra("removeItem");
                LogUtils.i("myl", " ItemRemoveReceiver移除一个对象:" + product.getPakageName());
                adapter.removeProductsByPackage(product);
            } else if (action.equals("com.tokencoins.integralshop.shop_close")) {
                finish();
            }
        }
    }

    @Override
    protected void refreshData() {
        // Reloads from the categories already in the adapter, and only after a pause and once a
        // first load has produced an adapter.
        if (!isResumed && presenter != null && adapter != null) {
            presenter.loadCommodities(adapter.getCatagories());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateCoinNumber();
        // A store_f000 event is recorded on every resume, including the first.
        IntegralShopTracker.uploadStoreView(appContext);
    }

    @Override
    protected void releaseResources() {
        // commit writes synchronously, so hasBuyVip is false in storage before the receivers are
        // unregistered.
        preferences.edit().putBoolean("hasBuyVip", false).commit();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(removeReceiver);
        IntegralShopTracker.shutdownExecutor();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(exitReceiver);
    }
    
    @Override
    protected void initData() {
        removeReceiver = new ItemRemoveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tokencoins.integralshop.remove_item");
        filter.addAction("com.tokencoins.integralshop.shop_close");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(removeReceiver, filter);
        // Initializes the shop manager only if needed, before the first load depends on it.
        if (!IntegralShopManager.getInstance().isInitialized()) {
            IntegralShopManager.getInstance().init(getApplicationContext());
        }
        loadProducts();
    }

    private void loadProducts() {
        if (!NetUtil.isNetWorkAvailable(appContext)) {
            showErrorView();
        } else {
            // loadProducts runs once per activity from initData, so the loading stub is inflated
            // only once; showLoading relies on loadingView being set here.
            loadingView = loadingStub.inflate();
            showLoading();
            CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // The query runs off the main thread; its results come back through
                    // onCatagoriesLoaded or onLoadFailed.
                    presenter.queryData();
                }
            });
        }
    }

    @Override
    public void onCatagoriesLoaded(final LinkedHashMap<Integer, CommodityCatagory> catagories) {
        // Posted to the main thread because the presenter may call back from the background thread
        // that ran queryData; the new adapter replaces any earlier one.
        CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter = new ProductListAdapter2(IntegralShopActivity.this, catagories);
                productList.setAdapter(adapter);
                hideLoading();
            }
        });
    }

    @Override
    public void onLoadFailed() {
        hideLoading();
        showErrorView();
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        // Guarded because the loading view is never inflated when the network was unavailable at
        // start.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showErrorView() {
        Toast.makeText(appContext, IntegralShopResourceIds.StringIds.integralshop_get_module_failed, Toast.LENGTH_SHORT).show();
        // The stub is inflated at most once and the result cached, since a ViewStub cannot be
        // inflated twice.
        if (errorStub != null && errorView == null) {
            errorView = errorStub.inflate();
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        titleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IntegralShopResourceIds.ViewIds.integralshop_icon_back) {
            IntegralShopTracker.uploadProductBack(appContext, "1");
            finish();
        }
    }

    public void updateCoinNumber() {
        TokenCoinApi tokencoinApi = TokenCoinApi.getInstance(appContext);
        int coinCount = tokencoinApi.getCoinBalance();
        // Negative balances are shown as 0.
        if(coinCount < 0) {
            coinCount = 0;
        }
        if (coinNumberText != null) {
            coinNumberText.setText(coinCount + "");
        }
    }
}
