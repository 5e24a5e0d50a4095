/*
 * Drives Facebook login, logout and link sharing for the SDK and turns a Facebook access token
 * into the SDK's own user result. initSdk must run first because it creates the shared
 * CallbackManager that login and shareLink register with, and the host activity must forward
 * onActivityResult through handleActivityResult so those callbacks fire. A successful Facebook
 * login, or an already valid session, goes to handleLoginToken, which on a worker thread exchanges
 * the Facebook user id for a token, fetches the open id and profile, then reports to the caller on
 * the UI thread. Most stages also upload a statistics event through Protocol104T574.
 */
package com.tortetix.gamesdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.account.token.GameSdkLogger;
import com.tortetix.gamesdk.account.openid.OpenIdHelper;
import com.tortetix.gamesdk.common.user.UserInfo;
import com.tortetix.gamesdk.facebook.callback.LoginCallback;
import com.tortetix.gamesdk.facebook.callback.ShareCallback;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.statistics.Protocol104T574;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Shared by every login and share callback; it stays null until initSdk runs, and
     * handleActivityResult does nothing while it is null.
     */
    public static CallbackManager callbackManager;

    public static void initSdk(final Context context){
        callbackManager = CallbackManager.Factory.create();
        GameLog.logDebugWithTag("facebook", "facebook init success");
    }

    public static void login(final Activity activity, final LoginCallback callback) {

        // An existing unexpired session with a stored open id skips the login UI and goes straight
        // to the token exchange.
        if (FacebookHelper.isLoggedIn()) {
            handleLoginToken(activity, AccessToken.getCurrentAccessToken(), callback);
            return;
        }

        // The callback is registered before the login UI is opened, so the result that
        // handleActivityResult later feeds into callbackManager has a listener to reach.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        handleLoginToken(activity, token, callback);
                    }

                    @Override
                    public void onCancel() {
                        // A user cancel is uploaded as a third_login_opt event before the caller
                        // is told.
                        Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.third_login_opt, "3");
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        GameLog.logDebugWithTag("facebook", "FacebookException : " + error.getMessage());
                        if (callback != null) {
                            // Facebook SDK errors reach the caller as failure code 3 with the
                            // exception message; codes 1 and 2 come from handleLoginToken.
                            callback.onFailure(3, error.getMessage());
                        }
                    }
                });

        // Opens the Facebook login UI asking for public_profile and user_friends; the outcome
        // arrives later through the callback above, not from this call.
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile", "user_friends"));
        // This event is sent as soon as the login UI is requested, before any result is known.
        Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.third_login_opt, "1");
    }

    public static void logout(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host activity's onActivityResult; without it neither the login nor
     * the share callbacks run.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data){
        if(callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
            GameLog.logDebugWithTag("facebook", "requestCode = " + requestCode +",resultCode = " + resultCode);
        }
    }

    public static void shareLink(final Activity activity, String title, String description, String iconUrl, String contentUrl, final ShareCallback callback){

        // The share dialog reports through the same callbackManager, so its result also depends on
        // handleActivityResult being forwarded.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.facebook_share, "1");
                if(callback != null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.facebook_share, "3");
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.facebook_share, "0");
                GameLog.logDebugWithTag("facebook", "Facebook share error: " + error.getMessage());

                if(callback != null){
                    callback.onFailure(error.getMessage());
                }
            }
        });

        // If the share dialog cannot show link content, nothing is shown and the callback is never
        // called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setImageUrl(Uri.parse(iconUrl))
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(content);
        }
    }

    /**
     * Runs the network steps on the shared executor because fetchToken, fetchOpenId and the Graph
     * request block; every caller notification is posted back to the activity's UI thread.
     */
    private static void handleLoginToken(final Activity activity, final AccessToken token, final LoginCallback callback) {

        // The user id is read on the calling thread and captured for the worker.
        final String userId = token.getUserId();
        GameLog.logDebugWithTag("facebook", "facebook Permissions：" + token.getPermissions());
        GameLog.logDebugWithTag("facebook", "facebook DeclinedPermissions：" + token.getDeclinedPermissions());
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                // Exchanges the Facebook user id for the SDK's token; an empty result leads to
                // failure code 1 and a Facebook logout.
                String jwtToekn = GameSdkLogger.fetchToken(userId);
                if (!TextUtils.isEmpty(jwtToekn)) {
                    final String openid = OpenIdHelper.fetchOpenId(jwtToekn);


                    //获取用户信息
                    JSONObject responseJson = FacebookHelper.requestUserInfo(token);

                    // The token is set before the profile lookup, so it is present even when the
                    // profile fields end up unset.
                    final UserInfo userInfo = new UserInfo();
                    userInfo.setToken(jwtToekn);


                    // A null Graph response or a missing id or name field leaves name, avatar and
                    // id all unset, yet login can still succeed if the open id was found.
                    if (responseJson != null) {
                        try {
                            String id = responseJson.getString("id");
                            String name = responseJson.getString("name");
                            // The avatar address is the Graph picture endpoint for the returned
                            // user id.
                            String avatarUrl = String.format("http://graph.facebook.com/%s/picture", id);
                            userInfo.setName(name);
                            userInfo.setAvatarUrl(avatarUrl);
                            userInfo.setId(id);
                            GameLog.logDebugWithTag("facebook", "id : " + id + "," + "name : " + name + "," + "avatarUrl : " + avatarUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs a non-empty open id; otherwise the caller gets code 2
                            // and the Facebook session is dropped, so the next login shows the
                            // login UI again.
                            if (!TextUtils.isEmpty(openid)) {
                                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.third_login_state, "1");

                                if (callback != null) {
                                    // The open id is only copied onto the result when there is a
                                    // callback to receive it.
                                    userInfo.setOpenId(openid);
                                    callback.onSuccess(userInfo);
                                }
                            }else {
                                if (callback != null) {
                                    callback.onFailure(2, "openid is null");
                                }
                                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.third_login_state, "0", 2, "openid is null");
                                logout();
                            }
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.third_login_state, "0", 1, "token is null");
                            if (callback != null) {
                                callback.onFailure(1, "token is null");
                            }
                            logout();
                        }
                    });
                }
            }

        });


    }


}
