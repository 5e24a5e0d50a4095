/*
 * Resolves an account id by reading the GOID from StatisticsManager and reporting it through an
 * AccountIdCallback on the calling thread. A non-empty GOID is delivered as the account id
 * together with the caller's request id, and a null or empty one becomes a failure.
 */
package com.evrotia.commerce.tokencoin.account;

import android.content.Context;
import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.utils.net.HttpAdapter;
import com.jb.ga0.commerce.util.LogUtils;

/**
 * <br>Title: 帐号Http请求处理
 */
public class AccountHttpHandler {

	private Context context;
	
	private HttpAdapter httpAdapter;
	
	public static interface AccountIdCallback {
		
		void onAccountIdSuccess(String requestId, String accountId);
		
		void onAccountIdFail();
		
	}
	
	public AccountHttpHandler(Context c, HttpAdapter httpAdapter) {
		this.context = c;
		this.httpAdapter = httpAdapter;
	}

	public void requestAccountId(String requestId, final AccountIdCallback callback) {
		// The instance returned here is discarded; the call only precedes the static getGOID
		// lookup.
		StatisticsManager.getInstance(context);
		String goId = StatisticsManager.getGOID(context);
		LogUtils.i("AccountHttpHandler", "AccountHttpHandler::requestAccountId:" + goId);
		// TextUtils.isEmpty treats both null and "" as missing, so either case goes to failure.
		if (!TextUtils.isEmpty(goId)) {
			notifySuccess(callback, requestId, goId);
		} else {
			notifyFailure(callback, requestId);
		}
	}
	
	/**
	 * Both notify helpers tolerate a null callback, so callers may pass none.
	 */
	private void notifySuccess(AccountIdCallback callback, String requestId, String accountId) {
		if (callback != null) {
			callback.onAccountIdSuccess(requestId, accountId);
		}
	}

	private void notifyFailure(AccountIdCallback callback, String requestId) {
		if (callback != null) {
			callback.onAccountIdFail();
		}
	}

}
