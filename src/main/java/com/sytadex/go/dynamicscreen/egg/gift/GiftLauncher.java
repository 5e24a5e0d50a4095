/*
 * Sends gifts as Facebook app requests by opening the SDK's apprequests web dialog with parameters
 * built from a GiftEnvelop. Preconditions are checked in a fixed order (envelope, network,
 * Facebook connection, then materials), and the first one that fails is reported. Only when the
 * dialog returns a request id are the envelope's materials consumed, the success callback posted,
 * and GiftFacade observers notified. Every callback is posted through the main-looper handler;
 * LaunchGiftTask and createReomteGiftData form a deprecated path that posts requests directly
 * through the Graph API.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.sytadex.go.dynamicscreen.egg.network.NetworkStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GiftLauncher {
	private static final String REQUEST_PATH = "/me/apprequests";
	private Handler mUiHandler;
	private GiftFacade mGiftFacade;

	GiftLauncher(GiftFacade facade) {
		mGiftFacade = facade;
		mUiHandler = new Handler(Looper.getMainLooper());
	}

	void sendGiftAsync(Context context, final Utility.GiftEnvelop envelop,
			ICallback callback) {
		if (null == envelop) {
			runCallbackFailed(callback, Utility.ErrorType.ERROR_FAILED_CREATE_BEAN);
			return;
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

		// Materials are checked before the dialog opens but consumed only after it succeeds, so a
		// cancelled or failed dialog uses none.
		if (!Utility.isMeterialsEnough(envelop)) {
			runCallbackFailed(callback,
					Utility.ErrorType.ERROR_METERAILS_NOT_ENOUGH);
			return;
		}

		sendGiftByDialog(context, envelop, callback);
	}

	private void sendGiftByDialog(Context context, final Utility.GiftEnvelop envelop,
			final ICallback callback) {
		Bundle params = envelop.genParams();

		WebDialog requestDialog = (new WebDialog.Builder(context, "apprequests",
				params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// Cancellation and other SDK errors both map to ERROR_FACEBOOK_INNER, so callers
				// cannot tell them apart by the error code.
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
						runCallbackFailed(callback,
								Utility.ErrorType.ERROR_FACEBOOK_INNER);
					} else {
						runCallbackFailed(callback,
								Utility.ErrorType.ERROR_FACEBOOK_INNER);
					}
				} else {
					final String requestId = values.getString("request");
					// A completed dialog with no request id counts as failure and consumes
					// nothing.
					if (requestId != null) {
						Utility.consumeMeterials(envelop);
						runCallbackSuccess(callback);
						
						List<Utility.GiftEnvelop> envelops = new ArrayList<Utility.GiftEnvelop>();
						envelops.add(envelop);
						mGiftFacade.notifyGiftSended(envelops);
					}else{
						runCallbackFailed(callback,
								Utility.ErrorType.ERROR_FACEBOOK_INNER);
					}
				}
			}
		}).build();

		requestDialog.show();
	}

	@Deprecated
	private class LaunchGiftTask implements Runnable {
		private HashSet<Utility.GiftEnvelop> mEnvelops;
		private ICallback mCallback;

		public LaunchGiftTask(HashSet<Utility.GiftEnvelop> envelops, ICallback callback) {
			this.mEnvelops = envelops;
			this.mCallback = callback;
		}

		@Override
		public void run() {
			// Envelopes are posted one at a time, and the loop stops at the first failure. Posts
			// made before that stay on the server, but materials are consumed and observers told
			// only when every post succeeds.
			boolean isSuccess = true;

			for (Utility.GiftEnvelop envelop : mEnvelops) {
				isSuccess = createReomteGiftData(envelop);
				if (!isSuccess) {
					break;
				}
			}

			if (isSuccess) {
				Utility.consumeMeterials(mEnvelops);
				runCallbackSuccess(mCallback);
				List<Utility.GiftEnvelop> envelops = new ArrayList<Utility.GiftEnvelop>();
				envelops.addAll(mEnvelops);
				
				mGiftFacade.notifyGiftSended(envelops);
			} else {
				runCallbackFailed(mCallback, Utility.ErrorType.ERROR_FACEBOOK_INNER);
				
			}
		}
	}

	@Deprecated
	private boolean createReomteGiftData(Utility.GiftEnvelop envelop) {
		boolean isRequestSuccess = false;

		if (Utility.isFacebookConnected()) {
			GraphRequest request = new GraphRequest(AccessToken
					.getCurrentAccessToken(), REQUEST_PATH, envelop
					.genParams(), HttpMethod.POST, (GraphRequest.Callback) null);
			// executeAndWait blocks until the response arrives, so this must not run on the main
			// thread.
			GraphResponse response = request.executeAndWait();
			// Success means a non-null response with no error; without a Facebook connection
			// nothing is sent and false is returned.
			isRequestSuccess = response == null ? false : response.getError() == null;
		}

		return isRequestSuccess;
	}

	private void runCallbackSuccess(final ICallback callback) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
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

	/**
	 * Success carries no data and failure carries one ErrorType; this class invokes both on the
	 * main thread.
	 */
	public interface ICallback {
		void onSuccess();

		void onFailed(Utility.ErrorType errorCode);
	}
}
