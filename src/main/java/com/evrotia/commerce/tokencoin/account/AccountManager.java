/*
 * Process-wide singleton that keeps the current account id and integral in memory, mirrors them
 * into EncryptedPrefs, and tells registered AccountListeners when they change. Ids arrive through
 * initAccountId, switchAccount, the AccountHttpHandler lookup during login, or a preference write
 * seen by the constructor's listener. Token-coin balances are requested through
 * TokenCoinOperHttpHandler, and the loaded flag read by the TokenCoinLoadControl checks is set
 * only by updateIntegral. The lock array guards the listener list, while accountInfo and loaded
 * are read and written outside it.
 */
package com.evrotia.commerce.tokencoin.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.CoinCallback;
import com.evrotia.commerce.tokencoin.core.EncryptedPrefs;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>Title: 帐号管理
 */
public class AccountManager {

	private static AccountManager instance;

	private Context context;
	
	private EncryptedPrefs storage;
	
    private AccountInfo accountInfo;
    
    private AccountHttpHandler accountHttpHandler;
    
    private List<AccountListener> listeners = new ArrayList<AccountListener>();
    
    /**
     * A zero-length array used only as the monitor for the listener list.
     */
    private byte[] lock = new byte[0];
    
    /**
     * Set true only by updateIntegral for the current id and reset by switchAccount; it decides
     * whether IfLoaded and IfNotLoaded requests are sent.
     */
    private boolean loaded;
    
    private TokenCoinOperHttpHandler requestHandler;
    
    /**
     * The first caller's context creates the instance, and contexts passed later are ignored.
     */
    public static AccountManager getInstance(Context context) {
    	if (instance == null) {
    		instance = new AccountManager(context);
		}
    	return instance;
    }
    
    public static enum TokenCoinLoadControl {
    	/**已有帐号id且已加载过时才加载*/
    	IfLoaded,
    	/**未加载时加载*/
    	IfNotLoaded,
    	/**总是加载*/
    	Always;
    }
    
    
    private AccountManager(Context context) {
    	// The application context is kept, so the singleton does not hold on to an Activity passed
    	// in.
    	this.context = context.getApplicationContext();
		this.storage = PrefsHolder.getInstance(this.context).getSettings();
		accountInfo = createAccountInfo();
		accountHttpHandler = new AccountHttpHandler(this.context, HttpAdapterFactory.getHighConcurrencyAdapter(this.context));
		requestHandler = new TokenCoinOperHttpHandler(this.context, HttpAdapterFactory.getHighConcurrencyAdapter(this.context));
		
		// When either key changes, the handler updates memory through updateAccountId or
		// applyIntegral and notifies listeners, but never writes the preferences again.
		PrefsHolder.getInstance(this.context).addPreferenceListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (LogUtils.sIsLog) {
					LogUtils.i("tokencoin", "[AccountManager] onSharedPreferenceChanged, key:" + key + ", value:" + storage.getString(key, null));
				}
				if ("INTEGRALWALL_USER_ACCOUNT".equals(key)) { // 账号id
					String accountId = storage.getString("INTEGRALWALL_USER_ACCOUNT", null);
					updateAccountId(accountId);
				} else if ("user_integral".equals(key)) { // 积分
					int integral = storage.getInt("user_integral", 0);
					applyIntegral(integral);
				}
			}
		});
    }
    
    /**
     * With a product available, the caller must supply a non-empty id or a RuntimeException is
     * thrown. Otherwise the id is fetched through loadAccount with no listener, which does nothing
     * if an id is already held.
     */
    public void initAccountId(String accountId) {
    	if (TokenCoinManager.isProductAvailable()) {    		
    		if (TextUtils.isEmpty(accountId)) {
    			throw new RuntimeException("初始化传入的帐号id不能为空");
    		}
    		setAccountId(accountId);
    	} else {
    		loadAccount(false, null);
    	}
    }
    
    public AccountInfo getAccountInfo() {
    	return accountInfo;
    }

	public void addListener(AccountListener listener) {
		if (listener != null) {
			synchronized (lock) {				
				if (!listeners.contains(listener)){
					listeners.add(listener);
				}
			}
			if (LogUtils.sIsLog) {
				LogUtils.i("tokencoin", "AccountManager::addListener-->mListeners.size:" + listeners.size());				
			}
		}
	}
	
	public void removeListener(AccountListener listener) {
		synchronized (lock) {			
			listeners.remove(listener);
		}
		if (LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "AccountManager::removeListener-->mListeners.size:" + listeners.size());				
		}
	}
	
	private void notifyAccountIdChanged() {
		// Availability is computed before the lock is taken; each listener then runs on the
		// caller's thread while the lock is held.
		boolean availableAccountId = hasAccountId();
		synchronized (lock) {			
			for (AccountListener listener : listeners) {
				listener.onAccountIdChanged(accountInfo, availableAccountId);
			}
		}
	}

	private void notifyIntegralChanged() {
		int integral = this.accountInfo.getIntegral();
		synchronized (lock) {			
			for (AccountListener listener : listeners) {
				listener.onIntegralChanged(integral);
			}
		}
	}
	
	private void notifyDiamondChanged() {
		int diamond = this.accountInfo.getDiamond();
		synchronized (lock) {			
			for (AccountListener listener : listeners) {
				listener.onDiamondChanged(diamond);
			}
		}
	}
	
	/**
	 * isSilent here means "also load token-coin info": when true, success is reported only after
	 * loadTokenCoinInfo finishes, and when false, as soon as an id exists. An id that is already
	 * held skips the lookup entirely.
	 */
	private void loadAccount(final boolean isSilent, final LoginListener listener) {
		if (TextUtils.isEmpty(accountInfo.getAccountId())) {
			accountHttpHandler.requestAccountId("", new AccountHttpHandler.AccountIdCallback() {
				@Override
				public void onAccountIdSuccess(String requestId, String accountId) {
					setAccountId(accountId);
					if (isSilent) {
						loadTokenCoinInfo(listener);
					} else if (listener != null){
						listener.onLoginSuccess(accountInfo);
					}
				}

				@Override
				public void onAccountIdFail() {
					if (listener != null) {
						listener.onLoginFail();
					}
				}
			});
		} else {
			if (isSilent) {
				loadTokenCoinInfo(listener);
			} else if (listener != null){
				listener.onLoginSuccess(accountInfo);
			}
		}
	}

	/**
	 * Uses IfNotLoaded, so once loaded is true no request is sent and onLoginSuccess fires at
	 * once; any failure code becomes onLoginFail.
	 */
	private void loadTokenCoinInfo(final LoginListener listener) {
		loadTokenCoin(TokenCoinLoadControl.IfNotLoaded, new CoinCallback() {
			@Override
			public void onEvent(Object... objs) {
				if (listener != null) {
					listener.onLoginSuccess(accountInfo);
				}
			}
			
			@Override
			public void onCode(int retCode) {
				if (listener != null) {
					listener.onLoginFail();
				}
			}
		});
	}
	
	/**
	 * IfLoaded sends a request only when an id exists and loaded is true, IfNotLoaded only while
	 * loaded is false, and Always every time. A skipped request still calls onEvent with no
	 * arguments, the same as a success. A null control reaches the last branch and reports
	 * -999999.
	 */
	public void loadTokenCoin(TokenCoinLoadControl control, final CoinCallback callback) {
		if (control == TokenCoinLoadControl.IfLoaded) {
			if (!hasAccountId() || !loaded) { // 未注册或未加载，则不请求虚拟币
				if (callback != null) {
					callback.onEvent();
				}
				return;
			}
		} else if (control == TokenCoinLoadControl.IfNotLoaded) {
			if (loaded) { // 已加载，则不请求虚拟币
				if (callback != null) {
					callback.onEvent();
				}
				return;
			}
		} else if (control != TokenCoinLoadControl.Always) {
			if (callback != null) {
				callback.onCode(-999999);
			}
			return;
		}
		TokenCoinOperation operation = TokenCoinOperation.createAccountOper(this.context);
		// The result object is not read here, and the HTTP failure code is passed through
		// unchanged.
		requestHandler.requestTokenCoinOper(operation, new TokenCoinOperHttpHandler.TokenCoinOperListener() {
			@Override
			public void onSuccess(TokenCoinOperation request, TokenCoinOperHttpHandler.TokenCoinResult result) {
				if (callback != null) {
					callback.onEvent();
				}
			}
			
			@Override
			public void onFail(TokenCoinOperation request, int retCode) {
				if (callback != null) {
					callback.onCode(retCode);
				}
			}
		});
	}

	/**
	 * Rebuilds state from preferences at construction; diamond is not stored, so it starts at
	 * AccountInfo's default of -1.
	 */
	private AccountInfo createAccountInfo() {
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccountId(storage.getString("INTEGRALWALL_USER_ACCOUNT", null));
		accountInfo.setIntegral(storage.getInt("user_integral", 0));
		return accountInfo;
	}
    
	/**
	 * With a non-null info, the id and integral are written in one commit; switchAccount is the
	 * only caller.
	 */
	private void saveAccountInfo(AccountInfo accountInfo) {
		if (accountInfo == null) {
			storage.remove("INTEGRALWALL_USER_GMAIL");
		} else {
			storage.putString("INTEGRALWALL_USER_ACCOUNT", accountInfo.getAccountId());
			storage.putInt("user_integral", accountInfo.getIntegral());
			storage.commit();
		}
	}
	
	/**
	 * Persists and notifies only when isSameId finds a change, so passing the current id again
	 * does nothing.
	 */
	public void setAccountId(String id) {
		LogUtils.i("tokencoin", "id:" + id);
		if (!isSameId(id, accountInfo.getAccountId())) {
			accountInfo.setAccountId(id);
			storage.putString("INTEGRALWALL_USER_ACCOUNT", id);
			storage.commit();
			notifyAccountIdChanged();
		}
	}
	
	/**
	 * In-memory counterpart of setAccountId, used by the preference listener because the value is
	 * already stored.
	 */
	private void updateAccountId(String id) {
		if (!isSameId(id, accountInfo.getAccountId())) {
			accountInfo.setAccountId(id);
			notifyAccountIdChanged();
		}
	}
	
	/**
	 * A response for another account is ignored. For the current id the data is marked as loaded,
	 * and the integral is applied and persisted.
	 */
	public void updateIntegral(String id, int integral) {
		if (!isSameId(id, accountInfo.getAccountId())) { // 账号id不同，则不更新积分
			return;
		}
		// loaded is set even when the integral is unchanged, so a same-value response still counts
		// as loaded.
		this.loaded = true;
		if (integral != accountInfo.getIntegral()) {			
			accountInfo.setIntegral(integral);
			storage.putInt("user_integral", integral);
			storage.commit();
			notifyIntegralChanged();
		}
	}
	
	/**
	 * Called from the preference listener; it updates memory and notifies only, without writing
	 * back or touching loaded.
	 */
	private void applyIntegral(int integral) {
		if (integral != accountInfo.getIntegral()) {			
			accountInfo.setIntegral(integral);
			notifyIntegralChanged();
		}
	}
	
	/**
	 * Diamond changes are kept in memory and notified only; they are never written to preferences
	 * and loaded is left alone.
	 */
	public void updateDiamond(String id, int diamond) {
		if (!isSameId(id, accountInfo.getAccountId())) { // 账号id不同，则不更新钻石
			return;
		}
		if (diamond != accountInfo.getDiamond()) {			
			accountInfo.setDiamond(diamond);
			notifyDiamondChanged();
		}
	}
	
	/**
	 * Order matters: clearing the id first makes saveAccountInfo store a null id and integral 0,
	 * and then setAccountId sees null as different. For example, switching from "a" to "b" stores
	 * the cleared state, then "b", and fires onAccountIdChanged once. Switching to null stores the
	 * cleared state but notifies nobody, because setAccountId then sees no change.
	 */
	public void switchAccount(String accountId, boolean isLoadTokenCoin) {
		if (!isSameId(accountId, accountInfo.getAccountId())) {
			LogUtils.i("tokencoin", "AccountManager::switchAccountId-->id:" + accountId);
			accountInfo.setAccountId(null);
			this.loaded = false;
			accountInfo.setIntegral(0);
			saveAccountInfo(accountInfo);
			setAccountId(accountId);
			if (isLoadTokenCoin) {
				// With loaded just reset, IfNotLoaded always sends the request, and the null
				// listener means the outcome is not reported.
				loadTokenCoinInfo(null);				
			}
		}
	}

	/**
	 * <br>功能简述:是否有帐号id
	 * @return
	 */
	public boolean hasAccountId() {
		// Only null counts as absent, so an empty-string id counts as present.
		return accountInfo.getAccountId() != null;
	}

	/**
	 * <br>功能简述:登录
	 * @param isForce 仅用于日志输出
	 * @param activity
	 * @param isLoadTokenCoinInfo 是否请求/更新虚拟币信息
	 * @param callback 登录结果；若帐号已存在，登录成功则马上回调onLoginSuccess方法；若帐号不存在，则在请求帐号信息成功或失败时回调相应方法
	 */
	public void login(boolean isForce, Activity activity, final boolean isLoadTokenCoinInfo, final LoginListener callback) {
		// When logging is on, the callback is wrapped so each outcome is logged before being
		// forwarded.
		final LoginListener listener;
		if (LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "AccountManager::login-->isSilent:" + isForce + ", isLoadTokenCoinInfo:" + isLoadTokenCoinInfo);
			listener = new LogLoginListener(callback);
		} else {
			listener = callback;
		}
		// With an id held, success is immediate unless coin info is wanted, in which case
		// loadTokenCoinInfo runs. With no id, loadAccount receives isLoadTokenCoinInfo as its
		// isSilent flag.
		if (hasAccountId()) {
			if (!isLoadTokenCoinInfo) { // 无需请求 虚拟币信息
				LogUtils.d("tokencoin", "AccountManager::login-->0.帐号id有效，不需要请求代币信息！");
				if (listener != null) {
					listener.onLoginSuccess(accountInfo);
				}
			} else {
				LogUtils.d("tokencoin", "AccountManager::login-->1.帐号id有效，需要请求代币信息！");
				loadTokenCoinInfo(listener);
			}
		} else {
			LogUtils.d("tokencoin", "AccountManager::login-->2.无帐号id，需要请求帐号id和代币信息！");
			loadAccount(isLoadTokenCoinInfo, listener);					
		}
	}

	/**
	 * Null-safe equality: two nulls match, while null and any string do not.
	 */
	private boolean isSameId(String id, String accountId) {
		return id == null ? accountId == null : id.equals(accountId);
	}

	/**
	 * Callbacks run synchronously on whichever thread changed the state, inside the listener lock.
	 */
	public interface AccountListener {
		void onAccountIdChanged(AccountInfo accountInfo, boolean availableAccountId);
		void onIntegralChanged(int integral);
		void onDiamondChanged(int integral);
	}

	public interface LoginListener {

		void onLoginSuccess(AccountInfo accountInfo);

		void onLoginFail();

	}
	
	/**
	 * Wrapper that logs each login outcome, then forwards it to the wrapped listener if there is
	 * one.
	 */
	private static class LogLoginListener implements LoginListener {

		private LoginListener listener;
		
		public LogLoginListener(LoginListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onLoginSuccess(AccountInfo accountInfo) {
			LogUtils.i("tokencoin", "LogLoginListener::onLoginSuccess===");
			if (listener != null) {
				listener.onLoginSuccess(accountInfo);
			}
		}

		@Override
		public void onLoginFail() {
			LogUtils.i("tokencoin", "LogLoginListener::onLoginFail===");
			if (listener != null) {
				listener.onLoginFail();
			}
		}
		
	}
}
