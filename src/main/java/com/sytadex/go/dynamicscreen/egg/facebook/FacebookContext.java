/*
 * Holds the game's shared Facebook state in one lazily created instance. That state covers the
 * logged-in flag, the current GraphUser, friends, invitable friends, scoreboard entries, the
 * current game scene, and the share, authorization and friends-loaded callbacks. The setters are
 * package-private, so only classes in this package change the state, while the getters are public.
 * setLoggedIn(false) clears the user and the scoreboard. isConnected combines the current
 * AccessToken, the stored user and an optional permission check.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.util.Log;

import com.facebook.AccessToken;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏内全局依赖历史环境，这里当然需要使用单例
 * 
 */
public class FacebookContext {
	/**
	 * Log tag used by setLoggedIn.
	 */
	public static final String TAG = "Pululu";
	/** 每个游戏都应该具备的已经登录的标识 **/
	private static final String LOGGED_IN_KEY = "logged_in";
	public static final String	NAMESPACE = "cutepetapp";
	public static final String FB_SF_NAME = "facebook";
	/** 全局调用就是一个单例 **/
	private static FacebookContext sSelf;
	/** 是否登录的标识 **/
	private boolean mLoggedIn = false;
	/** 我当前已经登录进来的Facebook账号 **/
	private GraphUser mCurrentFBUser;
	/** 顾名思义，当前所对应的记分板条目 **/
	private ArrayList<ScoreboardEntry> mScoreboardEntriesList;
	/** 获得当前登录的用户的朋友们 **/
	private List<GraphUser> mMyFriends;
	/** 可以邀请的朋友们 **/
	private List<JSONObject> mInvitableFriends;
	/** FB应用的ID **/
	private String mFbAppID;
	/** 当前游戏场景 **/
	private GameSceneEntry mGameSceneEntry;
	/** 当前分享的回调 **/
	private ShareFragment.ICallback mShareCallback;
	/** 当前登录授权的回调 **/
	private FacebookHomeActivity.ICallbackAuthorization mAuthorizationCallback;
	/** 当前好友加载完毕的回调 **/
	private FacebookHomeActivity.ICallbackFriendsLoaded mFriendsLoadedCallback;
	/** 分享权限 **/
	public static final String PERMISSION_PUBLIC_ACTION = "publish_actions";
	/** 读取朋友列表权限 **/
	public static final String PERMISSION_USER_FRIENDS = "user_friends";
	/** 缓存当前FB用户的Key **/
	private static final String CURRENT_FB_USER_KEY = "current_fb_user";
	
	/**
	 * Reads the app id from string resources, so GameHelper's context must be available before the
	 * first getInstance call.
	 */
	private FacebookContext() {
		mFbAppID = GameHelper.getContext().getString(R.string.app_id_fb);
	}

	/**
	 * 获得实例
	 * @return 实例
	 */
	public static synchronized FacebookContext getInstance() {
		// The method is synchronized, so two threads arriving on first use cannot each build their
		// own instance.
		if (sSelf == null) {
			sSelf = new FacebookContext();
		}
		return sSelf;
	}
	
	/**
	 * 设置当前是否登录
	 * 
	 * @param loggedIn
	 *            是否登录
	 */
	void setLoggedIn(boolean loggedIn) {
		Log.d(TAG, "setLoggedIn =" + loggedIn);
		mLoggedIn = loggedIn;
		// Logging out drops only the current user and the scoreboard; friends, scene and callbacks
		// keep their values.
		if (!loggedIn) {
			setCurrentFBUser(null);
			setScoreboardEntriesList(null);
		}
	}
	
	/**
	 * 设置当前的我的朋友
	 * 
	 * @param myFriends
	 *            我的朋友
	 */
	void setMyFriends(List<GraphUser> myFriends) {
		// Stores the caller's list reference as given, so later changes the caller makes to that
		// list are seen through getMyFriends.
		mMyFriends = myFriends;
	}
	
	/**
	 * 设置可以邀请的朋友
	 * @param invitableFriends 可以邀请的朋友
	 */
	void setInvitableFrients(List<JSONObject> invitableFriends){
		mInvitableFriends = invitableFriends;
	}
	
	/**
	 * 设置当前登录的Facebook账号
	 * 
	 * @param currentFBUser
	 *            当前的用户对象
	 */
	void setCurrentFBUser(GraphUser currentFBUser) {
		mCurrentFBUser = currentFBUser;
	}
	
	/**
	 * 设置记分板的条目
	 * 
	 * @param scoreboardEntriesList
	 *            记分板的条目
	 */
	void setScoreboardEntriesList(ArrayList<ScoreboardEntry> scoreboardEntriesList) {
		mScoreboardEntriesList = scoreboardEntriesList;
	}
	
	/**
	 * 设置当前游戏场景
	 * 
	 * @param gameDistribution
	 *            游戏场景
	 */
	void setGameSceneEntry(GameSceneEntry gameDistribution) {
		mGameSceneEntry = gameDistribution;
	}
	
	/**
	 * 设置分享的接口的回调
	 * 
	 * @param callbackInterface
	 */
	void setmShareCallback(ShareFragment.ICallback callbackInterface) {
		mShareCallback = callbackInterface;
	}
	/**
	 * 设置Facebook的认证的回调
	 * 
	 * @param callbackInterface
	 */
	void setmAuthorizationCallback(FacebookHomeActivity.ICallbackAuthorization callbackInterface) {
		mAuthorizationCallback = callbackInterface;
	}
	/**
	 * 设置Facebook好友更新完毕的回调
	 * 
	 * @param callbackInterface
	 */
	void setmFriendLoadedCallback(FacebookHomeActivity.ICallbackFriendsLoaded callbackInterface) {
		mFriendsLoadedCallback = callbackInterface;
	}

	/**
	 * 获得当前登录状态
	 * 
	 * @return 是否登录
	 */
	public boolean isLoggedIn() {
		// This flag is set only through setLoggedIn; storing a user with setCurrentFBUser does not
		// change it.
		return mLoggedIn;
	}
	
	/**
	 * 获得自己当前登录的账号
	 * 
	 * @return 当前的用户对象
	 */
	public GraphUser getCurrentFBUser() {
		return mCurrentFBUser;
	}
	
	/**
	 * 获得自己当前登录账号根据权限筛选匹配的朋友
	 * 
	 * @return 当前登录账号的朋友们
	 */
	public List<GraphUser> getMyFriends() {
		return mMyFriends;
	}
	
	/**
	 * 获得可以邀请的朋友
	 * @return 可以邀请的朋友
	 */
	public List<JSONObject> getInvitableFrients(){
		return mInvitableFriends;
	}

	/**
	 * 获得记分板条目
	 * 
	 * @return 记分板条目
	 */
	public ArrayList<ScoreboardEntry> getScoreboardEntriesList() {
		return mScoreboardEntriesList;
	}
	/**
	 * 获得是否登录的Key
	 * 
	 * @return 是否登录的Key
	 */
	public static String getLoggedInKey() {
		// The key constants are private, so other classes can read them only through these static
		// getters.
		return LOGGED_IN_KEY;
	}

	/**
	 * 获得FB的AppID
	 * 
	 * @return FB的AppID
	 */
	public String getFBAppID() {
		return mFbAppID;
	}
	
	/**
	 * 获得缓存当前FB用户的Key
	 * 
	 * @return 缓存当前FB用户的Key
	 */
	public static String getCurrentFbUserKey() {
		return CURRENT_FB_USER_KEY;
	}
	
	/**
	 * 获得开放给外部传来的游戏场景
	 *
	 * @return 开放给外部传来的游戏场景
	 */
	public GameSceneEntry getGameSceneEntry() {
		return mGameSceneEntry;
	}
	
	/**
	 * 获得分享的回调
	 * 
	 * @return 分享的回调
	 */
	public ShareFragment.ICallback getmShareCallback() {
		return mShareCallback;
	}
	
	/**
	 * 获得FaceBook认证的回调
	 * 
	 * @return FaceBook认证的回调
	 */
	public FacebookHomeActivity.ICallbackAuthorization getmAuthorizationCallback() {
		return mAuthorizationCallback;
	}
	/**
	 * 获得FaceBook好友更新完毕的回调
	 * 
	 * @return FaceBook好友更新完毕的回调
	 */
	public FacebookHomeActivity.ICallbackFriendsLoaded getmFriendLoadedCallback() {
		return mFriendsLoadedCallback;
	}
	
	/**
	 * 查询是否包含此权限
	 * 
	 * @param permission
	 *            此权限
	 * @return 是否包含
	 */
	public boolean containsPermission(String permission) {
		// Assumes a current AccessToken exists; isConnected calls this only after checking that
		// the token is non-null.
		return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
	}

	
	/**
	 * 查询是否已经被连接上
	 * 
	 * @return true如果已有访问令牌和当前用户，且具备所需权限，反之没有
	 */
	public boolean isConnected(String permission) {
		// The short-circuit order matters: the token and user checks run before containsPermission
		// is reached. A null permission means only a token and a user are needed. For example,
		// isConnected(PERMISSION_USER_FRIENDS), with a token whose permissions lack user_friends,
		// returns false.
		return AccessToken.getCurrentAccessToken() != null && mCurrentFBUser != null && (permission == null || containsPermission(permission));
	}
}
