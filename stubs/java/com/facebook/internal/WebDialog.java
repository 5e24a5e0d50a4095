/* Stand-in for the Facebook SDK (not the real SDK): a web dialog that shows nothing. show() completes on the main
 * looper: for "apprequests" it records the request in the in-memory graph (POST me/apprequests with the dialog's
 * parameters) and reports its id under "request"; dismissed before that, it reports a cancel. */
package com.facebook.internal;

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

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final String mAction;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        /**
         * The context is ignored, since no window is ever made.
         */
        public Builder(Context context, String action, Bundle parameters) {
            mAction = action;
            mParameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mAction, mParameters, mListener);
        }
    }

    private final String mAction;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;
    private boolean mDismissed;

    private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        mAction = action;
        mParameters = parameters;
        mListener = listener;
    }

    /**
     * Unlike the SDK's WebDialog, which loads a web page, this only posts complete() to the main
     * looper, so the listener runs after show() returns and a dismiss() before then makes it a
     * cancel.
     */
    public void show() {
        mDismissed = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                complete();
            }
        });
    }

    public void dismiss() {
        mDismissed = true;
    }

    private void complete() {
        if (mDismissed) {
            if (mListener != null) {
                mListener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog"));
            }
            return;
        }
        mDismissed = true;
        Bundle values = new Bundle();
        if ("apprequests".equals(mAction)) {
            GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests",
                    mParameters, HttpMethod.POST).executeAndWait();
            if (response.getError() != null) {
                if (mListener != null) {
                    mListener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
                }
                return;
            }
            values.putString("request", response.getJSONObject().optString("request"));
        }
        if (mListener != null) {
            mListener.onComplete(values, null);
        }
    }
}
