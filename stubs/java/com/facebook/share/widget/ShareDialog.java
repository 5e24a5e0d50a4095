/* Stand-in for the Facebook SDK (not the real SDK): shows nothing and posts nothing; show() logs the content and
 * reports success (Sharer.Result) to the registered callback on the main looper. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(final ShareLinkContent content) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("ShareDialog", "stand-in: shared " + content);
                if (mCallback != null) {
                    mCallback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
