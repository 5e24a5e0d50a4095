/*
 * Requests the recommended-app list for the current product's ad position through the HTTP
 * adapter, reports the outcome through AppAdsDataRequestListener, and keeps the last good reply in
 * encrypted settings. fetchAppAds queues the request, and its callback checks the reply status and
 * the datas array, saves the raw array under one key and hands parse's result to the listener.
 * getDefaultData reads that same key back through the same parse, so cached and fresh data are
 * filtered alike.
 */
package com.evrotia.commerce.tokencoin.http;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;
import com.jb.ga0.commerce.util.http.GoHttpHeadUtil;
import com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet;
import com.evrotia.commerce.tokencoin.core.EncryptedPrefs;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取积分墙的应用推荐数据
 */
public class AppAdsDataHttpHandler extends GoHttpPostHandlerForNet {
	/**
	 * Settings key shared by fetchAppAds, which writes the raw datas array text, and
	 * getDefaultData, which reads it.
	 */
	private static final String KEY_LAST_APP_ADS = "key_last_app_ads";

	private HttpAdapter httpAdapter;

	public AppAdsDataHttpHandler(Context context, HttpAdapter httpAdapter) {
		super(context);
		this.httpAdapter = httpAdapter;
	}

	/**
	 * 请求当前广告位的推荐应用。结果在网络线程回调；成功时保存应答，作为之后请求失败时的默认数据。
	 */
	public void fetchAppAds(final AppAdsDataRequestListener listener) {
		// Without a network the failure is reported at once on the caller's thread, before any
		// onStart, and no request is queued.
		if (!NetUtil.isNetWorkAvailable(mContext)) {
			listener.onAppAdsRequestFail(-1);
			return;
		}
		int advPosId = TokenCoinManager.getInstance().getProduct().advPosId;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("advposid", advPosId);
		// The current time appended as rd makes each request's URL differ.
		THttpRequest httpRequest = new THttpRequest("https://wall.example/IntegralWall/appAds?rd="
				+ System.currentTimeMillis(), new IConnectListener() {

			@Override
			public void onStart(THttpRequest request) {
				listener.onAppAdsRequestStart();
			}

			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				JSONObject json = (JSONObject) response.getResponse();
				// Any status other than 1 fails with -3 before the datas array is looked at.
				if (GoHttpPostHandlerForNet.parseResult(json).mStatus != 1) {
					listener.onAppAdsRequestFail(-3);
					return;
				}
				JSONArray datas = json.optJSONArray("datas");
				// A missing or non-array datas fails with -2; an empty array passes, is saved and
				// gives an empty success list.
				if (datas == null) {
					listener.onAppAdsRequestFail(-2);
					return;
				}
				// The unfiltered array is saved before parsing, so the cached text may hold items
				// that parse later drops.
				EncryptedPrefs settings = PrefsHolder.getInstance(mContext).getSettings();
				settings.putString(KEY_LAST_APP_ADS, datas.toString());
				settings.commit();
				listener.onAppAdsRequestSuccess(parse(datas));
			}

			@Override
			public void onException(THttpRequest request, HttpResponse response, int reason) {
				// Both exception paths meet here, so each is logged once and the listener gets the
				// raw reason.
				onException(request, reason);
			}

			@Override
			public void onException(THttpRequest request, int reason) {
				LogUtils.w("tokencoin", "AppAdsDataHttpHandler::fetchAppAds-->onException-->reason:" + reason);
				listener.onAppAdsRequestFail(reason);
			}
		});
		httpRequest.setParamMap(createPostParams(map, "1"));
		httpRequest.setProtocol(1);
		httpRequest.setTimeoutValue(10 * 1000);
		httpRequest.setRequestPriority(10);
		httpRequest.setOperator(new AdvertJsonOperator(false, false));
		httpAdapter.addTask(httpRequest);
		// Counted once per queued request, whether or not it later succeeds.
		HttpRequestRecorder.getInstance().record(getClass(), "advPosId:" + advPosId);
	}

	/**
	 * 默认数据：上一次请求成功得到的推荐；从未成功过时为空列表。
	 */
	public static List<AppAdDataBean> getDefaultData(Context context) {
		// A null here means no reply was ever saved; unreadable text is logged and also gives an
		// empty list, so callers never get null.
		String last = PrefsHolder.getInstance(context).getSettings().getString(KEY_LAST_APP_ADS, null);
		if (last != null) {
			try {
				return parse(new JSONArray(last));
			} catch (JSONException e) {
				LogUtils.e("tokencoin", "AppAdsDataHttpHandler::getDefaultData-->", e);
			}
		}
		return new ArrayList<AppAdDataBean>();
	}

	private static List<AppAdDataBean> parse(JSONArray datas) {
		List<AppAdDataBean> list = new ArrayList<AppAdDataBean>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject item = datas.optJSONObject(i);
			// Items that are not objects, or whose pkgname is missing or empty, are skipped; for
			// [{"pkgname":"a"},{"title":"b"},7] only the first becomes a bean.
			if (item != null && item.optString("pkgname").length() > 0) {
				list.add(new AppAdDataBean(item));
			}
		}
		return list;
	}

	@Override
	protected JSONObject createHead() {
		JSONObject head = new JSONObject();
		// Any exception while building is printed, and the head is returned with the keys put so
		// far.
		try {
			head.put("pversion", 20); // 协议版本
			head.put("aid", GoHttpHeadUtil.getAndroidId(mContext)); // android id
			head.put("gadid", TokenCoinManager.getInstance().getUserId()); // 用户唯一标识
			head.put("goid", StatisticsManager.getGOID(mContext)); // GO统计生成的用户识别号
			head.put("cid", TokenCoinManager.getInstance().getProduct().id); // 产品id
			head.put("cversion", GoHttpHeadUtil.getVersionCode(mContext)); // 应用内部版本号
			head.put("local", GoHttpHeadUtil.getLocal(mContext)); // 用户地区
			head.put("lang", GoHttpHeadUtil.getLanguage(mContext)); // 语言
			head.put("sdk", android.os.Build.VERSION.SDK_INT); // android系统版本号
			head.put("net", GoHttpHeadUtil.getNetType(mContext)); // 网络类型
		} catch (Exception e) {
			e.printStackTrace();
		}
		return head;
	}

	public interface AppAdsDataRequestListener {
		void onAppAdsRequestStart();

		void onAppAdsRequestSuccess(List<AppAdDataBean> list);

		/**
		 * @param reason -1：无网络；-2：应答中没有推荐数据；-3：服务器返回状态错误；其他：网络异常原因
		 */
		void onAppAdsRequestFail(int reason);
	}
}
