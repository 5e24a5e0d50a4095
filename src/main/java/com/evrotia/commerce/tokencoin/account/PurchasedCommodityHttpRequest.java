/*
 * Asks a remote service which of the given commodity ids an account has purchased, and reports the
 * parsed list or a failure through PurchasedCommodityCallback. queryPurchasedCommodities checks
 * connectivity and builds a listener that parses the JSON reply. It then hands off to
 * sendPurchasedRequest, which assembles the form parameters and queues the request on the supplied
 * HttpAdapter. A reply counts as success only when result.status equals 1, and its datas object is
 * then parsed together with the requested ids.
 */
package com.evrotia.commerce.tokencoin.account;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.sytadex.go.gostaticsdk.utiltool.UtilTool;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;
import com.jb.ga0.commerce.util.GoogleMarketUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;
import com.jb.ga0.commerce.util.io.StringUtils;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.http.HttpRequestRecorder;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedCommodityHttpRequest {

    public interface PurchasedCommodityCallback {
        public void onPurchasedFail();

        public void onPurchasedSuccess(List<PurchasedCommodity> purchasedList);
    }

    public static void queryPurchasedCommodities(final Context context, final String accountId,
            final List<String> commodityIds, HttpAdapter mHttpAdapter,
            final PurchasedCommodityCallback callback) {
        LogUtils.i("tokencoin",
                "PurchasedCommodityHttpRequest::queryCommoditysIsPuchased-->accountId:" + accountId);
        // With no network, failure is reported synchronously on the caller's thread and nothing is
        // queued.
        if (!NetUtil.isNetWorkAvailable(context)) {
            if (callback != null) {
                callback.onPurchasedFail();
            }
        } else {
            // 发送网络请求
            IConnectListener connectListener = new IConnectListener() {

                @Override
                public void onStart(THttpRequest arg0) {
                }

                @Override
                public void onFinish(THttpRequest arg0, IResponse response) {
                    // A JSONException from an unparsable body or a missing result or datas object
                    // is only logged, so in that case the callback gets neither success nor
                    // failure.
                    try {
                        final JSONObject json = new JSONObject(StringUtils.toString(response
                                .getResponse()));
                        LogUtils.v("tokencoin",
                                "PurchasedCommodityHttpRequest::queryCommoditysIsPuchased-->onFinish, json:"
                                        + json);
                        JSONObject result = json.getJSONObject("result");
                        // A status of 1 means success; any other value, such as 0, goes to
                        // onPurchasedFail.
                        boolean isSuccess = 1 == (json != null ? result.getInt("status") : 0);
                        if (isSuccess) {
                            if (callback != null) {
                                JSONObject jsonData = json.getJSONObject("datas");
                                callback.onPurchasedSuccess(PurchasedCommodity.parseFromJson(jsonData, commodityIds));
                            }
                        } else {
                            if (callback != null) {
                                callback.onPurchasedFail();
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e("tokencoin", "error-->", e);
                    }
                }

                // Both exception overloads turn transport errors into onPurchasedFail.
                @Override
                public void onException(THttpRequest arg0,
                        HttpResponse arg1, int arg2) {
                    if (callback != null) {
                        callback.onPurchasedFail();
                    }
                }

                @Override
                public void onException(THttpRequest arg0, int arg1) {
                    if (callback != null) {
                        callback.onPurchasedFail();
                    }
                }
            };
            sendPurchasedRequest(context, accountId, commodityIds, mHttpAdapter, connectListener);
        }
    }

    /**
     * <br>
     * 功能简述:构造公共数据头
     * 
     * @param context
     * @return
     */
    private static JSONObject buildPublicHead(Context context) {
        // Returns null for a null context. Otherwise, any exception while filling fields is
        // printed and the partly filled object is still returned, without the fields after the one
        // that failed.
        if (context == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cid", TokenCoinManager.getInstance().getProduct().id);
            json.put("goid", UtilTool.getGOId(context));
            json.put("aid", GoHttpHeadUtil.getAndroidId(context));
            json.put("country", GoHttpHeadUtil.getLocal(context));
            json.put("channel", GoHttpHeadUtil.getUid(context));
            // Sends 1 when the market app is installed and 0 when it is not.
            json.put("hasmarket", GoogleMarketUtils.isMarketExist(context)?1:0);
            // Sends the lowercased default language code, for example "en".
            json.put("lang", Locale.getDefault().getLanguage().toLowerCase());
            json.put("net", NetworkChecker.getNetType(context));
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Screen size in pixels as width*height, for example "1080*1920".
            json.put("dpi", metrics.widthPixels + "*" + metrics.heightPixels);
            json.put("sys", Build.VERSION.RELEASE);
            json.put("sdk", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void sendPurchasedRequest(final Context context, final String accountId,
            final List<String> commodityIds, HttpAdapter httpAdapter, IConnectListener listener) {
        THttpRequest httpRequest = null;
        try {
            // The rd parameter carries the current time in milliseconds, so each request URL
            // differs.
            httpRequest = new THttpRequest("https://csr.service.example/consume_record/common?funid=1&rd="
                    + System.currentTimeMillis(), listener);
            LogUtils.i("debug", "request:https://csr.service.example/consume_record/common?funid=1&rd=");
        } catch (Exception e2) {
            LogUtils.e("tokencoin",
                    "PurchasedCommodityHttpRequest::queryCommodityPurchasingInfoInner-->(error, "
                            + (e2 != null ? e2.getMessage() : "==") + ")");
        }

        // Runs only if the request object was created; the catch covers only JSON building.
        try {
            if (httpRequest != null) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject jsonObj = new JSONObject();
                // 整体数据
                JSONObject pHead = buildPublicHead(context);
                jsonObj.put("phead", pHead);
                // 单独数据区分开
                StringBuffer sb = new StringBuffer();
                // Each id is followed by '#', so ["a","b"] becomes "a#b#" and an empty list gives
                // an empty string.
                for (Iterator<String> iterator = commodityIds.iterator(); iterator.hasNext();) {
                    String id = iterator.next();
                    sb.append(id + "#");
                }
                jsonObj.put("commodityIds", sb.toString());
                jsonObj.put("userAccount", accountId);
                // The whole payload travels as one JSON string in the data field, next to fixed
                // handle, shandle and pfunid values.
                hashMap.put("data", StringUtils.toString(jsonObj));
                hashMap.put("handle", "0");
                hashMap.put("shandle", "0");
                hashMap.put("pfunid", "1");
                httpRequest.setParamMap(hashMap);
                httpRequest.setProtocol(1);
                // A timeout value of 2000 and priority 10 are set on the request before it is
                // queued.
                httpRequest.setTimeoutValue(2000);
                httpRequest.setRequestPriority(10);
                httpRequest.setOperator(new AdvertJsonOperator());
                httpAdapter.addTask(httpRequest);
                // The request is recorded only after it has been queued on the adapter.
                HttpRequestRecorder.getInstance().record(PurchasedCommodityHttpRequest.class, null);
            } else {
                LogUtils.e("tokencoin",
                        "PurchasedCommodityHttpRequest::queryCommodityPurchasingInfoInner-->error, httpRequest is null)");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
