/*
 * Public entry point of the token-coin SDK, kept as a lazily created, double-checked singleton
 * over the application context. Most calls log their arguments when LogUtils.sIsLog is set and
 * then go to this package's TokenCoinManager. Balance listening goes straight to AccountManager
 * and award pages go to AwardManager. init must come first: it initialises the manager and then
 * saves the params, so that TokenCoinManager.initWithStoredParams can reload them later. Argument
 * checks for price queries and purchases run here before delegation, and getCoinBalance feeds
 * hasEnoughCoins.
 */
package com.evrotia.commerce.tokencoin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

import java.util.List;

/**
 * 消费品SDK对外接口类。
 */
public class TokenCoinApi {
    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile TokenCoinApi instance;
    private Context appContext;

    private TokenCoinApi(Context context) {
        // Only the application context is kept, so an Activity passed by the first caller is not
        // retained by the singleton.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static TokenCoinApi getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (TokenCoinApi.class) {
                if (instance == null) {
                    instance = new TokenCoinApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化消费品SDK配置，包括Ad Id和账号Id。
     * <p> 注：必须先调用该方法，否则无法正常使用后续功能。</p>
     *
     * @param initParams 消费品SDK初始化参数
     */
    public void init(TokenCoinInitParams initParams) {
        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin", "TokenCoinApi::init-->" + initParams.toString() + ", process:"
                    + AppUtils.getCurrProcessName(appContext));
        }
        // Saving comes after the manager's init, so a throw there leaves nothing saved. An init
        // that returns early because another is still running still saves these params.
        TokenCoinManager.getInstance(appContext).init(initParams);
        //初始化之后保存参数，方便由自己重新初始化
        initParams.save(appContext);
    }

    /**
     * 是否已初始化完成。
     *
     * @return {@code true} 表示初始化已完成，{@code false} 则表示未完成。
     */
    public boolean isInitialized() {
        // This flag turns true only after a first full init in the manager finishes without
        // throwing.
        return TokenCoinManager.getInstance(appContext).isInitialized();
    }

    /**
     * 查询当前账号的唯一标识。
     *
     * @return 账号Id
     */
    public String getAccountId() {
        return TokenCoinManager.getInstance(appContext).getAccountId();
    }

    /**
     * 切换账号。配置不支持传入帐号时只打印错误日志，不切换。
     *
     * @param newAccountId 账号Id
     */
    public void switchAccountId(String newAccountId) {
        // The core manager's isProductAvailable gates switching, and TokenCoinInitParams.save uses
        // the same check to decide whether to persist the account id.
        if (com.evrotia.commerce.tokencoin.core.TokenCoinManager.isProductAvailable()) {
            LogUtils.i("tokencoin", "TokenCoinApi::swtichAccoutId-->id:" + newAccountId);
            TokenCoinManager.getInstance(appContext).switchAccountId(newAccountId);
        } else {
            Log.e("tokencoin", "当前是对内使用的包且配置不支持传入帐号，不能切换帐号ｉｄ");
        }
    }

    /**
     * 查询服务价格。
     *
     * @param adPos     应用内广告位标识
     * @param serviceId  联网请求，取消订阅请求，抽奖请求，观看广告请求，提交口令请求。
     * @param listener 查询价格回调，用于获取服务价格查询结果
     */
    public void queryServicePrice(int[] serviceId, int[] adPos, ServicePriceHttpHandler.ServicePriceListener listener) {
        // The arrays are paired by index, so serviceId[i] goes with adPos[i]; for example {1, 2}
        // with {10} throws here. Note that serviceId is the first parameter.
        if (serviceId == null || adPos == null || serviceId.length != adPos.length) {
            throw new IllegalArgumentException("serviceIds和adPosIds不能为null， 且长度必须一致！");
        }

        //记录接口请求
        if (LogUtils.sIsLog) {
            // These strings keep a trailing separator, so serviceId {1, 2} logs as "[1, 2, ]".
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
            LogUtils.i("tokencoin", String.format("TokenCoinApi::queryServicePrice-->serviceIds:[%s], adPosIds:[%s]",
                    strServiceIds, strAdPosIds));
        }

        // The manager repeats the same length check and logging before it queries.
        TokenCoinManager.getInstance(appContext).queryServicePrice(serviceId, adPos, listener);
    }

    /**
     * 查询指定商品的购买情况。
     *
     * @param activity       上下文
     * @param commodityIds   商品Id列表
     * @param autoLogin      当需要更换或登录账号时，是否需要主动登录
     * @param purchasedCommodityCallback 购买商品回调
     */
    public void requestPurchasedCommodities(Activity activity, List<String> commodityIds, boolean autoLogin,
                                            PurchasedCommodityHttpRequest.PurchasedCommodityCallback purchasedCommodityCallback) {
        if (LogUtils.sIsLog) {
            String strCommodityIds = "";
            // A null commodityIds list throws here only when logging is on; otherwise it is passed
            // through unchanged.
            for (String s : commodityIds) {
                strCommodityIds += s + ", ";
            }
            LogUtils.i("tokencoin", String.format("TokenCoinApi::requestPurchasedCommoditys-->commodityIdList:[%s]",
                    strCommodityIds));
        }

        // autoLogin becomes the manager's needLogin, which passes its inverse to
        // AccountManager.login.
        TokenCoinManager.getInstance(appContext).requestPurchasedCommodities(activity, commodityIds, autoLogin,
                purchasedCommodityCallback);
    }

    /**
     * 获得当前账号下的游戏币。
     *
     * @return token币数量
     */
    public int getCoinBalance() {
        // Returns the integral of the AccountInfo that AccountManager holds right now; unlike
        // registerBalanceListener, it starts no load.
        return TokenCoinManager.getInstance(appContext).getCoinBalance();
    }

    /**
     * 注册游戏币监听器。
     *
     * @param listener 游戏币余额监听器
     */
    public void registerBalanceListener(final BalanceListener listener) {
        // The load runs even when listener is null, and its results are then dropped.
        AccountManager.getInstance(appContext).loadTokenCoin(AccountManager.TokenCoinLoadControl.Always, new
                CoinCallback() {
            @Override
            public void onEvent(Object... args) {
                if (listener != null) {
                    AccountInfo ac = AccountManager.getInstance(appContext).getAccountInfo();
                    // The callback ignores its args and re-reads AccountManager's current account
                    // info, reporting 0 when none is held.
                    listener.onBalanceLoaded(ac != null ? ac.getIntegral() : 0);
                }
            }

            @Override
            public void onCode(int result) {
                if (listener != null) {
                    // The code from AccountManager is forwarded unchanged as the error.
                    listener.onError(result);
                }
            }
        });
    }

    /**
     * 当前账号下的游戏币是否满足商品价格。
     *
     * @param commodityPrice token币数量
     * @return true / false
     */
    public boolean hasEnoughCoins(int commodityPrice) {
        int coins = getCoinBalance();
        // The check is inclusive: with a balance of 50, a price of 50 gives true and a price of 51
        // gives false.
        return coins >= commodityPrice;
    }

    /**
     * 购买指定商品。
     *
     * @param commodityInfo 商品信息
     * @param listener      购买商品监听器
     * @return 该次购买商品的请求Code
     */
    public String purchaseCommodity(CommodityInfo commodityInfo, IntegralWallManager.PurchaseListener listener) {
        // Validation runs before logging, so a bad commodity is never logged; what counts as valid
        // is up to CommodityInfo.isValid.
        if (commodityInfo == null || !commodityInfo.isValid()) {
            throw new IllegalArgumentException("commodityInfo不能为空，且应有效！");
        }

        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin", "TokenCoinApi::purchaseCommodityI-->" + commodityInfo.toString());
        }

        // Returns the request code that IntegralWallManager hands back through the manager.
        return TokenCoinManager.getInstance(appContext).purchaseCommodity(commodityInfo, listener);
    }

    /**
     * 启动积分墙。
     *
     * @param context       上下文
     * @param commodityInfo 待购买商品
     * @param listener      购买商品监听器
     */
    public void openIntegralWall(Context context, int advPosId, CommodityInfo commodityInfo,
                                 IntegralWallManager.PurchaseListener listener) {
        // This overload turns the help dialog off.
        openIntegralWall(context, advPosId, commodityInfo, listener, false);
    }

    /**
     * 启动消费品平台积分墙。
     *
     * @param context        上下文
     * @param commodityInfo  需要购买的商品（如果不需要购买指定商品可以传null）
     * @param listener       购买商品监听器
     * @param needHelpDialog 进入积分墙页面后，是否需要弹帮助提示框
     */
    public void openIntegralWall(Context context, int advPosId, CommodityInfo commodityInfo,
                                 IntegralWallManager.PurchaseListener listener, boolean needHelpDialog) {
        if (LogUtils.sIsLog) {
            LogUtils.i("tokencoin", "TokenCoinApi::openIntegralwall-->advPosid:" + advPosId
                    + ", commodityInfo:" + (commodityInfo == null ? "null" : commodityInfo.toString()));
        }
        // commodityInfo may be null here; it is passed on as is.
        TokenCoinManager.getInstance(appContext).openIntegralWall(context, advPosId, commodityInfo, listener,
                needHelpDialog);
    }

    /**
     * 已获得积分、积分倍增或返还积分的确认界面。
     *
     * @param needShare    是否需要分享
     * @param needResult   是否需要回调得到结果，true表示要回调值
     * @param awardTipsId  奖励提示文字
     * @param awardIconId  奖励视图图标资源Id
     */
    public void showAwardView(Context context, AwardViewType type, boolean needShare, boolean needResult,
                              int awardTipsId, int awardIconId) {
        // This call skips TokenCoinManager and gives AwardManager the caller's context rather than
        // appContext.
        AwardManager.getInstance(context).openAwardPage(context, type, needShare, needResult, awardTipsId, awardIconId);
    }

    /**
     * Receives the outcome of registerBalanceListener: onBalanceLoaded gets the account integral,
     * or 0 when there is no account info, and onError gets AccountManager's result code.
     */
    public interface BalanceListener {
        /**
         * 游戏币余额获取成功。
         *
         * @param coins 游戏币数量
         */
        void onBalanceLoaded(int coins);

        /**
         * 游戏币获取失败。
         *
         * @param code 返回码
         */
        void onError(int code);
    }
}
