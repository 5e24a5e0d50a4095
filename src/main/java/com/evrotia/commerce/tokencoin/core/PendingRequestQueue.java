/*
 * Keeps token-coin operations in a persistent FIFO queue and sends them one at a time. init must
 * run first: it loads saved operations, registers for network changes and tries a send. enqueue
 * writes to both the list and the database; a send needs network and a logged-in user, and a
 * success removes the head from both stores and sends the next.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.Context;

import com.jb.ga0.commerce.util.NetUtil;
import com.jb.ga0.commerce.util.io.DataBaseHelper;
import com.jb.ga0.commerce.util.observer.NetStateObserver;
import com.evrotia.commerce.tokencoin.database.DatabaseOpener;
import com.evrotia.commerce.tokencoin.database.PendingRequestDao;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 待请求队列
 * 
 * 
 */
public class PendingRequestQueue implements NetStateObserver.OnNetStateChangeListener {

	private static PendingRequestQueue instance = null;

	private List<TokenCoinOperation> pendingRequests;
	private DataBaseHelper dbHelper;

	private Context context;
	private TokenCoinOperHttpHandler requestSender;
	/**
	 * Zero-length array used only as a monitor object.
	 */
	private byte[] lock = new byte[0]; // 仅用于数据库持久化及多线程访问控制

	public static PendingRequestQueue getInstance() {
		if (instance == null) {
			instance = new PendingRequestQueue();
		}
		return instance;
	}

	private PendingRequestQueue() {

	}

	public void init(Context context, TokenCoinOperHttpHandler requestSender) {
		this.context = context;
		this.requestSender = requestSender;
		this.dbHelper = DatabaseOpener.getInstance(this.context);

		// Restores operations saved in earlier runs so they are retried after a restart.
		pendingRequests = PendingRequestDao.queryAll(dbHelper);
		if (pendingRequests == null) {
			pendingRequests = new ArrayList<TokenCoinOperation>();
		}

		NetStateObserver.getInstance(context).registerListener(this);

		sendNext();
	}

	public void enqueue(TokenCoinOperation request) {
		if (request != null) {
			synchronized (lock) {
				pendingRequests.add(request);
				PendingRequestDao.insert(dbHelper, request);
			}

			// Offline requests wait for onNetStateChanged or onWifiStateChanged to trigger the
			// send.
			if (NetUtil.isNetWorkAvailable(context)) {
				sendNext();
			}
		}
	}

	private void removeRequest(TokenCoinOperation request) {
		synchronized (lock) {
			pendingRequests.remove(request);
			PendingRequestDao.delete(dbHelper, request.getTransactionId());
		}
	}

	private void sendNext() {
		if (pendingRequests != null && pendingRequests.size() > 0) {
			if (NetUtil.isNetWorkAvailable(context)
					&& IntegralWallManager.getInstance(context).isLogin()) {
				// Always the head, so operations go out in insertion order; it stays in the list
				// until onSuccess removes it.
				TokenCoinOperation request = pendingRequests.get(0);
				requestSender.requestTokenCoinOper(request, new TokenCoinOperHttpHandler.TokenCoinOperListener() {

					@Override
					public void onSuccess(TokenCoinOperation oper, TokenCoinOperHttpHandler.TokenCoinResult result) {
						removeRequest(oper);

						// Each success chains the next send, draining the queue until it is empty
						// or a send condition fails.
						sendNext(); // 引起递归调用
					}

					@Override
					public void onFail(TokenCoinOperation oper, int errorCode) {

					}
				});
			}
		}
	}
	
	@Override
	public void onNetStateChanged(boolean netAvailable) {
		if (netAvailable) {
			sendNext();
		}
	}

	@Override
	public void onWifiStateChanged(boolean enable) {
		if (enable) {
			sendNext();
		}
	}
}
