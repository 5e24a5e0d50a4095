/*
 * Does the work behind TokenCoinApi. On the first successful init it opens the database, passes
 * the ad id to the core TokenCoinManager and sets the account. It also creates the integral wall
 * and the pending request queue, initialises AwardManager and only then marks itself initialised.
 * Later init calls only pass the ad id again, and a call made while another init runs returns at
 * once. Price and purchase lookups use the high-concurrency HTTP adapter and the pending queue
 * uses the low-concurrency one, while purchases and the wall go through IntegralWallManager, with
 * the wall shown by starting AwardDownloadActivity.
 */
package com.evrotia.commerce.tokencoin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sytadex.utils.net.HttpAdapter;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PendingRequestQueue;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.database.DatabaseOpener;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadActivity;

import java.util.List;

/**
 * 消费品SDK管理类。
 * <p>供 {@link TokenCoinApi} 调用，负责进行初始化，积分墙启动等具体操作。</p>
 */
public class TokenCoinManager {
    private static TokenCoinManager instance;
    private Context appContext;
    private boolean initialized;
    private boolean initializing;
    private final String channel = "C2";

    private boolean helpDialogEnabled;

    private TokenCoinManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Created on the first call with that call's context; later contexts are ignored.
     */
    public static TokenCoinManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenCoinManager(context);
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 初始化SDK，包括账户Id和Ad Id的初始化。
     *
     * @param initParams initParam
     */
    public void init(TokenCoinInitParams initParams) {
        // Only the flag test and set happen under the class lock; the setup below runs outside it.
        // initializing is reset when the setup ends, even by a throw, so a later call can retry.
        synchronized (TokenCoinManager.class) {
            // A second caller returns without waiting, so just after it returns isInitialized()
            // can still be false.
            if (initializing) {
                return;
            }
            initializing = true;
        }

        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin", "TokenCoinManager::init-->" + initParams.toString());
        }

        try {
        // The steps run in this order. If any of them throws, initialized stays false and the next
        // init starts over from the database step.
        if (!initialized) {
            DatabaseOpener.getInstance(appContext);

            com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().init(appContext,
                    initParams.googleAdId);

            //账户初始化
            AccountManager.getInstance(appContext).initAccountId(initParams.accountId);
            //积分墙初始化
            IntegralWallManager.getInstance(appContext);
            PendingRequestQueue.getInstance().init(appContext, new TokenCoinOperHttpHandler(appContext,
                    HttpAdapterFactory.getLowConcurrencyAdapter(appContext)));

            AwardManager.getInstance(appContext).init();

            // Set only after every setup step above has succeeded.
            initialized = true;
        } else {
            // On a re-init only the ad id reaches the core manager; the accountId in these params
            // is ignored, and switchAccountId is the way to change the account.
            com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().init(appContext,
                    initParams.googleAdId);
        }
        } finally {
            initializing = false;
        }
    }

    /**
     * 未初始化时，根据上次保存的初始化参数来初始化服务。
     */
    public void initWithStoredParams() {
        // Does nothing once initialised. The loaded params may hold nulls if nothing was ever
        // saved.
        if (!isInitialized()) {
            TokenCoinInitParams initParams = TokenCoinInitParams.load(appContext);
            init(initParams);
        }
    }

    public String getAccountId() {
        // Reads the id from the AccountInfo that AccountManager holds right now.
        return AccountManager.getInstance(appContext).getAccountInfo().getAccountId();
    }

    public void switchAccountId(String accountId) {
        // The availability check lives in TokenCoinApi, so direct callers of this method bypass
        // it.
        AccountManager.getInstance(appContext).switchAccount(accountId, true);
    }

    /**
     * Created on the first price query and reused for every later one.
     */
    ServicePriceHttpHandler httpClient;

    /**
     * 查询服务价格。
     *
     * @param serviceId  联网请求，取消订阅请求，抽奖请求，观看广告请求，提交口令请求。
     * @param adPos     广告位Id。
     * @param listener 查询价格回调，用于获取服务价格查询结果
     */
    public void queryServicePrice(int[] serviceId, int[] adPos,
                                  ServicePriceHttpHandler.ServicePriceListener listener) {
        if (serviceId == null || adPos == null || serviceId.length != adPos.length) {
            throw new IllegalArgumentException("serviceIds和adPosIds不能为null， 且长度必须一致！");
        }

        //记录接口请求
        if (LogUtils.sIsLog) {
            String strServiceIds = "";
            int count = serviceId.length;
            for (int i = 0; i < count; i++) {
                strServiceIds += serviceId[i] + ", ";
            }
            String strAdPosIds = "";
            count = adPos.length;
            for (int i = 0; i < count; i++) {
                strAdPosIds += adPos[i] + ", ";
            }
            LogUtils.i("tokencoin", String.format(
                    "TokenCoinManager::queryServicePrice-->serviceIds:[%s], adPosIds:[%s]",
                    strServiceIds, strAdPosIds));
        }

        // The high-concurrency adapter is used here, unlike the low-concurrency one given to the
        // pending request queue in init.
        if (httpClient == null) {
            httpClient = new ServicePriceHttpHandler(appContext,
                    HttpAdapterFactory.getHighConcurrencyAdapter(appContext));
        }

        httpClient.query(serviceId, adPos, listener);
    }

    /**
     * 查询指定商品的购买情况。
     *
     * @param activity       上下文
     * @param commodityIdList 商品Id列表
     * @param needLogin  当需要更换或登录账号时，是否需要主动登录
     * @param listener       购买商品回调
     */
    public void requestPurchasedCommodities(final Activity activity,
                                            final List<String> commodityIdList, boolean needLogin,
                                            final PurchasedCommodityHttpRequest.PurchasedCommodityCallback listener) {
        if (LogUtils.sIsLog) {
            String strCommodityIds = "";
            for (String s : commodityIdList) {
                strCommodityIds += s + ", ";
            }
            LogUtils.i("tokencoin", String.format(
                    "TokenCoinManager::requestPurchasedCommoditys-->commodityIdList:[%s]",
                    strCommodityIds));
        }

        // The first argument is the inverse of needLogin, and the request itself is sent only from
        // the success callback.
        AccountManager.getInstance(appContext).login(!needLogin, activity, true,
                new AccountManager.LoginListener() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                // The id is re-read from AccountManager after login instead of being taken from
                // the accountInfo argument.
                String accountId = AccountManager.getInstance(appContext).getAccountInfo().getAccountId();
                HttpAdapter httpClient = HttpAdapterFactory
                        .getHighConcurrencyAdapter(appContext);
                PurchasedCommodityHttpRequest.queryPurchasedCommodities(appContext, accountId,
                        commodityIdList, httpClient, listener);
            }

            @Override
            public void onLoginFail() {
                // Only the failure path checks listener for null; on success it is handed to the
                // HTTP request as is.
                if (listener != null) {
                    listener.onPurchasedFail();
                }
            }
        });
    }

    /**
     * 获得当前账号下的游戏币。
     *
     * @return token币数量
     */
    public int getCoinBalance() {
        // Returns the integral held in the current AccountInfo; TokenCoinApi.hasEnoughCoins
        // compares prices against this value.
        return AccountManager.getInstance(appContext).getAccountInfo().getIntegral();
    }

    /**
     * 购买指定商品。
     *
     * @param commodityInfo 商品信息
     * @param listener      购买商品监听器
     * @return 该次购买商品的请求Code
     */
    public String purchaseCommodity(CommodityInfo commodityInfo,
                                    IntegralWallManager.PurchaseListener listener) {
        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin",
                    "TokenCoinManager::purchaseCommodityI-->" + commodityInfo.toString());
        }

        // Nothing is checked here, so direct callers bypass TokenCoinApi's null and isValid check.
        return IntegralWallManager.getInstance(appContext).purchaseCommodity(commodityInfo, listener);
    }

    /**
     * 启动消费品积分墙。
     *
     * @param context       上下文
     * @param commodityInfo 需要购买的商品（如果不需要购买指定商品可以传null）
     * @param listener      购买商品监听器
     * @param needHelpDialog 进入积分墙页面后，是否需要弹帮助提示框
     */
    public void openIntegralWall(Context context, int advPosId, CommodityInfo commodityInfo,
                                 IntegralWallManager.PurchaseListener listener, boolean needHelpDialog) {
        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin", "TokenCoinManager::openIntegralwall-->advPosid:" + advPosId
                    + ", commodityInfo:" + (commodityInfo == null ? "null" : commodityInfo.toString()));
        }

        // The commodity and listener are stored on the shared IntegralWallManager before the
        // Activity starts, so the wall uses them; a second call replaces both.
        IntegralWallManager integralWall = IntegralWallManager.getInstance(appContext);
        integralWall.setCommodity(commodityInfo);
        integralWall.setPurchaseListener(listener);
        setHelpDialog(helpDialogEnabled);

        // The ad position is recorded on the core manager's product before the wall opens.
        com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct()
                .setAdvPosId(appContext, advPosId);

        Intent intent = new Intent(context, AwardDownloadActivity.class);
        // The needHelpDialog argument reaches the wall only through this extra.
        intent.putExtra("key_open_help_dialog", needHelpDialog);
        // The action is built from the caller's package name, for example
        // "com.example.app.tokencoin.integralwall".
        intent.setAction(context.getPackageName() + ".tokencoin.integralwall");
        // The intent adds no FLAG_ACTIVITY_NEW_TASK, so callers normally pass an Activity context.
        context.startActivity(intent);
    }

    public void setHelpDialog(boolean needHelpDialog) {
    }
}
