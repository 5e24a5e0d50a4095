/*
 * Lists the products of one category passed in the launching intent and shows the coin balance.
 * BaseActivity's onCreate runs initViews, which sets the layout, reads the category and builds the
 * list adapter. onResume refreshes the list and balance, and reloads the category through the
 * presenter only after the screen has been paused once. Leaving by the back key or the back icon
 * records a product_back event with exit type "2".
 */
package com.evrotia.commerce.tokencoin.integralshop.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.NetUtil;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds;
import com.evrotia.commerce.tokencoin.integralshop.adapter.ProductListAdapter;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.model.ShopModel;
import com.evrotia.commerce.tokencoin.integralshop.presenter.ShopDetailPresenter;
import com.evrotia.commerce.tokencoin.integralshop.statistics.IntegralShopTracker;

import java.util.LinkedHashMap;

public class IntegralDetailActivity extends BaseActivity<ShopView, ShopDetailPresenter> implements View.OnClickListener, ShopView {
    private Context context;
    private ViewStub networkErrorStub;
    private View networkErrorView;
    private TextView coinNumberText;
    private SharedPreferences preferences;
    private CommodityCatagory catagory;
    private ProductListAdapter adapter;
    private ListView productList;
    private RelativeLayout titleLayout;
    private boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isResumed starts true and turns false in onPause, so refreshData skips the reload on the
        // first resume and reloads on every later one.
        isResumed = true;
        // context is already set here, because super.onCreate ran initViews, which assigns it.
        preferences = IntegralShopPrefs.getInstance(context).getPrefs(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IntegralShopResourceIds.ViewIds.integralshop_icon_back){
            IntegralShopTracker.uploadProductBack(context, "2");
            finish();
        }
    }

    @Override
    public ShopDetailPresenter createPresenter() {
        return new ShopDetailPresenter(appContext);
    }

    @Override
    protected void initViews() {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(IntegralShopResourceIds.LayoutIds.tonkencoin_integralshop_main_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        titleLayout = (RelativeLayout) findViewById(IntegralShopResourceIds.ViewIds.integralshop_title_layout);
        networkErrorStub = (ViewStub) findViewById(IntegralShopResourceIds.ViewIds.network_error_view);
        context = getApplicationContext();

        // Without network the error view is shown, but the list is still built from the intent's
        // category.
        if (!NetUtil.isNetWorkAvailable(context)) {
            showNetworkError();
        }

        // The intent must carry a CommodityCatagory under "more" with at least one product, since
        // its description and first product are used without null or empty checks.
        catagory = (CommodityCatagory) getIntent().getSerializableExtra("more");
        ((ImageView) findViewById(IntegralShopResourceIds.ViewIds.integralshop_icon_back)).setOnClickListener(this);
        ((TextView)findViewById(IntegralShopResourceIds.ViewIds.integralshop_descript_title)).setText(catagory.getDescript());
        coinNumberText = (TextView) findViewById(IntegralShopResourceIds.ViewIds.tokencoin_coin_number);
        productList = (ListView) findViewById(IntegralShopResourceIds.ViewIds.integralexchange_product_list);
        adapter = new ProductListAdapter(this, catagory);
        productList.setAdapter(adapter);

        // Records a product_i000 event with the first product's service id each time the screen is
        // created.
        IntegralShopTracker.uploadProductClick(context, ((IntegralProduct) catagory.getCommodityList().get(0)).getServiceid() + "");
    }

    @Override
    protected void initData() {}

    @Override
    protected void refreshData() {
        if (!isResumed) {
            loadCatagories();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateCoinNumber();
    }

    private void loadCatagories() {
        if (adapter != null) {
            // Starts the query from the category the list currently shows; the callback then
            // replaces the adapter with one built on the loaded detail category.
            catagory = adapter.getCategory();
        }
        presenter.queryDataDetail(catagory, new ShopModel.CatagoryCallback() {
            @Override
            public void onCatagoryLoaded(CommodityCatagory detailCatagory) {
                adapter = new ProductListAdapter(IntegralDetailActivity.this, detailCatagory);
                productList.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onCatagoriesLoaded(LinkedHashMap<Integer, CommodityCatagory> detailCatagories) { }

    @Override
    public void onLoadFailed() { }

    public void updateCoinNumber() {
        TokenCoinApi tokencoinApi = TokenCoinApi.getInstance(context);
        int coinCount = tokencoinApi.getCoinBalance();
        // Negative balances are shown as 0.
        if(coinCount < 0) {
            coinCount = 0;
        }
        if (coinNumberText != null) {
            coinNumberText.setText(coinCount + "");
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon both record exit type "2"; the icon path calls finish
        // directly, so each exit sends only one event.
        super.onBackPressed();
        IntegralShopTracker.uploadProductBack(context, "2");
    }

    /**
     *  显示网络错误
     */
    public void showNetworkError() {
        Toast.makeText(context, IntegralShopResourceIds.StringIds.integralshop_get_module_failed, Toast.LENGTH_SHORT).show();
        // A ViewStub can be inflated only once, so the inflated view is cached and reused on later
        // calls.
        if (networkErrorStub != null && networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }
        if (networkErrorView != null) {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        // INVISIBLE hides the title bar but keeps its space in the layout.
        titleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void releaseResources() {
        // Shuts down and clears the tracker's shared static executor when this screen is
        // destroyed.
        IntegralShopTracker.shutdownExecutor();
    }
}
