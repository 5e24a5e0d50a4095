/*
 * Accepts received gifts on a worker thread by deleting each gift's request record through the
 * Graph API. Gifts that were deleted are dropped from the shared GiftCache, passed to
 * Utility.processGift, and reported to GiftFacade observers. The caller's thread first rejects a
 * null or empty list, then reports a missing network or Facebook connection at once; only after
 * these checks does it start a Thread running AcceptGiftTask. Success and failure callbacks are
 * posted to the main looper, while observer notification runs on the worker thread.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.sytadex.go.dynamicscreen.egg.network.NetworkStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GiftAcceptor {
	private GiftCache mGiftCache;
	private GiftFacade mGiftFacade;
	private Handler mUiHandler;

	GiftAcceptor(GiftFacade facade, GiftCache pool) {
		mGiftFacade = facade;
		mGiftCache = pool;
		// Bound to the main looper so callbacks reach the UI thread no matter which thread calls
		// runCallbackSuccess or runCallbackFailed.
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	void acceptGiftAsync(List<Utility.GiftBean> giftBeans, ICallback callback) {
		if (null == giftBeans || giftBeans.isEmpty()) {
			// A null or empty list is treated as a caller error and throws, instead of being
			// reported through the callback.
			throw new IllegalArgumentException(
					"receiveGiftAsync:param giftBeans must not null or empty!");
		}

		if (!NetworkStatus.isConnected()) {
			runCallbackFailed(callback, Utility.ErrorType.ERROR_NETWORK);
			return;
		}

		if (!Utility.isFacebookConnected()) {
			runCallbackFailed(callback,
					Utility.ErrorType.ERROR_FACEBOOK_NOT_CONNECTED);
			return;
		}

		// Copying into a HashSet collapses beans that are equal by equals, so passing the same
		// bean twice sends only one DELETE; later changes to the caller's list do not reach the
		// task.
		HashSet<Utility.GiftBean> giftBeansToAccept = new HashSet<Utility.GiftBean>();
		giftBeansToAccept.addAll(giftBeans);

		new Thread(new AcceptGiftTask(giftBeansToAccept, callback)).start();
	}

	private boolean deleteRemoteGiftRecord(Utility.GiftBean giftBean) {
		boolean isRequestSuccess = false;
		if (Utility.isFacebookConnected()) {
			GraphRequest request = new GraphRequest(AccessToken
					.getCurrentAccessToken(), giftBean.getRequestId(), null,
					HttpMethod.DELETE);
			GraphResponse response = request.executeAndWait();
			// A null response and a response carrying an error both count as failure; without a
			// Facebook connection no request is sent and false is returned.
			isRequestSuccess = response == null ? false : response.getError() == null;
		}
		return isRequestSuccess;
	}
	
	
	public interface ICallback {
		void onSuccess(List<Utility.GiftBean> giftBeans);

		void onFailed(Utility.ErrorType errorCode);
	}

	private class AcceptGiftTask implements Runnable {
		private HashSet<Utility.GiftBean> mGiftBeans;
		private ICallback mCallback;

		public AcceptGiftTask(HashSet<Utility.GiftBean> giftBeans, ICallback callback) {
			this.mGiftBeans = giftBeans;
			this.mCallback = callback;
		}

		@Override
		public void run() {
			boolean isSuccess = true;
			ArrayList<Utility.GiftBean> giftBeans = new ArrayList<Utility.GiftBean>();
			giftBeans.addAll(mGiftBeans);
			
			ArrayList<Utility.GiftBean> deletedBeans = new ArrayList<Utility.GiftBean>();
			// Stops at the first failed delete. Records deleted before it stay deleted remotely
			// and are still removed from the cache and processed, but only failure is reported.
			for(Utility.GiftBean bean : mGiftBeans){
				isSuccess = deleteRemoteGiftRecord(bean);
				if (!isSuccess) {
					break;
				}
				deletedBeans.add(bean);
			}

			if(isSuccess){
				// Once every remote delete has succeeded, all gifts are removed from the cache
				// and processed.
				mGiftCache.removeGift(giftBeans);
				Utility.processGift(giftBeans);
				
				runCallbackSuccess(mCallback, giftBeans);
				mGiftFacade.notifyGiftAccepted(giftBeans);
			}else{
				if (!deletedBeans.isEmpty()) {
					mGiftCache.removeGift(deletedBeans);
					Utility.processGift(deletedBeans);
					mGiftFacade.notifyGiftAccepted(deletedBeans);
				}
				runCallbackFailed(mCallback, Utility.ErrorType.ERROR_FACEBOOK_INNER);
			}
		}
	}

	private void runCallbackSuccess(final ICallback callback,
			final List<Utility.GiftBean> giftBeans) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(giftBeans);
			}
		});
	}

	private void runCallbackFailed(final ICallback callback,
			final Utility.ErrorType errorCode) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailed(errorCode);
			}
		});
	}
}
