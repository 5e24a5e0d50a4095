/*
 * Sends a request with no body fields for function 5 to the currency server, choosing the test or
 * live host by the static useTestServer flag. query rejects a null listener, reports onFail(-1)
 * when offline, and otherwise builds the request with createRequest and queues it on the supplied
 * HttpAdapter. The listener itself becomes the request's connection callback, so it handles the
 * reply. The head built by createHead has the same fields as the price handler's, plus the user
 * tag as utm_source.
 */
package com.evrotia.commerce.tokencoin.http;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.utils.net.HttpAdapter;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.http.AdvertJsonOperator;
import com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.http.callback.ConfigResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public class TokenCoin4AwardHttpHandler extends GoHttpPostHandlerForNet {
	private HttpAdapter httpAdapter;
	/**
	 * Static, so changing it switches the host for every instance. It is read each time
	 * createRequest runs, so it takes effect on the next query.
	 */
	public static boolean useTestServer = false; //是否使用测试服务器

	public TokenCoin4AwardHttpHandler(Context context, HttpAdapter httpAdapter) {
		super(context);
		this.httpAdapter = httpAdapter;
	}

	public void query(final ConfigResponseListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("TokenCoin4AwardHttpHandler-->listener不能为空！");
		}
		if (!NetUtil.isNetWorkAvailable(mContext)) {
			listener.onFail(-1);
		} else {
			// The cast throws ClassCastException unless the listener also implements
			// IConnectListener. The no-network branch above reports the failure without needing
			// the cast.
			THttpRequest httpRequest = createRequest((IConnectListener) listener);
			httpAdapter.addTask(httpRequest);
			// Recorded only when a request is actually queued.
			HttpRequestRecorder.getInstance().record(getClass(), null);
		}
	}

	/**
	 * 创建HTTP请求
	 */
	private THttpRequest createRequest(IConnectListener connectListener) {
		// 获取url
		String url;
		THttpRequest httpRequest = null;
		try {
			// The current time in milliseconds is appended after rd=, so a call at 123456 ms
			// requests "...&rd=123456" and each request gets its own URL. The logged url omits
			// that suffix.
			url = useTestServer ? "http://currency-test.example/gocurrency/common?funid=5&rd=" : "http://currency.example/gocurrency/common?funid=5&rd=";

			//添加时间戳
			httpRequest = new THttpRequest(url + System.currentTimeMillis(), connectListener);
			LogUtils.i("reqlog", "request:" + url);
		} catch (Exception e) {
			LogUtils.e("tokencoin", "createTHttpRequest-->error", e);
		}

		// 配置post参数
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The empty map means no body fields are sent. The function id "5" matches funid=5 in the
		// URL.
		HashMap<String, String> postParamMap = createPostParams(map, "5");
		httpRequest.setParamMap(postParamMap);
		httpRequest.setProtocol(1);
		httpRequest.setTimeoutValue(10 * 1000);
		httpRequest.setRequestPriority(10);
		AdvertJsonOperator operator = new AdvertJsonOperator(false, false);
		httpRequest.setOperator(operator);

		return httpRequest;
	}

	/**
	 * Same fields as the price handler's head, plus utm_source taken from TokenCoinManager's user
	 * tag. An exception while filling the head is printed and the partial head is returned.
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
			LogUtils.d("tokencoin", "TokenCoin4AwardHttpHandler::createHead-->local:" + local);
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
			head.put("utm_source", TokenCoinManager.getInstance().getUserTag()); // 用户标签
			LogUtils.i("tokencoin", "createHead:" + head);
			LogUtils.i("tokencoin", "utm_source:" + TokenCoinManager.getInstance().getUserTag());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return head;
	}
}
