/* Stand-in for the Facebook SDK (not the real SDK): sign-in always succeeds for the one local user (system property
 * standin.facebook.userId, default 10000001). A login, posted to the main looper, sets the current AccessToken with
 * every permission asked for so far and reports onSuccess to the callback registered last; logOut clears it. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final Set<String> granted = new HashSet<String>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                String userId = System.getProperty("standin.facebook.userId", "10000001");
                AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null && userId.equals(current.getUserId())) {
                    granted.addAll(current.getPermissions());
                }
                AccessToken token = new AccessToken(userId, granted);
                AccessToken.setCurrentAccessToken(token);
                FacebookCallback<LoginResult> callback = mCallback;
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
