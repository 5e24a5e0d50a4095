/*
 * Entry point of the game SDK: init() wires logging, statistics, Facebook, payment, event
 * tracking, startup reporting and the alarm-based upload schedule, and the other static methods
 * delegate to those parts. init() must run first, from Application.onCreate, because it sets
 * appContext and the client credentials that later calls rely on. Missing configuration or
 * libraries are reported through ExceptionUtil, and init keeps going after each report.
 */
package com.tortetix.gamesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.utiltool.UtilTool;
import com.tortetix.gamesdk.account.openid.OpenIdHelper;
import com.tortetix.gamesdk.account.user.LoginUserStore;
import com.tortetix.gamesdk.common.config.ManifestConfig;
import com.tortetix.gamesdk.common.exception.ExceptionUtil;
import com.tortetix.gamesdk.common.model.GameUser;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.event.EventTracker;
import com.tortetix.gamesdk.facebook.FacebookManager;
import com.tortetix.gamesdk.facebook.callback.LoginCallback;
import com.tortetix.gamesdk.facebook.callback.ShareCallback;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.pay.PayManager;
import com.tortetix.gamesdk.pay.callback.PatchCodeListener;
import com.tortetix.gamesdk.pay.callback.PurchaseListener;
import com.tortetix.gamesdk.pay.core.PayException;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.gamesdk.pay.core.SkuDetails;
import com.tortetix.gamesdk.pay.operation.PatchCodeDialog;
import com.tortetix.gamesdk.statistics.StatisticsHelper;
import com.tortetix.firebasesdk.statistic.StatisticAlarmScheduler;
import com.tortetix.http.HttpLog;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 此类为gamesdk主要接口类
 */

public class GameSdk {
    /**
     * Filled by init() from the app's manifest config, and empty until then.
     */
    public static String clientId;
    public static String clientSecret;
    public static String rsaPublicKey;
    public static Context appContext;

    private static boolean initialized = false;

    /**
     * 在Application的onCreate中调用进行初始化操作
     * 参数为Application对象
     */
    public static void init(Application application) {
        appContext = application;
        // Debug logging is turned on only when a "gamesdk" folder exists on external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/gamesdk");
        if (file.exists()) {
            setDebug(true);
        }

        StatisticsHelper.init();

        //判定打点是否存在，如果不存在则异常提示
        try {
            // Only checks that the statistics library is on the classpath, and reports it if
            // absent.
            Class.forName("com.sytadex.go.gostaticsdk.StatisticsManager");
        } catch (ClassNotFoundException e) {
            ExceptionUtil.report("Need to add staticssdk_vxxx_svnxxx.jar in mode");
        }

        // 关于facebook，程序已经自动兼容，如果没有包含facebook代码，则不会尝试调用
        try {
            // Looked up by name first, so apps built without Facebook skip initSdk instead of
            // failing.
            Class.forName("com.facebook.FacebookSdk");
            FacebookManager.initSdk(application);
        } catch (ClassNotFoundException e) {
            GameLog.logDebug("did not compile facebook sdk");
        }
        //获取appid&secret&rsaPublicKey
        String[] arr = ManifestConfig.readAppConfig(application);
        // The config array holds client ID, secret and RSA key at indices 0, 1 and 2.
        clientId = arr[0];
        clientSecret = arr[1];
        rsaPublicKey = arr[2];
        // Each empty value is reported, and initialization continues.
        if (TextUtils.isEmpty(clientId)) {
            ExceptionUtil.report("application gomo_game_app_clientid" + " can not be empty ");
        }

        if (TextUtils.isEmpty(clientSecret)) {
            ExceptionUtil.report("application gomo_game_app_secret" + " can not be empty ");
        }

        if (TextUtils.isEmpty(rsaPublicKey)) {
            ExceptionUtil.report("application gomo_game_rsa_publicKey" + " can not be empty ");
        }

        //初始化支付
        PayManager.init(application, rsaPublicKey);

        //仅在主进程中执行
        String processName = getCurrentProcessName(application);
        // Event tracking starts only in the process named like the package; a null name from a
        // failed lookup also skips it.
        if (processName != null && processName.equals(application.getPackageName())) {
            EventTracker.init();
        }

        //UP统计
        application.registerActivityLifecycleCallbacks(new StartupReporter());

        //启动统计调度
        StatisticAlarmScheduler.getInstance(GameSdk.appContext).start();

        GameLog.logDebug("game sdk init success");
    }

    /**
     * 设置debug模式
     */
    public static void setDebug(boolean bDebug) {
        GameLog.setDebugEnabled(bDebug);
        HttpLog.setDebug(bDebug);
        UtilTool.enableLog(bDebug);
    }

    /**
     * 用于判断Sdk是否已经初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 获得当前用户openid
     * 如果都空，默认返回GOID方式的openid
     *
     * @return 当前用户openid
     */
    @Deprecated
    public static String getUserId() {
        String uid = LoginUserStore.getUid();
        if (!TextUtils.isEmpty(uid)) {
            // A logged-in uid gives an open ID of type 1; otherwise the GOID-based open ID is
            // used.
            return OpenIdHelper.buildOpenId(uid, 1);
        } else {
            return OpenIdHelper.getGoIdOpenId();
        }
    }


    /**
     * 获取当前用户信息
     * 优先级当前游戏登录用户，否则返回GoId方式的匿名用户,所以当前用户不可能为null.
     * 此方法取代已废弃的getUserId()
     *
     * @return 当前用户信息
     */
    public static GameUser getCurrentUser() {
        String uid = LoginUserStore.getUid();
        String openId;
        if (!TextUtils.isEmpty(uid)) {
            openId = OpenIdHelper.buildOpenId(uid, 1);
        } else {
            openId = OpenIdHelper.getGoIdOpenId();
        }
        // The user always has an open ID; uid may be empty when nobody is logged in.
        GameUser user = new GameUser(openId);
        user.setUid(uid);
        return user;
    }

    /**
     * facebook登录
     *
     * @param loginCallback
     */
    public static void facebookLogin(Activity activity, LoginCallback loginCallback) {
        FacebookManager.login(activity, loginCallback);
    }

    /**
     * Facebook 登出
     */
    public static void facebookLogout() {
        FacebookManager.logout();
    }


    /**
     * Facebook结果返回
     */
    public static void onFacebookActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * facebook 分享
     *
     * @param context
     * @param title
     * @param description
     * @param url
     * @param imageUrl
     * @param callback
     */
    public static void facebookShare(final Activity context, String title, String description, String url, String imageUrl, ShareCallback callback) {
        FacebookManager.shareLink(context, title, description, url, imageUrl, callback);
    }

    /**
     * 开始支付
     */
    public static void startPurchase(Activity context, String gameOrderId, String skuCode, int requestCode, String extraInfo, PurchaseListener listener) {
        // Built before validation so the failure callback still receives the order.
        OrderInfo orderInfo = new OrderInfo(gameOrderId, skuCode, extraInfo, "", false);
        // gameOrderId is checked as an open ID, and if valid it is also stored as the order's
        // openId.
        if (!OpenIdHelper.isValidOpenId(gameOrderId)) {
            if (listener != null) {
                // Result code -1 marks an invalid ID; a null listener gets no notice.
                listener.onPayFailure(orderInfo, new PayResult(-1, "openid error"));
            }
            return;
        }
        orderInfo.setOpenId(gameOrderId);
        PayManager.requestPreorder(context, requestCode, orderInfo, listener);
    }

    /**
     * 支付回调结果
     */
    public static boolean handlePayResult(int requestCode, int resultCode, Intent data) throws PayException {
        return PayManager.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * patch补单
     */
    public static void queryPurchase(Activity context, String gameOrderId, PatchCodeListener listener) {
        PatchCodeDialog.showPatchCodeDialog(context, gameOrderId, listener);
    }

    /**
     * 提交反馈问题
     *
     * @param typeList 反馈问题类型列表
     * @param detail   反馈详情
     * @param contact  联系方式
     * @param callback 反馈结果回调
     */
    public static void submitFeedback(List<String> typeList, String detail, String contact, FeedbackCallback callback) {
        ApiClient.submitFeedback(typeList, detail, contact, callback);
    }

    public static void recordEvent(String name, Map<String, String> data) {
        EventTracker.recordEvent(name, data);
    }

    private static String getCurrentProcessName(Context context) {

        // Finds this process's name by matching its pid among the running app processes; null if
        // no match.
        int pid = android.os.Process.myPid();
        String processName = null;
        @SuppressWarnings("static-access")
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * 根据订单号获取订单信息
     *
     * @param googleOrderId 订单号
     * @return 订单信息
     */
    public static SkuDetails getPayOrder(String googleOrderId) {
        // Delegates the lookup by store order ID to PayManager.
        return PayManager.queryPurchase(googleOrderId);
    }
}
