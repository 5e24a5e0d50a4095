/*
 * Adapts the HTTP library's connection callbacks to two abstract ones: a finished request becomes
 * onSuccess with the reply turned into a string, and both exception overloads become onFail with
 * the library's reason, while onStart does nothing.
 */
package com.evrotia.commerce.tokencoin.http.callback;

import com.jb.ga0.commerce.util.io.StringUtils;
import com.sytadex.utils.net.IConnectListener;
import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

/**
 * 配置请求的回调：应答内容以 JSON 文本交给 onSuccess，网络异常交给 onFail。
 * Both run on the HTTP worker thread.
 */
public abstract class ConfigResponseListener implements IConnectListener {

	public abstract void onSuccess(String json);

	/**
	 * @param errorCode -1：无网络；其他：网络异常原因或HTTP状态码
	 */
	public abstract void onFail(int errorCode);

	@Override
	public void onStart(THttpRequest request) {
	}

	@Override
	public void onFinish(THttpRequest request, IResponse response) {
		// Every finished request is passed on as success; no status is checked before onSuccess.
		onSuccess(StringUtils.toString(response.getResponse()));
	}

	@Override
	public void onException(THttpRequest request, HttpResponse response, int reason) {
		onFail(reason);
	}

	@Override
	public void onException(THttpRequest request, int reason) {
		onFail(reason);
	}
}
