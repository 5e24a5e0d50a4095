/*
 * Fetches the shop's commodity categories in one POST through the HTTP adapter and reports them
 * through DataListener. setDataListener hands the listener to the request callback and queues the
 * request; the callback checks the reply status, turns the datas array into a type-keyed ordered
 * map with parseCatagories, and calls either onSuccess or onFail. createHead overrides the
 * parent's head builder with device, user, product and time fields.
 */
package com.evrotia.commerce.tokencoin.integralshop.data;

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
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分商城的商品模块：向服务器请求商品分类及各类的商品。
 */
public class DataLoader extends GoHttpPostHandlerForNet {
	private HttpAdapter httpAdapter;

	public DataLoader(Context context, HttpAdapter httpAdapter) {
		super(context);
		this.httpAdapter = httpAdapter;
	}

	/**
	 * Setting a listener starts the module request, and its answer goes to that listener, on the
	 * HTTP thread.
	 */
	public void setDataListener(final DataListener listener) {
		// Without a network onFail(-1) runs at once on the caller's thread and nothing is queued.
		if (!NetUtil.isNetWorkAvailable(mContext)) {
			listener.onFail(-1);
			return;
		}
		THttpRequest httpRequest = new THttpRequest("http://currency.example/gocurrency/common?funid=3&rd="
				+ System.currentTimeMillis(), new IConnectListener() {
			@Override
			public void onStart(THttpRequest request) {
			}

			@Override
			public void onFinish(THttpRequest request, IResponse response) {
				JSONObject json = (JSONObject) response.getResponse();
				// Any status other than 1 gives -3 without parsing.
				if (GoHttpPostHandlerForNet.parseResult(json).mStatus != 1) {
					listener.onFail(-3);
					return;
				}
				LinkedHashMap<Integer, CommodityCatagory> catagories = parseCatagories(json);
				// An empty map, whether datas was missing or held no objects, is reported as -2
				// rather than as an empty success.
				if (catagories.isEmpty()) {
					listener.onFail(-2);
				} else {
					listener.onSuccess(catagories);
				}
			}

			@Override
			public void onException(THttpRequest request, HttpResponse response, int reason) {
				// Both exception overloads meet here, so the reason is logged and passed on once.
				onException(request, reason);
			}

			@Override
			public void onException(THttpRequest request, int reason) {
				LogUtils.w("myl", "DataLoader::onException-->reason:" + reason);
				listener.onFail(reason);
			}
		});
		httpRequest.setParamMap(createPostParams(new HashMap<String, Object>(), "3"));
		httpRequest.setProtocol(1);
		httpRequest.setTimeoutValue(10 * 1000);
		httpRequest.setRequestPriority(10);
		httpRequest.setOperator(new AdvertJsonOperator(false, false));
		httpAdapter.addTask(httpRequest);
	}

	/**
	 * Keyed by commodity type, in the server's order; the adapters look categories up by type.
	 */
	private static LinkedHashMap<Integer, CommodityCatagory> parseCatagories(JSONObject json) {
		// A later category with an already seen type replaces the earlier one's value but keeps
		// the earlier position, so types [2, 5, 2] give order 2, 5 with the third entry's data.
		LinkedHashMap<Integer, CommodityCatagory> catagories = new LinkedHashMap<Integer, CommodityCatagory>();
		JSONArray datas = json.optJSONArray("datas");
		// A missing datas array ends the loop at once and leaves the map empty.
		for (int i = 0; datas != null && i < datas.length(); i++) {
			JSONObject data = datas.optJSONObject(i);
			if (data != null) {
				CommodityCatagory catagory = new CommodityCatagory(data);
				catagories.put(catagory.getCommodityType(), catagory);
			}
		}
		return catagories;
	}

	@Override
	protected JSONObject createHead() {
		JSONObject head = new JSONObject();
		// Any exception is printed and the head keeps the keys put so far; requesttime is read
		// anew on each call.
		try {
			head.put("pversion", 20); // 协议版本
			head.put("aid", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getAndroidId(mContext)); // android id
			head.put("gadid", TokenCoinManager.getInstance().getUserId()); // 用户唯一标识
			head.put("goid", StatisticsManager.getGOID(mContext)); // GO统计生成的用户识别号
			head.put("cid", TokenCoinManager.getInstance().getProduct().id); // 产品id
			head.put("cversion", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getVersionCode(mContext)); // 应用内部版本号
			head.put("local", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getLocal(mContext)); // 用户地区
			head.put("lang", com.jb.ga0.commerce.util.http.GoHttpHeadUtil.getLanguage(mContext)); // 语言
			head.put("requesttime", System.currentTimeMillis()); // 请求时间，毫秒
		} catch (Exception e) {
			e.printStackTrace();
		}
		return head;
	}

	public interface DataListener {
		void onSuccess(LinkedHashMap<Integer, CommodityCatagory> catagories);

		void onFail(int errorCode);
	}
}
