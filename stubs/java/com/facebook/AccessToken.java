/* Stand-in for the Facebook SDK (not the real SDK): the signed-in local user's token, set by the stand-in
 * LoginManager, holding the user id and the permissions asked for so far. Nothing is sent anywhere. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static volatile AccessToken sCurrent;

    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String userId, Collection<String> permissions) {
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mExpires = new Date(System.currentTimeMillis() + LIFETIME_MS);
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    /** There is no server to refresh from: the current token is handed back on the main looper. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = sCurrent;
                if (token != null) {
                    callback.OnTokenRefreshed(token);
                } else {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                }
            }
        });
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    /** The stand-in grants every permission asked for, so nothing is ever declined. */
    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    @Override
    public String toString() {
        return "{AccessToken userId: " + mUserId + " permissions: " + mPermissions + "}";
    }
}
