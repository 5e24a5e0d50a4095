/*
 * Shows the Facebook login screen, which has a styled login button, a tip label and a close icon.
 * Tapping the button shows the host's progress dialog and starts GameSdk.facebookLogin. On
 * success, the LoginResult is turned into a GraphUser, and its ids and token are saved to
 * UtilsPreferences. The TokenCoinApi account is then pointed at the open id, the user is stored in
 * FacebookContext, and the host is asked to redirect. Failure and cancel each show a toast, and
 * all three outcomes dismiss the progress dialog. The host must be a FacebookHomeActivity, because
 * it is cast to that type in every click handler and callback.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.model.GraphObject;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.LoginResult;
import com.tortetix.gamesdk.facebook.callback.LoginCallback;
import com.google.gson.Gson;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logged out Home Fragment.
 * 
 */
public class FBLoggedOutHomeFragment extends Fragment {
	/**
	 * Text size in sp for the login button; the tip label uses the same number through
	 * setTextSize(float), which also reads it as sp.
	 */
	private static final int TEXTSIZE = 22;
	Button mLoginButton;
	View mProgressContainer;
	TextView mTip;
	private FrameLayout mFrameLayout;
	/**
	 * Held from onAttach and used by the click listeners and login callbacks in place of
	 * getActivity().
	 */
	private Activity mActivity;
	ImageView mClose;
	private TokenCoinApi mTokenCoinApi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is retained across configuration changes, so onCreate and the TokenCoinApi
		// lookup run once per retained instance rather than on each rotation.
		setRetainInstance(true);
		// The application context is passed so the shared TokenCoinApi instance does not hold on
		// to this activity.
		mTokenCoinApi = TokenCoinApi.getInstance(getActivity().getApplicationContext());
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_fb_logged_out, container, false);
		mProgressContainer = root.findViewById(R.id.progressContainer);
		mFrameLayout = (FrameLayout) root.findViewById(R.id.container);
		mLoginButton = (Button) root.findViewById(R.id.loginButton);
		mLoginButton.setTypeface(GameHelper.comicFont);
		mLoginButton.setBackgroundResource(R.drawable.fb_share_login_button_bg);
		mLoginButton.setText(R.string.fb_login_button);
		// Clearing the compound drawables removes any icon the button background or style would
		// place beside the text.
		mLoginButton.setCompoundDrawables(null, null, null, null);
		mLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXTSIZE);
		mLoginButton.setTextColor(0xFF000000);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FacebookHomeActivity) mActivity).showProgressDialogLoading();

				GameSdk.facebookLogin(mActivity, new LoginCallback() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						// The login controls are hidden at once so they cannot be tapped again
						// while the result is handled and the host redirects.
						mLoginButton.setVisibility(View.INVISIBLE);
						mFrameLayout.setVisibility(View.INVISIBLE);
						GraphUser graphUser = null;
						Gson gson = new Gson();
						// LoginResult is serialized with Gson and reparsed as a JSONObject so
						// GraphObject.Factory can wrap it as a GraphUser; if parsing throws,
						// graphUser stays null.
						String userObjJson = gson.toJson(loginResult);
						try {
							final JSONObject jsonObject = new JSONObject(userObjJson);
							graphUser = GraphObject.Factory.create(jsonObject, GraphUser.class);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.d("Pululu", "反序列化失败" + e);
						}
						UtilsPreferences mPreferences = UtilsPreferences.getInstance();
						String openId = loginResult.getOpenId();
						String token = loginResult.getAccessToken();
						String facebookId = loginResult.getFacebookId();

						// The open id, access token and Facebook id are stored under these three
						// keys for later reads through UtilsPreferences.
						mPreferences.setString("openid", openId);
						mPreferences.setString("access_token", token);
						mPreferences.setString("facebook_id", facebookId);
						Log.d("Pululu", "facebook openid = " + openId);
						Log.d("Pululu", "您当前登陆的账号是: " + loginResult.getName());

						// TokenCoinApi is initialised on the first login, with
						// StatusFlags.cachedName as the ad id and the open id as the account; on
						// later logins it only switches the account and logs the coin balance.
						if (!mTokenCoinApi.isInitialized()) {
							TokenCoinInitParams params = new TokenCoinInitParams.Builder().setGoogleAdId(StatusFlags.cachedName)
							                                                            .setAccountId(openId).build();
							mTokenCoinApi.init(params);
						} else {
							mTokenCoinApi.switchAccountId(openId);
							Logger.d((Object) ("积分： " + mTokenCoinApi.getCoinBalance()));
						}
						Log.d("Pululu", "登录成功");

						if (loginResult
						          != null && (!TextUtils.isEmpty(loginResult.getLink()))) {
							// The id is taken from the profile link rather than from the Gson
							// copy; UrlToId returns the fourth slash-separated part of that link.
							graphUser.setId(UrlToId(loginResult.getLink()));
						}
						if (loginResult
						     != null) {
							graphUser.setName(loginResult.getName());
						}

						Log.d("Pululu", "当前用户 : " + graphUser.getName());
						// Storing the user here is what FacebookContext.isConnected later checks,
						// together with the current access token.
						FacebookContext.getInstance().setCurrentFBUser(graphUser);
						if (AccessToken.getCurrentAccessToken() != null) {
							Log.d("Pululu", "" + AccessToken.getCurrentAccessToken().getPermissions());
						}
						((FacebookHomeActivity) mActivity).dismissProgressDialog();
						// An IllegalStateException thrown by the redirect is logged, so the
						// callback returns normally instead of crashing.
						try {
							((FacebookHomeActivity) mActivity).redirectFragment();
						} catch (IllegalStateException e) {
							Logger.d("异常:" + e);
						}
					}
					@Override
					public void onFailure(int errorCode, String msg) {
						// getString needs the fragment to be attached, so a detached fragment
						// falls back to a fixed English message.
						if (isAdded()) {
							Toast.makeText(FBLoggedOutHomeFragment.this.mActivity, getString(R.string.fb_login_failed), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FBLoggedOutHomeFragment.this.mActivity, "Ah oh~ Connection failed. Please try again later.", Toast.LENGTH_SHORT).show();
						}
						Log.d("Pululu", "登录失败: " + msg);
						((FacebookHomeActivity) mActivity).dismissProgressDialog();
					}

					@Override
					public void onCancel() {
						Log.d("Pululu", "取消登录");
						Toast.makeText(mActivity, "login cancel", Toast.LENGTH_SHORT).show();
						((FacebookHomeActivity) mActivity).dismissProgressDialog();
					}
				});
			}
		});

		mTip = (TextView) root.findViewById(R.id.tv_tip);
		mTip.setTypeface(GameHelper.comicFont);
		mTip.setTextSize(TEXTSIZE);
		mTip.setTextColor(0xFFFFFFFF);
		mClose = (ImageView) root.findViewById(R.id.iv_close);
		// The close icon ends the host activity's flow through finishError with a fixed reason
		// string.
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FacebookHomeActivity) mActivity).finishError("close dialog login");
			}
		});
		return root;
	}

	private String UrlToId(String url) {
		String[] urlArray = url.split("/");
		for (int i = 0; i < urlArray.length; i++) {
			Log.d("Pululu", "userid" + urlArray[i]);
		}
		return urlArray[3];
	}
}
