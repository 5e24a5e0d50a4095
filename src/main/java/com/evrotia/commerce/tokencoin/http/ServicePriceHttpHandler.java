/*
 * Asks a pricing server what each (service id, ad position id) pair costs and passes the priced
 * pairs to a ServicePriceListener. query checks the listener and the network, then builds a POST
 * request through createRequest and queues it on the supplied HttpAdapter. The request head comes
 * from the overridden createHead, and the body holds one serviceid/adposid object per pair. When
 * the reply arrives, onFinish checks its status and hands the JSON to parseServicePrices, which
 * looks up each pair under a "serviceId_adPosId" key. The listener gets -1 for no network, -2 when
 * nothing is priced, -3 for a bad status, or the adapter's own exception reason.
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
import com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.ServicePrice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取接口价格(询价)
 */
public class ServicePriceHttpHandler extends GoHttpPostHandlerForNet {
	/**
	 * Supplied by the caller; this handler only adds tasks to it, so when requests run is decided
	 * by the adapter.
	 */
	private HttpAdapter httpAdapter;

	public ServicePriceHttpHandler(Context context, HttpAdapter httpAdapter) {
		super(context);
		this.httpAdapter = httpAdapter;
	}

	/**
	 * serviceIds and adPosIds are parallel arrays: index i of each forms one pair, both in the
	 * request body and when the reply is parsed. A null listener throws before any work is done.
	 * With no network the listener gets onFail(-1) at once and nothing is queued. Otherwise the
	 * result arrives later through the IConnectListener callbacks below.
	 */
	public void query(final int[] serviceIds, final int[] adPosIds, final ServicePriceListener listener) {
		if (LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "ServicePriceHttpHandler::query-->serviceIds:" + serviceIds.toString()
					+ ", adPosIds:" + adPosIds.toString());
		}
		if (listener == null) {
			throw new IllegalArgumentException("ServicePriceHttpHandler-->listener不能为空！");
		}
		if (!NetUtil.isNetWorkAvailable(mContext)) {
			listener.onFail(-1);
		} else {
			THttpRequest httpRequest = createRequest(serviceIds, adPosIds, new IConnectListener() {

				@Override
				public void onStart(THttpRequest arg0) {

				}

				@Override
				public void onFinish(THttpRequest arg0, IResponse arg1) {
					JSONObject json = (JSONObject) arg1.getResponse();
					LogUtils.v("tokencoin", "ServicePriceHttpHandler::query==onFinish-->json=" + json.toString());
					// 获取返回信息码
					if (GoHttpPostHandlerForNet.parseResult(json).mStatus == 1) {
						// Only a status of 1 gets as far as parsing; any other status goes to
						// onFail(-3) without reading datas.
						List<ServicePrice> servicePrices = parseServicePrices(serviceIds, adPosIds, json);
						// A null list (no datas object) and an empty list (no pair priced) both
						// count as failure -2, so onSuccess never receives an empty list.
						if (servicePrices == null || servicePrices.isEmpty()) {
							// 请求失败
							LogUtils.i("tokencoin", "LogServicePriceQueryListener::onServicePriceQueryFail");
							listener.onFail(-2);
						} else {
							// 请求成功
							if (LogUtils.sIsLog) {
								LogUtils.i("tokencoin", "LogServicePriceQueryListener::onServicePriceQuerySuccess");
								if (servicePrices != null && servicePrices.size() > 0) {
									for (ServicePrice serviceRequestInfo : servicePrices) {
										LogUtils.d("tokencoin", "LogServicePriceQueryListener::onServicePriceQuerySuccess-->"
												+ serviceRequestInfo.toString());
									}
								}
							}
							listener.onSuccess(servicePrices);
						}
					} else {
						// 请求失败
						LogUtils.i("tokencoin", "LogServicePriceQueryListener::onServicePriceQueryFail");
						listener.onFail(-3);
					}
				}

				@Override
				public void onException(THttpRequest arg0, HttpResponse arg1, int arg2) {
					// This variant drops the HttpResponse and forwards only the reason, so both
					// exception callbacks end in the same onFail call.
					onException(arg0, arg2);
				}

				@Override
				public void onException(THttpRequest request, int reason) {
					LogUtils.w("tokencoin", "TokenCoinOperHttpHandler::requestTokenCoinOper-->onException-->reason:"
							+ reason);
					LogUtils.i("tokencoin", "LogServicePriceQueryListener::onServicePriceQueryFail");
					// The adapter's reason code is passed on unchanged as the failure reason.
					listener.onFail(reason);
				}
			});
			httpAdapter.addTask(httpRequest);
			// Each queued query is recorded under this class, with no extra detail.
			com.evrotia.commerce.tokencoin.http.HttpRequestRecorder.getInstance().record(getClass(), null);
		}
	}

	/**
	 * Walks the requested pairs rather than the keys of datas, so entries the server sends for
	 * pairs that were not asked about are ignored. Returns null only when datas is absent;
	 * otherwise it returns a list that may be empty.
	 */
	private List<ServicePrice> parseServicePrices(int[] serviceIds, int[] adPosIds, JSONObject json) {
		JSONObject datas = json.optJSONObject("datas");
		if (datas == null) {
			return null;
		}

		List<ServicePrice> servicePrices = new ArrayList<ServicePrice>();
		int count = serviceIds.length;
		for (int i = 0; i < count; i++) {
			int serviceId = serviceIds[i];
			int adPosId = adPosIds[i];
			// Example: serviceIds {5, 7} with adPosIds {1, 2} look up the keys "5_1" and "7_2".
			JSONObject item = datas.optJSONObject(serviceId + "_" + adPosId);
			if (item != null) {
				int type = item.optInt("type", -1);
				double price = item.optDouble("price", -1);
				// A missing type or price defaults to -1 and so drops the pair. A price of 0 is
				// kept, but the type must be positive.
				if (price >= 0 && type > 0) {
					ServicePrice servicePrice = new ServicePrice(serviceId, adPosId, price, type);
					servicePrices.add(servicePrice);
				}
			}
		}

		return servicePrices;
	}

	/**
	 * 创建询价请求HTTP请求
	 */
	private THttpRequest createRequest(int[] serviceIds, int[] adPosIds, IConnectListener connectListener) {
		// post参数
		HashMap<String, Object> map = new HashMap<String, Object>();

		// infos作为post中的其中的一项
		JSONArray datas = new JSONArray();
		// A JSONException stops the loop, leaving datas with only the pairs added before it; the
		// request is still built with that partial list.
		try {
			for (int i = 0; i < serviceIds.length; i++) {
				JSONObject info = new JSONObject();
				info.put("serviceid", serviceIds[i]);
				info.put("adposid", adPosIds[i]);
				datas.put(info);
			}
		} catch (JSONException e) {
			LogUtils.e("tokencoin", "createTHttpRequest-->error", e);
		}
		// The pair list goes under the infos key of the map that is handed to the inherited
		// createPostParams.
		map.put("infos", datas);

		// 获取询价的url
		String url;
		THttpRequest httpRequest = null;
		try {
			// The URL selects function 2. The rd parameter is left empty here, whereas
			// TokenCoin4AwardHttpHandler appends the current time.
			url = "http://currency.example/gocurrency/common?funid=2&rd=";

			httpRequest = new THttpRequest(url, connectListener);
			LogUtils.i("reqlog", "request:" + url);
		} catch (Exception e) {
			LogUtils.e("tokencoin", "createTHttpRequest-->error", e);
		}

		// 配置post参数
		HashMap<String, String> postParamMap = createPostParams(map, "2");
		// The function id "2" given to createPostParams matches funid=2 in the URL.
		httpRequest.setParamMap(postParamMap);
		httpRequest.setProtocol(1);
		// The timeout is 10 * 1000 = 10000 ms.
		httpRequest.setTimeoutValue(10 * 1000);
		httpRequest.setRequestPriority(10);
		AdvertJsonOperator operator = new AdvertJsonOperator(false, false);
		httpRequest.setOperator(operator);

		if (LogUtils.sIsLog) {
			LogUtils.d("tokencoin", "ServicePriceHttpHandler::createTHttpRequest-->" + postParamMap);
		}

		return httpRequest;
	}

	/**
	 * Fills the head with app build, device, locale and user identifiers read at call time;
	 * requesttime is stamped on every call. entranceId, official, coordinates and positions are
	 * fixed values. If any step throws, the stack trace is printed and the partly filled head is
	 * still returned.
	 */
	@Override
	protected JSONObject createHead() {
		JSONObject head = new JSONObject();
		try {
			head.put("pversion", 20); // 协议版本
			head.put("aid", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getAndroidId(mContext)); // android id
			head.put("gadid", TokenCoinManager.getInstance().getUserId()); // 用户唯一标识
			head.put("goid", StatisticsManager.getGOID(mContext)); // GO统计生成的用户识别号
			head.put("cid", TokenCoinManager.getInstance().getProduct().id); // 产品id
			head.put("cversion", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getVersionCode(mContext)); // 应用内部版本号
			head.put("cversionname",
					com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getVersionName(mContext)); // 应用对外版本号
			head.put("channel", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getUid(mContext)); // 用户渠道
			String local = com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getLocal(mContext);
			LogUtils.d("tokencoin", "ServicePriceHttpHandler::createHead-->local:" + local);
			head.put("local", local); // 用户地区
			head.put("lang", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getLanguage(mContext)); // 语言
			head.put("dpi", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getDeviceDIP(mContext)); // 屏幕dpi
			head.put("sdk", android.os.Build.VERSION.SDK_INT); // android系统版本号
			head.put("sys", android.os.Build.VERSION.RELEASE); // android系统版本名字
			head.put("model", android.os.Build.MODEL); // 设备型号
			head.put("requesttime", System.currentTimeMillis()); // 请求时间，毫秒
			head.put("entranceId", 0);
			head.put("official", 0);
			head.put("hasmarket",
					com.jb.ga0.commerce.util.http.GoHttpHeadUtil.isExistGoogleMarket(mContext) ? 1 : 0); // 是否有google market，0代表无，1代表有
			head.put("net", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getNetType(mContext)); // 网络类型
			head.put("coordinates", "0#0");
			head.put("positions", "0#0#0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return head;
	}

	/**
	 * Called from the IConnectListener created in query, or directly from query when there is no
	 * network.
	 */
	public interface ServicePriceListener {
		/**
		 * 请求成功
		 * 
		 * @param servicePrices
		 *            解析到的价格
		 */
		public void onSuccess(List<ServicePrice> servicePrices);

		/**
		 * 请求失败
		 * 
		 * @param reason
		 *            -1:无网络；-2：没有解析到价格；-3：服务器返回状态错误；其他：网络异常原因
		 */
		public void onFail(int reason);
	}
}
