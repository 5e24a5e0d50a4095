/*
 * Posts one account operation, such as opening an account, claiming an award, redeeming a
 * commodity or signing in, to the integral wall server. It then turns the JSON reply into balance
 * updates and a callback. requestTokenCoinOper checks the network and calls sendRequest.
 * sendRequest builds a plain phead parameter from buildPhead and an encoded oper parameter from
 * buildOperParams, then queues the request on the HttpAdapter. onFinish reads success and
 * errorCode, stores the returned integral and diamond in AccountManager when success is 1, and
 * maps known error codes to -11, -12 and -13 before notifying. With logging on, the listener is
 * wrapped in LogTokenCoinOperListener so every outcome is logged first.
 */
package com.evrotia.commerce.tokencoin.http;

import android.content.Context;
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
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币操作请求
 * 
 */
public class TokenCoinOperHttpHandler {
	private Context context;
	private HttpAdapter httpAdapter;

	public TokenCoinOperHttpHandler(Context context, HttpAdapter httpAdapter) {
		this.context = context;
		this.httpAdapter = httpAdapter;
	}

	/**
	 * The listener may be null; notifyFail and notifySuccess then skip the callback. Without
	 * network the failure -1 is reported synchronously, and nothing is recorded or queued.
	 */
	public void requestTokenCoinOper(TokenCoinOperation tokenCoinOper, TokenCoinOperListener l) {
		if (LogUtils.sIsLog) {
			LogUtils.i("TokenCoinOperHttpHandler", "TokenCoinOperHttpHandler::requestTokenCoinOper-->"
					+ tokenCoinOper.toString());
			// For operation type 1 (open account) the call stack is also logged, showing which
			// caller started it.
			if (tokenCoinOper.getOperType() == 1) {
				LogUtils.v("TokenCoinOperHttpHandler", "TokenCoinOperHttpHandler::requestTokenCoinOper-->",
						new Throwable("打印堆栈"));
			}

			// The wrap happens before the final copies below, so both the async callbacks and the
			// offline failure go through the logging wrapper.
			l = new LogTokenCoinOperListener(l);
		}

		if (NetUtil.isNetWorkAvailable(context)) {
			// Final copies so the anonymous listener can capture them.
			final TokenCoinOperation operation = tokenCoinOper;
			final TokenCoinOperListener callback = l;
			com.evrotia.commerce.tokencoin.http.HttpRequestRecorder.getInstance().record(getClass(), "operType:" + tokenCoinOper.getOperType());
			TokenCoinOperHttpHandler.sendRequest(context, tokenCoinOper, httpAdapter,
					new IConnectListener() {

						@Override
						public void onStart(THttpRequest arg0) {
						}

						@Override
						public void onFinish(THttpRequest arg0, IResponse arg1) {
							JSONObject json;
							try {
								// The response is turned into a string and parsed again. Malformed
								// JSON, or a missing success or errorCode field, throws
								// JSONException and ends in onFail(-1).
								json = new JSONObject(StringUtils.toString(arg1.getResponse()));
								if (LogUtils.sIsLog) {
									LogUtils.v("TokenCoinOperHttpHandler",
											"TokenCoinOperHttpHandler::requestTokenCoinOper-->onFinish-->" + (json != null ? json.toString() : "json is null!"));
								}

								// 请求结果
								int success = -1;
								if (json != null) {
									success = json.getInt("success");
								}

								// 请求出错原因
								String errorCode = "";
								if (json != null) {
									errorCode = json.getString("errorCode");
								}

								// 通知结果
								TokenCoinResult result = parseResult(context, json);
								// On success the balances are stored before the listener is told,
								// so a listener reading AccountManager sees the new values. Even
								// when success is 1, errorCode "0005" still updates the balances
								// but reports -11.
								if (success == 1) {
									// 更新金币余额
									if (result != null) {
										AccountManager.getInstance(context).updateIntegral(operation.getUserAccount(),
												result.integral);
										// 更新钻石余额
										AccountManager.getInstance(context).updateDiamond(operation.getUserAccount(),
												result.diamond);
									}

									if ("0005".equals(errorCode)) {
										notifyFail(operation, callback, -11);
									} else {
										notifySuccess(operation, callback, result);
									}
								} else {
									// 处理特殊错误
									if ("0003".equals(errorCode)) {
										// "0003" maps to -12 and "0004" to -13. Any other code
										// passes the server's success value through: for example,
										// success 0 with an unlisted code gives onFail(0).
										notifyFail(operation, callback, -12);
									}
									else if ("0004".equals(errorCode)) {
										notifyFail(operation, callback, -13);
									} else {
										notifyFail(operation, callback, success);
									}
								}
							} catch (JSONException e) {
								LogUtils.e("TokenCoinOperHttpHandler",
										"TokenCoinOperHttpHandler::requestTokenCoinOper-->", e);
								notifyFail(operation, callback, -1);
							}
						}

						@Override
						public void onException(THttpRequest arg0, HttpResponse arg1, int arg2) {
							// Drops the HttpResponse and forwards only the reason, so both
							// exception callbacks report the same way.
							onException(arg0, arg2);
						}

						@Override
						public void onException(THttpRequest request, int reason) {
							LogUtils.w("TokenCoinOperHttpHandler",
									"TokenCoinOperHttpHandler::requestTokenCoinOper-->onException-->reason:" + reason);
							notifyFail(operation, callback, reason);
						}
					});
		} else {
			notifyFail(tokenCoinOper, l, -1);
		}
	}

	/**
	 * 构建phead标签
	 */
	private static JSONObject buildPhead(Context context) {
		// Returns null for a null context; sendRequest still passes that result to
		// StringUtils.toString.
		if (context == null) {
			return null;
		}

		JSONObject phead = new JSONObject();
		try {
			phead.put("cid", TokenCoinManager.getInstance().getProduct().id);
			phead.put("goid", UtilTool.getGOId(context));
			phead.put("aid", GoHttpHeadUtil.getAndroidId(context));
			phead.put("country", GoHttpHeadUtil.getLocal(context));
			phead.put("channel", GoHttpHeadUtil.getUid(context));
			phead.put("hasmarket", GoogleMarketUtils.isMarketExist(context) ? 1 : 0);
			// Taken from the default Locale and lower-cased, unlike the GoHttpHeadUtil values used
			// for the other fields.
			phead.put("lang", Locale.getDefault().getLanguage().toLowerCase()); // 小写
			phead.put("net", NetworkChecker.getNetworkType(context));
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metric = new DisplayMetrics();
			display.getMetrics(metric);
			// Despite the key, this is the screen size in pixels as width*height, e.g.
			// "1080*1920", not a density.
			phead.put("dpi", metric.widthPixels + "*" + metric.heightPixels);
			//android系统版本
			phead.put("sys", android.os.Build.VERSION.RELEASE);
			phead.put("sdk", android.os.Build.VERSION.SDK_INT);
		} catch (Exception e) {
			// Fields added before the failure stay, so a partial phead is still sent.
			e.printStackTrace();
		}
		
		return phead;
	}

	/**
	 * 构建oper标签
	 */
	private static JSONObject buildOperParams(Context context, TokenCoinOperation operation) {
		JSONObject oper = new JSONObject();
		try {
			// 用户id
			oper.put("userAccount", operation.getUserAccount());
			// 操作类型
			oper.put("operType", operation.getOperType());
			// 操作数量
			oper.put("operNum", operation.getOperNum());
			// 交易标示
			oper.put("transactionIden", operation.getTransactionId());
			// 描述信息
			oper.put("description", operation.getDescription());
			// 商品id
			oper.put("commodityId", operation.getCommodityId());
			// 有效期
			if (operation.getEffectiveTime() != -1) {
				// effectiveTime is sent only when it isn't -1, the value the non-commodity
				// factories in TokenCoinOperation pass.
				oper.put("effectiveTime", operation.getEffectiveTime());
			}
			//时区
			oper.put("timeZone", operation.getTimeZoneOffset());
		} catch (Exception e) {
			// A failure leaves oper partly filled, and it is still encoded and sent.
			e.printStackTrace();
		}
		
		return oper;
	}

	/**
	 * 发送操作请求
	 */
	private static void sendRequest(Context context, TokenCoinOperation operation, HttpAdapter httpAdapter,
			IConnectListener connectListener) {
		LogUtils.d("TokenCoinOperHttpHandler",
				"TokenCoinHttpOperRequest::request-->" + operation.toString());

		// If building the request throws, httpRequest stays null. The else branch below then only
		// logs, and the connect listener is never called.
		THttpRequest httpRequest = null;
		try {
			String TOKEN_COIN_OPER_URL = "https://wall.example/IntegralWall/accountOper";
			httpRequest = new THttpRequest(TOKEN_COIN_OPER_URL, connectListener);
			LogUtils.i("reqlog", "request:" + TOKEN_COIN_OPER_URL);
		} catch (Exception e) {
			LogUtils.e(
					"TokenCoinOperHttpHandler",
					"TokenCoinHttpOperRequest::request-->(error, " + (e != null ? e.getMessage() : "==")
							+ ")");
		}
		
		if (httpRequest != null) {
			//设置参数
    		HashMap<String, String> paramMap = new HashMap<String, String>();
    		// phead
    		paramMap.put("phead", StringUtils.toString(buildPhead(context)));
    		// oper
    		try {
			// oper is encoded through EncodeUtil, while phead goes as plain JSON text. If encoding
			// throws, the oper parameter is left out and the request is still sent.
			paramMap.put("oper", com.evrotia.commerce.tokencoin.util.EncodeUtil.encode(buildOperParams(context, operation).toString()));
			} catch (Exception e) {
				LogUtils.w("TokenCoinOperHttpHandler", e);
			}

			httpRequest.setParamMap(paramMap);
			httpRequest.setProtocol(1);
			httpRequest.setTimeoutValue(10 * 1000);
			httpRequest.setRequestPriority(10);
			// The currency handlers build AdvertJsonOperator(false, false); this one passes true
			// as the second flag, and onFinish converts the response with StringUtils.toString
			// instead of casting it.
			AdvertJsonOperator operator = new AdvertJsonOperator(false, true);
			httpRequest.setOperator(operator);

			// Queued before the parameter map is logged; the log shows oper in its encoded form.
			httpAdapter.addTask(httpRequest);
			LogUtils.d("TokenCoinOperHttpHandler", "TokenCoinHttpOperRequest::request-->ParamMap:" + paramMap.toString());
		} else {
			LogUtils.e("TokenCoinOperHttpHandler",
					"TokenCoinHttpOperRequest::request-->error, httpRequest is null");
		}
	}

	private void notifyFail(TokenCoinOperation operation, TokenCoinOperListener l,
			int reason) {
		if (l != null) {
			l.onFail(operation, reason);
		}
	}

	private void notifySuccess(TokenCoinOperation operation, TokenCoinOperListener l,
			TokenCoinResult result) {
		if (l != null) {
			l.onSuccess(operation, result);
		}
	}

	/**
	 * Missing fields default to 0. So a reply with only success 1 and errorCode yields zero
	 * balances, which the success branch still writes to AccountManager.
	 */
	private TokenCoinResult parseResult(Context context, JSONObject json) {
		TokenCoinResult result = new TokenCoinResult();
		result.totalIntegral = json.optInt("totalIntegral", 0);
		result.usedIntegral = json.optInt("usedIntegral", 0);
		result.integral = json.optInt("integral", 0);
		result.diamond = json.optInt("diamond", 0);

		return result;
	}

	/**
	 * Logs each outcome and then forwards it to the wrapped listener, which may be null.
	 */
	private static class LogTokenCoinOperListener implements TokenCoinOperListener {
		private TokenCoinOperListener listener;

		public LogTokenCoinOperListener(TokenCoinOperListener listener) {
			this.listener = listener;
		}

		@Override
		public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
			LogUtils.i(
					"TokenCoinOperHttpHandler",
					"LogTokenCoinOperListener::onTokenCoinOperSucc-->" + operation.toString() + "-->"
							+ result.toString());
			if (listener != null) {
				listener.onSuccess(operation, result);
			}
		}

		@Override
		public void onFail(TokenCoinOperation operation, int reason) {
			LogUtils.i("TokenCoinOperHttpHandler",
					"LogTokenCoinOperListener::onTokenCoinOperFail-->" + operation.toString() + "-->reason:"
							+ reason);
			if (listener != null) {
				listener.onFail(operation, reason);
			}
		}
	}

	public interface TokenCoinOperListener {
		/**
		 * 通知请求结果：成功
		 */
		void onSuccess(TokenCoinOperation operation, TokenCoinResult result);

		/**
		 * 通知请求结果：失败
		 * 
		 * @param reason
		 *            原因； -1：无网络或解析错误；-11：返回的错误码为0005；-12：返回的错误码为0003
		 *            ；-13：返回的错误码为0004；其他：服务器返回的success值或网络异常原因
		 */
		void onFail(TokenCoinOperation operation, int reason);
	}

	/**
     * 操作结果
     */
    public static class TokenCoinResult {
    	/** 总积分 */
    	public int totalIntegral;
    	/** 已使用积分 */
    	public int usedIntegral;
		/** 用户当前积分 */
    	public int integral;
    	/** 当前钻石数量 */
		public int diamond;
		
		@Override
		public String toString() {
			// Only integral and diamond are printed; totalIntegral and usedIntegral are left out.
			return String.format("{[TokenCoinRequestResult] mIntegral:%d, mDiamond:%d}",
					integral, diamond);
		}
    }
}
