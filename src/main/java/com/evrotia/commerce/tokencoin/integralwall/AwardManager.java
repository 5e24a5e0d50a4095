/*
 * Runs the reward page's local state as one process-wide object. It fetches the reward config from
 * the server, caches the JSON in encrypted prefs, and refreshes it on a repeating 12-hour alarm
 * (id 3) and after a failed fetch once the network returns. It keeps per-account state in prefs
 * under keys that get the account id appended: the sign-in streak, puzzle pieces, scratch results,
 * daily draw allowance, draw counter and each slot's unowned prizes. Coin conversion, prize
 * purchase and sign-in requests go through HTTP handlers, and results reach the host app through a
 * swappable AwardListener. getInstance and init must run first, and many getters read the config
 * directly, so they need isConfigLoaded or a ConfigListener callback before use.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.http.GoHttpPostHandlerForNet;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.account.AccountManager.AccountListener;
import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest.PurchasedCommodityCallback;
import com.evrotia.commerce.tokencoin.core.EncryptedPrefs;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PendingRequestQueue;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.databean.CoinConfig;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.GameConfig;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.LightConfig;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeDesc;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRate;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRes;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PushContent;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.http.TokenCoin4AwardHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler.TokenCoinOperListener;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler.TokenCoinResult;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.http.callback.ConfigResponseListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener.From;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardActivity;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager.PurchaseListener;
import com.evrotia.commerce.tokencoin.util.AlarmHelper;
import com.evrotia.commerce.tokencoin.util.DateUtils2;
import com.evrotia.commerce.tokencoin.util.InstallTracker;
import com.evrotia.commerce.tokencoin.util.NetStateMonitor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between fields, which last only for the process, and prefs entries, which survive
 * restarts; most getters read the prefs entries again on each call instead of caching them.
 */
public class AwardManager {
	/**
	 * When true, signIn skips the server and counts the sign-in locally after a toast; being
	 * static, it applies to every caller.
	 */
	private static boolean testMode = false;//测试模式(true为测试模式，false为正式模式)
	
	/**
	 * These names are used only until an account id is known; updateAccountKeys then rewrites
	 * every one by appending the id, so each account's data lives under its own prefs entries.
	 */
	private static String slotCounterKey = "key_slot_counter";
	private static String dontOwnPrizeKey = "key_dont_own_prize";
	private static String remainingTimesKey = "key_lremaining_times";
	private static String lastCheckTimeKey = "key_last_check_time";
	private static String lastSignInTimeKey = "key_last_sign_in_time";
	private static String signInDaysKey = "key_has_sign_in_days";
	private static String signActivePuzzleKey = "_key_has_sign_active_pluzz";
	private static String scratchPuzzleKey = "key_has_scratch_puzzle";
	private static String bigPrizeKey = "key_big_prize";
	private static String firstOpenGameKey = "_key_is_first_open_game";
	private static String platGameTimesKey = "_key_plat_game_times";
	private static String platGameWinCoinKey = "_key_plat_game_win_coin";
	private static String playGameWinCoinTimeKey = "_key_play_game_win_coin_time";
	/**
	 * Holds -1 (never set), 0 (off) or 1 (on); shouldNotify reads it to decide whether the sign-in
	 * notification runs.
	 */
	public static String signNotificationSwitchKey = "_key_sign_notification_switch";
	
	/**
	 * volatile so the double-checked locking in getInstance never hands out a partly built object.
	 */
	private static volatile AwardManager instance;
	private CoinConfig awardConfig;//激励页配置
	private EncryptedPrefs prefs;
	/**
	 * Set while a config request is in flight, so overlapping calls to requestAwardConfig return
	 * at once; cleared at the start of both callbacks.
	 */
	private boolean configLoading = false;
	private TokenCoinManager purchaseManager;
	/**
	 * Same guard for checkPurchaseStatus; cleared in both callbacks, so a request that never calls
	 * back leaves later checks blocked.
	 */
	private boolean purchaseChecking = false;//商品查询状态
	private PendingRequestQueue localStore;
	private Random random = new Random();
	private TokenCoinOperHttpHandler httpManager;
	private TokenCoin4AwardHttpHandler configHttpHandler;
	/**
	 * Set by drawPrizeIndex when the draw counter reads 1; convertScore then also buys the
	 * first-play marker commodity.
	 */
	private boolean firstPlay = false;
	/**
	 * Slot number to package names of that slot's prizes the user does not own yet;
	 * getCommodityItem hands out the first entry, so list order decides the next prize. Persisted
	 * by saveSlotCommodities.
	 */
	private HashMap<Integer, CopyOnWriteArrayList<String>> slotCommodities;//槽子中的剩余商品
	private boolean awardEnabled = true;
	/**
	 * Set to GMT in the constructor, so formatting a count of milliseconds since midnight prints
	 * it as a clock time; it is used only for log output.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private Context context;
	/**
	 * Null until init or the account listener supplies one; every per-account key is built from
	 * it, e.g. id 42 gives "key_slot_counter_42".
	 */
	private String accountId;
	public static void setTestMode(boolean testMode) {
		AwardManager.testMode = testMode;
	}
	
	public static boolean isTestMode() {
		return testMode;
	}
	
	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static AwardManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AwardManager.class) {
				if (instance == null) {
					instance = new AwardManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * One handler serves both alarms: id 3 refreshes the config and id 4 shows the sign-in
	 * notification.
	 */
	private AlarmHandler alarmHandler;
	
	private AwardManager(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to an
		// Activity passed in.
		this.context = context.getApplicationContext();
		prefs = PrefsHolder.getInstance(this.context).getSettings();
		purchaseManager = TokenCoinManager.getInstance(context);
		localStore = PendingRequestQueue.getInstance();
		httpManager = new TokenCoinOperHttpHandler(this.context, HttpAdapterFactory.getLowConcurrencyAdapter(this.context));
		slotCommodities = new HashMap<Integer, CopyOnWriteArrayList<String>>();
		alarmHandler = new AlarmHandler();
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		
	}
	
	private boolean initialized = false;
	/**
	 * Runs only once per process; a second call logs a warning and returns. Keys are switched to
	 * the current account first, so the prefs reads that follow use that account's entries.
	 */
	public void init() {
		if (initialized) {
			LogUtils.w("award", "请勿重复初始化");
			return;
		}
		initialized = true;
		
		LogUtils.i("award", "初始化激励页");
		
		AccountInfo account = AccountManager.getInstance(context).getAccountInfo();
		if (account != null) {
			accountId = account.getAccountId();
			updateAccountKeys();
		}
		AccountManager.getInstance(context).addListener(new AccountListener() {
			public void onIntegralChanged(int newValue) {}
			public void onDiamondChanged(int newValue) {}
			public void onAccountIdChanged(AccountInfo newValue, boolean accountExists) {
				if (newValue == null) {
					LogUtils.e("award", "account is null!!");
				} else {
					LogUtils.i("award", "监听到帐号改变:" + accountId + " --> " + newValue.getAccountId());
					accountId = newValue.getAccountId();
					updateAccountKeys();
				}
			}
		});
		
		// -1 means no refresh alarm has ever started: this is the first run, so the config is
		// fetched at once and the start time stored.
		long lastAlarmTime = prefs.getLong("key_last_start_alarm_time", -1);	
		if (lastAlarmTime == -1) {
			LogUtils.i("award", "第一次打开：获取激励页配置");
			lastAlarmTime = System.currentTimeMillis();
			prefs.putLong("key_last_start_alarm_time", lastAlarmTime);
			prefs.commit();
			requestAwardConfig();
		}
		//定时拉取配置
		long time = System.currentTimeMillis() - lastAlarmTime;
		// The first refresh comes a full interval after the last one. Example: last start 5 h ago
		// gives time 18,000,000 and delay 43,200,000 - 18,000,000 = 25,200,000 ms (7 h); 12 h or
		// more gives 0.
		long delay = time >= configRefreshInterval ? 0 : configRefreshInterval - time;
		AlarmHelper.getInstance(context).alarmRepeat(3, delay, configRefreshInterval, false, alarmHandler);
		
		NetStateMonitor.getInstance(context).addListener(new NetStateListener());
		// Loads the cached copy synchronously; on a first run nothing is cached, so awardConfig
		// stays null until the request above succeeds.
		loadAwardConfig();
		loadSlotCommodities();
		
		// Reapplies the notification only when the switch has an explicit value; an unset switch
		// is handled when the config first loads.
		if (prefs.getInt(signNotificationSwitchKey, -1) != -1) {
			setNotificationEnabled(shouldNotify());//初始化打开一次通知栏
		}
		
		//监听时间被改变
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtils.i("award", "监听到时间被改变，重新设置检测时间");
				prefs.putLong(lastCheckTimeKey, System.currentTimeMillis());
				prefs.commit();
			}
		}, filter);
	}
	
	/**
	 * These keys are static, so rewriting them switches every reader in the process to the new
	 * account. Slot commodities are reloaded right away because they are stored under the account
	 * key too.
	 */
	private void updateAccountKeys() {
		slotCounterKey = "key_slot_counter_" + accountId;
		dontOwnPrizeKey = "key_dont_own_prize_" + accountId;
		remainingTimesKey = "key_lremaining_times_" + accountId;
		lastCheckTimeKey = "key_last_check_time_" + accountId;
		lastSignInTimeKey = "key_last_sign_in_time_" + accountId;
		signInDaysKey = "key_has_sign_in_days_" + accountId;
		signActivePuzzleKey = "key_has_sign_active_pluzz_" + accountId;
		scratchPuzzleKey = "key_has_scratch_puzzle_" + accountId;
		bigPrizeKey = "key_big_prize_" + accountId;
		firstOpenGameKey = "_key_is_first_open_game_" + accountId;
		platGameTimesKey = "_key_plat_game_times_" + accountId;
		platGameWinCoinKey = "_key_plat_game_win_coin_" + accountId;
		playGameWinCoinTimeKey = "_key_play_game_win_coin_time_" + accountId;
		signNotificationSwitchKey = "_key_sign_notification_switch_" + accountId;
		loadSlotCommodities();
	}
	
	/**
	 * Parses the JSON cached by requestAwardConfig. A parse error leaves awardConfig as it was.
	 * The switch is written only while it is still unset, so a user's own choice is never
	 * overwritten.
	 */
	public void loadAwardConfig() {
		String config = prefs.getString("key_award_config", null);
		if (config != null) {
			try {
				JSONObject json = new JSONObject(config);
				awardConfig = new CoinConfig(json);
				if (!isExtraEnabled() && prefs.getInt(signNotificationSwitchKey, -1) == -1) {
					setNotificationEnabled(shouldNotify());//首次加载配置后，打开开关
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//检测购买状态
	public void checkPurchaseStatus(final Activity activity) {
		if (purchaseChecking || awardConfig == null) {
			return;
		}
		purchaseChecking = true;
		LogUtils.i("award", "检测购买状态");
		List<String> pkgNames = new ArrayList<String>();
		pkgNames.add("com.evrotia.commerce.tokencoin.score_first_play");
		// A separate per-slot copy is built here, so the live slotCommodities map is replaced only
		// when the answer arrives.
		final HashMap<Integer, CopyOnWriteArrayList<String>> slotLists = new HashMap<Integer, CopyOnWriteArrayList<String>>();
		for (int slot : awardConfig.getPrizeResIds()) {
			ArrayList<PrizeRes> list = awardConfig.getPrizeRes(slot);
			if (list != null) {
				CopyOnWriteArrayList<String> pkgNameList = new CopyOnWriteArrayList<String>();
				for (PrizeRes res : list) {
					pkgNames.add(res.pkgName);
					pkgNameList.add(res.pkgName);
				}
				slotLists.put(slot, pkgNameList);
			}
		}
		purchaseManager.requestPurchasedCommodities(activity, pkgNames, activity != null, new PurchasedCommodityCallback() {
			@Override
			public void onPurchasedSuccess(List<PurchasedCommodity> purchasedCommodities) {
				purchaseChecking = false;
				// Each slot's list is its full config list minus the owned packages, and the
				// result replaces the old map rather than merging with it.
				slotCommodities.clear();
				for (int slot : awardConfig.getPrizeResIds()) {
					CopyOnWriteArrayList<String> list = slotLists.get(slot);
					for (PurchasedCommodity commodity : purchasedCommodities) {
						if (commodity.isOwned()) {
							list.remove(commodity.packageName);
						}
					}
					slotCommodities.put(slot, list);
				}
				saveSlotCommodities();
				// Runs only while the draw counter is still at a starting value (unset, 1 or 2).
				// Example: a new user without the marker has the counter set to 1, so their next
				// drawPrizeIndex treats the draw as the first play. A user who owns the marker and
				// sits at 1 is moved to 2.
				if (prefs.getInt(slotCounterKey, 2) <= 2) {
					boolean found = false;
					for (PurchasedCommodity commodity : purchasedCommodities) {
						if (commodity.packageName.equals("com.evrotia.commerce.tokencoin.score_first_play")) {
							//购买过用户初次金币兑换
							found = true;
							if (prefs.getInt(slotCounterKey, 2) == 1) {
								prefs.putInt(slotCounterKey, 2);
								prefs.commit();
							}
							break;
						}
					}
					if (found) {
						return;
					}
					LogUtils.i("award", "first time");
					prefs.putInt(slotCounterKey, 1);
					prefs.commit();
				}
			}
			
			@Override
			public void onPurchasedFail() {
				purchaseChecking = false;
			}
		});
	}
	
	/**
	 * Always sends the score conversion. On a first play whose score equals the config's
	 * first-prize score, it also buys the marker commodity, which checkPurchaseStatus later uses
	 * to move the counter from 1 to 2; that purchase's result is only logged.
	 */
	public void convertScore(final int score, final PurchaseListener listener, boolean counter) {
		requestScoreConvert(score, listener, counter);
		if (firstPlay && score == awardConfig.getFirstPrizeScore()) {
			CommodityInfo commodity = new CommodityInfo("com.evrotia.commerce.tokencoin.score_first_play", 0, null);
			purchaseManager.purchaseCommodity(commodity, new PurchaseListener() {
				@Override
				public void onPurchaseSuccess(CommodityInfo paramCommodityInfo) {
					LogUtils.i("award", "购买成功：" + paramCommodityInfo.id);
				}
				
				@Override
				public void onPurchaseFailed(CommodityInfo paramCommodityInfo, int paramInt) {
					LogUtils.e("award", "购买失败：" + paramCommodityInfo.id);
				}
			});
		}
	}
	
	/**
	 * Counter mode uses LocalAccumulateCallback with +score: a network failure credits the coins
	 * locally and queues the operation, and both outcomes report success to the listener. The
	 * other mode passes a failure through with its error code.
	 */
	private void requestScoreConvert(final int score, final PurchaseListener listener, boolean counter) {
		String pkgName = "com.evrotia.commerce.tokencoin.score_" + score;//此处需要添加一个固定前缀，表示这个属于积分兑换
		TokenCoinOperation operation = TokenCoinOperation.createOpenAwardOper(context, score, pkgName);
		if (counter) {
			//累加次数模式下的购买方法
			httpManager.requestTokenCoinOper(operation, new LocalAccumulateCallback(context, score) {
				@Override
				public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_" + score, score, 0, null);
					if (listener != null) {
						listener.onPurchaseSuccess(commodityInfo);
					}
				}
				
				@Override
				public void onFailed(int paramInt) {
					LogUtils.i("award", "failed,but convert to success:" + paramInt);
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_" + score, score, 0, null);//仍回调成功
					if (listener != null) {
						listener.onPurchaseSuccess(commodityInfo);
					}
				}
			
			});
		} else {
			//非使用累加次数模式下的购买方式
			httpManager.requestTokenCoinOper(operation, new TokenCoinOperListener() {
				@Override
				public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseSuccess(commodityInfo);
					}
				}
				@Override
				public void onFail(TokenCoinOperation operation, int errorCode) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseFailed(commodityInfo, errorCode);
					}
				}
			});
		}
	}
	
	/**
	 * Spends score as a commodity purchase. Counter mode passes -score, so the local fallback
	 * deducts the coins on failure; unlike the conversion, a failure here is still reported as a
	 * failure.
	 */
	public void requestScoreAward(final int score, final PurchaseListener listener, boolean counter) {
		String pkgName = "com.evrotia.commerce.tokencoin.score_" + score;//此处需要添加一个固定前缀，表示这个属于积分兑换
		CommodityInfo enterCommodity = new CommodityInfo("com.evrotia.commerce.tokencoin.score_" + score, score, null);
		TokenCoinOperation operation = TokenCoinOperation.createCommodityOper(context, enterCommodity);
		if (counter) {
			//累加次数模式下的购买方法
			httpManager.requestTokenCoinOper(operation, new LocalAccumulateCallback(context, -score) {
				@Override
				public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseSuccess(commodityInfo);
					}
				}
				@Override
				public void onFailed(int paramInt) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseFailed(commodityInfo, paramInt);
					}
				}
			});
		} else {
			//非使用累加次数模式下的购买方式
			httpManager.requestTokenCoinOper(operation, new TokenCoinOperListener() {
				@Override
				public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseSuccess(commodityInfo);
					}
				}
				@Override
				public void onFail(TokenCoinOperation operation, int errorCode) {
					CommodityInfo commodityInfo = new CommodityInfo("com.evrotia.commerce.tokencoin.score_", score, 0, null);
					if (listener != null) {
						listener.onPurchaseFailed(commodityInfo, errorCode);
					}
				}
			});
		}
	}
	
	/**
	 * listener must not be null, since both callbacks call it directly. The slot is set on the
	 * commodity so the purchase is recorded against the slot that won it.
	 */
	public void buyCommodity(final int slot, PrizeRes prize, final PurchaseListener listener) {
		final String pkgName = prize.pkgName;
		final CommodityInfo commodity = new CommodityInfo(pkgName, 0, new CommodityIconInfo(prize.icon));
		commodity.mapId = prize.mapId;
		commodity.slot = slot;//由于是获取奖励界面，因此表明是第几个槽子获得的
		purchaseManager.purchaseCommodity(commodity, new PurchaseListener() {
			@Override
			public void onPurchaseSuccess(CommodityInfo paramCommodityInfo) {
				//将该商品移除
				//仅在此一种回调成功时，更新本地购买记录
				CopyOnWriteArrayList<String> list = slotCommodities.get(slot);
				// The saved list is rewritten only when the package was actually present, which
				// avoids a prefs write for a prize already removed.
				if (list != null) {
					boolean result = list.remove(pkgName);
					if (result) {
						saveSlotCommodities();
					}
				}
				listener.onPurchaseSuccess(paramCommodityInfo);
			}
			
			@Override
			public void onPurchaseFailed(CommodityInfo paramCommodityInfo, int paramInt) {
				// Purchase errors are reduced to two codes for the caller: -11 (already bought)
				// becomes -1001 and every other code becomes -1003. The caller gets the locally
				// built commodity rather than the one in the callback.
				if (paramInt == -11) {//已购买过
					LogUtils.e("award", "已经购买过：" + pkgName);
					listener.onPurchaseFailed(commodity, -1001);
				} else {
					listener.onPurchaseFailed(commodity, -1003);
				}
			}
		});
	}
	
	/**
	 * Written as one JSON object keyed by slot number as a string, e.g. {"1":["a","b"],"2":[]},
	 * under the current account's key.
	 */
	private void saveSlotCommodities() {
		JSONObject json = new JSONObject();
		for (int slot : slotCommodities.keySet()) {
			CopyOnWriteArrayList<String> list = slotCommodities.get(slot);
			JSONArray array = new JSONArray();
			for (String pkgName : list) {
				array.put(pkgName);
			}
			try {
				json.put("" + slot, array);//仅保存未购买的商品
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		prefs.putString(dontOwnPrizeKey, json.toString());
		prefs.commit();
	}
	
	/**
	 * Clearing first means an account with nothing saved starts empty instead of keeping the
	 * previous account's slots. A JSON error stops the loop, leaving only the slots read before
	 * it.
	 */
	private void loadSlotCommodities() {
		slotCommodities.clear();
		String json = prefs.getString(dontOwnPrizeKey, null);
		if (json != null) {
			try {
				JSONObject parent = new JSONObject(json);
				Iterator<String> iterator = parent.keys();
				while (iterator.hasNext()) {
					String slot = iterator.next();
					JSONArray array = parent.optJSONArray(slot);
					CopyOnWriteArrayList<String> commodities = new CopyOnWriteArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						commodities.add(array.getString(i));
					}
					slotCommodities.put(Integer.parseInt(slot), commodities);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private ConfigListener configListener;

	/**
	 * The handler is created on first use. Only one fetch runs at a time; a call during a fetch is
	 * dropped rather than queued.
	 */
	public void requestAwardConfig() {
		if (configLoading) {
			return;
		}
		configLoading = true;
		if (configHttpHandler == null) {
			configHttpHandler = new TokenCoin4AwardHttpHandler(context, HttpAdapterFactory.getLowConcurrencyAdapter(context));
		}
		configHttpHandler.query(new ConfigResponseListener() {
			@Override
			public void onSuccess(String json) {
				configLoading = false;
				LogUtils.v("award", "TokenCoin4AwardHttpHandler::getConfig==onFinish-->json=" + json);
				try {
					JSONObject data = new JSONObject(json);
					// Only a status of 1 counts as success; any other status, or a JSON error,
					// goes to onFail with -1111 or -1222 so both reach the same failure path.
					if (GoHttpPostHandlerForNet.parseResult(data).mStatus == 1) {
						// A fetched config replaces the in-memory one only when none is loaded
						// yet; otherwise it is just cached and takes effect the next time
						// loadAwardConfig runs.
						if (awardConfig == null) {
							awardConfig = new CoinConfig(data);
							if (configListener != null) {
								configListener.onConfigLoaded();
							}
							setNotificationEnabled(shouldNotify());//首次请求配置后，打开开关
						}
						prefs.putString("key_award_config", json);
						prefs.putBoolean("key_last_update_award_config_success", true);
						// Resetting the stored notification time to -1 makes
						// scheduleSignNotification pick a new random time of day from the fresh
						// config.
						prefs.putLong("key_sign_in_notification_time", -1);
						prefs.commit();
						// The win rate is a whole percentage, sent as a fraction, e.g. 30 is
						// reported as 0.3.
						CoinStatistic.reportChanceWin(context, awardConfig.getWinRate(-1) * 1.0f / 100);//上报数据
					} else {
						onFail(-1111);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFail(-1222);
				}
			}
			
			@Override
			public void onFail(int errorCode) {
				configLoading = false;
				LogUtils.i("award", "TokenCoin4AwardHttpHandler::get config failed:" + errorCode);
				prefs.putBoolean("key_last_update_award_config_success", false);
				// The false flag is what NetStateListener checks to retry the fetch when the
				// network comes back.
				prefs.commit();//请求配置失败，记录下本次请求失败，由网络监听器重新请求
				if (configListener != null) {
					configListener.onConfigFailed();
				}
			}
		});
	}
	
	/**
	 * Throws only if setAwardListener was given null, since the field starts with a default
	 * listener. The cost is set on the core TokenCoinManager, not the one held in purchaseManager.
	 * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start the page, and
	 * view_type is added only when a type is given.
	 */
	public void openAwardPage(Context context, AwardViewType entraceType, boolean signInNecessary, boolean showInsufficient, int commodityCost, int requestCode) {
		if (awardListener == null) {
			throw new RuntimeException("AwardListener 不能为空");
		}
		
		com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct().setCommodityCost(this.context, commodityCost);
		setRequestCode(requestCode);
		
		Intent intent = new Intent(context, IntegralwallAwardActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (entraceType != null) {
			intent.putExtra("view_type", entraceType.ordinal());
		}
		intent.putExtra("AUTO_SIGN", signInNecessary);
		intent.putExtra("SHOW_INSUFFICIENT", showInsufficient);
		context.startActivity(intent);
	}
	
	/**
	 * Never signing in leaves the stamp at 0, which is days in the past, so this returns false.
	 */
	public boolean isSignedInToday() {
		long lastSignInTime = prefs.getLong(lastSignInTimeKey, 0);
		long time2 = DateUtils2.calendarDaysSince(lastSignInTime);
		return time2 < 1;
	}
	
	/**
	 * Needs a loaded config; the table is looked up by the streak day from getSignInDays, which is
	 * 1 to 7.
	 */
	public int[] getSignInRewards() {
		int currentDays = getSignInDays();
		return awardConfig.getSignConfig(currentDays);
	}
	
	/**
	 * One roll from 0 to 99 is matched against half-open ranges [start, start+weight). Example:
	 * ranges [0,60) and [60,100) with a roll of 73 pick the second entry, returning {type, score}.
	 * It returns null if the list is empty or the roll falls in no range.
	 */
	public int[] drawLotteryReward() {
		ArrayList<PrizeRate> list = awardConfig.getSignPrizes();
		if (list == null || list.size() == 0) {
			return null;
		}
		
		random.setSeed(System.currentTimeMillis());
		int percent = random.nextInt(100);
		for (int i = 0; i < list.size(); i++) {
			PrizeRate rate = list.get(i);
			if (percent >= rate.startPercent && percent < rate.startPercent + rate.weightPercent) {
				LogUtils.i("award", "抽到大奖(" + i + ")：" + rate.type + " - " + (rate.type == 1 ? rate.score : ""));
				return new int[]{rate.type, rate.score};
			}
		}
		LogUtils.e("award", "未找到相应的奖品！");
		return null;
	}
	
	/**
	 * Gives the streak day that today's sign-in counts as. Example: stored 3 and not yet signed
	 * today gives 4. The timeout check runs first, so a broken streak reads as day 1, and the
	 * result never exceeds 7.
	 */
	public int getSignInDays() {
		checkSignInTimeout();
		int days = prefs.getInt(signInDaysKey, 0);
		days = days >= 0 ? days : 0;
		if (!isSignedInToday()) {
			days++;
		}
		return days > 7 ? 7 : days;
	}
	
	/*
	 * 签到返回：与签到无关，-1-无可拼块；-2-查询之后当天签到，序号异常; -3-查询之前当天签到，序号异常
	 * 非签到调用返回：-1 - 无可拼块
	 */
	public int drawSignPuzzle() {//此处与签到不同，更像是一个抽奖，只要有的拼就给
		int currentDays = getSignInDays();//此接口已经根据当前签到情况进行过处理，如果已经签到时返回的当天前一天签到天数
		boolean signed = isSignedInToday();
		JSONArray array = null;
		String puzzleStr = prefs.getString(signActivePuzzleKey, null);
		if (puzzleStr != null) {
			try {
				array = new JSONArray(puzzleStr);
			} catch (JSONException e) {
			}
		}
		if (array == null) {
			array = new JSONArray();
		}
		if (signed) {
			if (array.length() >= currentDays) {
				return -2;
			}
		} else {
			if (array.length() >= currentDays - 1) {
				return -3;
			}
		}
		ArrayList<Integer> leftIds = new ArrayList<Integer>(Arrays.asList(1,2,3,4,5,6,7));
		for (int i = 0; i < array.length(); i++) {
			leftIds.remove(Integer.valueOf(array.optInt(i)));
		}
		int id = -1;
		// With all seven ids taken, id stays -1 and nothing is saved.
		if (leftIds.size() > 0) {
			//此处随机抽取一个拼图
			Collections.shuffle(leftIds);
			id = leftIds.get(0);
			array.put(id);
			prefs.putString(signActivePuzzleKey, array.toString());
			prefs.commit();
		}
		return id;
	}
	
	//拼图列表
	public JSONArray getSignPuzzleList() {
		int currentDays = getSignInDays();
		boolean signed = isSignedInToday();
		JSONArray array = null;
		String puzzleStr = prefs.getString(signActivePuzzleKey, null);
		if (puzzleStr != null) {
			try {
				array = new JSONArray(puzzleStr);
			} catch (JSONException e) {
			}
		}
		if (array == null) {
			array = new JSONArray();
		}
		boolean changed = false;
		int goal = signed ? currentDays : (currentDays - 1);
		ArrayList<Integer> leftIds = new ArrayList<Integer>(Arrays.asList(1,2,3,4,5,6,7));
		for (int i = 0; i < array.length(); i++) {
			leftIds.remove(Integer.valueOf(array.optInt(i)));
		}
		while (array.length() < goal && leftIds.size() > 0) {
			array.put(leftIds.remove(0));
			changed = true;
		}
		
		if (changed) {
			prefs.putString(signActivePuzzleKey, array.toString());
			prefs.commit();
		}
		return array;
	}
	
	/**
	 * Resets the streak, the puzzle pieces and the scratch flag when a calendar day was skipped,
	 * or when yesterday completed a full week. Example: stored 7 and last signed yesterday makes
	 * days 8 with a gap of 1, so the streak resets and the next sign-in is day 1 again.
	 */
	private void checkSignInTimeout() {
		long lastSignInTime = prefs.getLong(lastSignInTimeKey, 0);
		int days = prefs.getInt(signInDaysKey, 0);
		days = days >= 0 ? days : 0;
		if (!isSignedInToday()) {
			days++;
		}
		long timeDiff = DateUtils2.calendarDaysSince(lastSignInTime);
		
		if (timeDiff > 1 || (timeDiff == 1 && days > 7)) {
			LogUtils.i("award", "签到检测超时，从第一天算起");
			prefs.putInt(signInDaysKey, 0);
			prefs.putString(signActivePuzzleKey, null);
			prefs.putBoolean(scratchPuzzleKey, false);
			prefs.commit();
		}
	}
	
	/**
	 * The timeout check runs first, so a broken streak also clears the scratch flag before it is
	 * read.
	 */
	public boolean hasScratchPuzzle() {
		checkSignInTimeout();
		return prefs.getBoolean(scratchPuzzleKey, false);
	}
	
	/**
	 * 保存刮刮乐结果
	 */
	public void saveScratchResult(PrizeRate rate, PrizeRes prize) {
		// A null rate stores no prize but still sets the scratched flag, so the scratch counts as
		// used; getScratchResult then returns null. The prize fields are written only when a prize
		// is given.
		if (rate != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", rate.type);
				json.put("score", rate.score);
				json.put("rate", rate.rate);
				if (prize != null) {
					json.put("pkgname", prize.pkgName);
					json.put("icon", prize.icon);
					json.put("name", prize.name);
					json.put("desc", prize.desc);
					json.put("banner", prize.banner);
					json.put("mapid", prize.mapId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			prefs.putString(bigPrizeKey, json.toString());
		} else {
			prefs.putString(bigPrizeKey, null);
		}
		prefs.putBoolean(scratchPuzzleKey, true);
		prefs.commit();
	}
	
	/**
	 * Returns null when nothing was scratched, when the scratch won nothing, or when the stored
	 * JSON cannot be parsed.
	 */
	public JSONObject getScratchResult() {
		boolean result = prefs.getBoolean(scratchPuzzleKey, false);
		if (result) {
			String string = prefs.getString(bigPrizeKey, null);
			if (string != null) {
				try {
					JSONObject json = new JSONObject(string);
					return json;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * The award page and the shop cannot run without a listener. Until the app sets its own, this
	 * one takes AwardListener's answers and only logs what is awarded.
	 */
	private AwardListener awardListener = new AwardListener() {
		@Override
		public void onCommodityAwarded(int currency, CommodityInfo info, From from) {
			LogUtils.i("award", "awarded:" + (info != null ? info.id : null) + " from " + from);
		}

		@Override
		public void onCommodityFailed(int currency, CommodityInfo info, From from) {
			LogUtils.i("award", "commodity not awarded:" + (info != null ? info.id : null) + " from " + from);
		}
	};

	/**
	 * Passing null turns the dispatch methods into no-ops and makes openAwardPage throw.
	 */
	public void setAwardListener(AwardListener listener) {
		awardListener = listener;
	}
	
	/**
	 * Blocks a second sign-in until the first has finished; every branch of signIn clears it
	 * again.
	 */
	private boolean drawing = false;//签到和抽奖过程中不能触发此接口
	public void signIn(final TokenCoinOperListener listener) {
		if (drawing) {
			return;
		}
		drawing = true;
		// The timeout check runs before the count goes up, so a broken streak restarts from 0 and
		// this sign-in becomes day 1.
		checkSignInTimeout();//检测是否需要清零
		if (testMode) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "测试模式", Toast.LENGTH_SHORT).show();
				}
			});
			LogUtils.i("award", "测试模式");
			// Test mode applies the same stamp-and-increment as a server success, but with no
			// operation or result, so the listener gets two nulls.
			prefs.putLong(lastSignInTimeKey, System.currentTimeMillis());
			int days = prefs.getInt(signInDaysKey, 0);
			days = days >= 0 ? days : 0;
			prefs.putInt(signInDaysKey, days + 1);
			prefs.commit();
			if (listener != null) {
				listener.onSuccess(null, null);
			}
			drawing = false;
		} else {
			TokenCoinOperation operation = TokenCoinOperation.createSignInOper(context);
			httpManager.requestTokenCoinOper(operation, new TokenCoinOperListener() {
				@Override
				public void onSuccess(TokenCoinOperation operation, TokenCoinResult result) {
					prefs.putLong(lastSignInTimeKey, System.currentTimeMillis());
					int days = prefs.getInt(signInDaysKey, 0);
					days = days >= 0 ? days : 0;
					prefs.putInt(signInDaysKey, days + 1);
					prefs.commit();
					if (listener != null) {
						listener.onSuccess(operation, result);
					}
					drawing = false;
				}
				@Override
				public void onFail(TokenCoinOperation operation, int errorCode) {
					// -11 is recovered only when today would be streak day 1; on any other day the
					// failure just goes to the listener.
					if (errorCode == -11 && getSignInDays() == 1) {
						//0点之间后再次签到，进入此处，需要更新签到标记位，避免签到后，金币未更新
						prefs.putLong(lastSignInTimeKey, System.currentTimeMillis());
						prefs.putInt(signInDaysKey, 1);
						prefs.commit();
					}
					if (listener != null) {
						listener.onFail(operation, errorCode);
					}
					drawing = false;
				}
			});
		}
	}

	/**
	 * Returns the listener's answer, or false when no listener is set.
	 */
	public boolean tryAward(int paramInt, CommodityInfo commodity, From from) {
		if (awardListener != null) {
			return awardListener.handleCommodityClick(paramInt, commodity, from);
		}
		return false;
	}
	
	/**
	 * Posts to the main thread, so the listener runs on the UI thread even when this is called
	 * from a network callback.
	 */
	public void dispatchAward(final int integral, final CommodityInfo commodity, final From from) {
		if (awardListener != null) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					awardListener.onCommodityAwarded(integral, commodity, from);
				}
			});
		}
	}
	
	public void dispatchAwardFailed(final int integral, final CommodityInfo commodity, final From from) {
		if (awardListener != null) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					awardListener.onCommodityFailed(integral, commodity, from);
				}
			});
		}
	}
	
	/**
	 * This and the following delegates return false or do nothing when no listener is set.
	 */
	public boolean canShowAwardView(AwardViewType type) {
		return awardListener != null ? awardListener.shouldShowView(type) : false;
	}
	
	public boolean isAwardReady() {
		return awardListener != null ? awardListener.isAwardEnabled() : false;
	}
	
	public void queryCommodities(List<CommodityInfo> commodities, PurchasedCommodityCallback callback) {
		if (awardListener != null) {
			awardListener.loadCommodities(commodities, callback);
		}
	}
	
	public boolean isAwardPageLoading() {
		return awardListener != null ? awardListener.shouldInterceptExit() : false;
	}

	public boolean isConfigLoaded() {
		return awardConfig != null;
	}
	
	/**
	 * Keeps only one listener, replacing any earlier one. If the config is already loaded it fires
	 * at once, so a listener registered late still hears about it.
	 */
	public void setConfigListener(ConfigListener l) {
		configListener = l;
		if (awardConfig != null && configListener != null) {
			configListener.onConfigLoaded();
		}
	}
	
	/**
	 * Reads the draw counter kept by drawPrizeIndex; unset, zero or negative values read as 2.
	 */
	public int getSlotCount() {
		int count = prefs.getInt(slotCounterKey, 2);
		return count > 0 ? count : 2;
	}
	
	//本地抽奖代码
	public int drawPrizeIndex() {
		if (awardConfig == null) {
			return -1;
		}
		checkRemainingTimes();
		int timesLimit = awardConfig.getTimesLimit();
		int times = prefs.getInt(remainingTimesKey, timesLimit);
		if (times == 0) {
			LogUtils.e("award", "抽奖次数已用完！");
			return -100;
		}
		if (times > 0) {
			prefs.putInt(remainingTimesKey, times - 1);
		}
		// The counter is the draw number: starting at 2, or 1 for a first play, it goes up by one
		// per draw and is saved in the same commit as the allowance.
		times = prefs.getInt(slotCounterKey, 2);
		times = times <= 0 ? 2 : times;
		firstPlay = times == 1;
		prefs.putInt(slotCounterKey, times + 1);
		prefs.commit();
		LogUtils.i("award", "times:" + times);
		
		//按次数指定的奖品
		PrizeRate fixedRate = awardConfig.getPrizeRateByTimes(times);
		if (fixedRate != null) {
			ArrayList<PrizeRate> list = awardConfig.getPrizes();
			int targetIndex = list.indexOf(fixedRate);
			if (targetIndex >= 0) {
				LogUtils.i("award", "指定类型(" + targetIndex + ")：" + fixedRate.type + " - " + (fixedRate.type == 1 ? fixedRate.score : ""));
				return targetIndex;
			}
		}
		
		//抽奖的机会
		random.setSeed(System.currentTimeMillis());
		
		// Two rolls: first win or lose against this draw number's rate, then pick the prize by
		// ranges. Example: rate 40 and a first roll of 25 wins; a second roll of 70 in [50,80)
		// returns that entry's index.
		int appriear = awardConfig.getWinRate(times);
		int dByTime = random.nextInt(100);
		if (dByTime < appriear) {
			ArrayList<PrizeRate> list = awardConfig.getPrizes();
			int dByPrize = random.nextInt(100);
			for (int i = 0; i < list.size(); i++) {
				PrizeRate rate = list.get(i);
				if (dByPrize >= rate.startPercent && dByPrize < rate.startPercent + rate.weightPercent) {
					LogUtils.i("award", "获取类型(" + i + ")：" + rate.type + " - " + (rate.type == 1 ? rate.score : ""));
					return i;
				}
			}
			LogUtils.e("award", "未找到！：" + dByPrize);
			return -1;
		} else {
			return -1;
		}
	}
	
	public ArrayList<PrizeRate> getAwardList() {
		return awardConfig == null ? null : awardConfig.getPrizes();
	}
	
	/**
	 * Gives the first unowned package of the slot as its config resource, or null when the slot is
	 * empty or the package is missing from the current config.
	 */
	public PrizeRes getCommodityItem(int slot) {
		if (awardConfig == null) {
			return null;
		}
		CopyOnWriteArrayList<String> list = slotCommodities.get(slot);
		if (list == null || list.size() == 0) {
			return null;
		}
		String targetPkgName = list.get(0);
		ArrayList<PrizeRes> resList = awardConfig.getPrizeRes(slot);
		if (resList != null) {
			for (PrizeRes res : resList) {
				if (targetPkgName.equals(res.pkgName)) {
					return res;
				}
			}
		}
		return null;
	}
	
	public int getAwardCount() {
		return awardConfig.getMediaScore();
	}
	
	/**
	 * 获取剩余可抽奖次数
	 */
	public int getRemainingTimes() {
		checkRemainingTimes();
		LogUtils.e("award", "key:" + remainingTimesKey);
		return prefs.getInt(remainingTimesKey, awardConfig.getTimesLimit());
	}
	
	/**
	 * This and the next getter return -1 before the config loads instead of failing.
	 */
	public int getLotteryCost() {
		return awardConfig == null ? -1 : awardConfig.getMinScoreIndex();
	}
	
	public int getPrizeCount() {
		return awardConfig == null ? -1 : awardConfig.getSignMinScore();
	}
	
	public int getMaxTimes() {
		return awardConfig.getTimesLimit();
	}
	
	/**
	 * At most once per calendar day since the last check, the allowance is refilled to the limit.
	 * With no stamp yet (0) the first call refills. Needs a loaded config.
	 */
	private void checkRemainingTimes() {
		if (DateUtils2.calendarDaysSince(prefs.getLong(lastCheckTimeKey, 0)) >= 1) {
			prefs.putInt(remainingTimesKey, awardConfig.getTimesLimit());
			prefs.putLong(lastCheckTimeKey, System.currentTimeMillis());
			prefs.commit();
		}
	}
	
	/**
	 * 激励页获得的说明
	 */
	public String getAwardDescription() {
		return awardConfig == null ? null : awardConfig.getMediaId();
	}
	
	/**
	 * Keeps a running total for the current account; getAnimationDelay resets it daily and
	 * compares it with 2000.
	 */
	public void addCoin(int coin) {
		int sum = prefs.getInt(platGameWinCoinKey, 0);
		sum += coin;
		prefs.putInt(platGameWinCoinKey, sum);
		prefs.commit();
		LogUtils.i("award", "get coin:" + coin + " sum:" + sum);
	}
	
	/**
	 * 动画延迟时间
	 */
	public long getAnimationDelay() {
		int times = prefs.getInt(platGameTimesKey, 0);
		times++;
		prefs.putInt(platGameTimesKey, times);
		boolean task = DateUtils2.daysSince(prefs.getLong(playGameWinCoinTimeKey, 0)) >= 1;
		if (task) {
			prefs.putLong(playGameWinCoinTimeKey, System.currentTimeMillis());
			prefs.putInt(platGameWinCoinKey, 0);
		}
		prefs.commit();
		if (times == 1 || times == 2) {
			LogUtils.i("award", "easy:" + times);
			return (long) (awardConfig.getMaxEndValue() * 1000);//前两次豪爽给
		} else if (prefs.getInt(platGameWinCoinKey, 0) >= 2000) {
			LogUtils.i("award", "hard:" + prefs.getInt(platGameWinCoinKey, 0));
			return (long) (awardConfig.getMinStartValue() * 1000);
		}
		
		// Otherwise a weighted pick followed by uniform interpolation. Example: start 2 s, end 5 s
		// and a float of 0.5 give 3.5 s, i.e. 3500 ms. A roll outside every range falls back to
		// 100 ms.
		random.setSeed(System.currentTimeMillis());
		int percent = random.nextInt(100);
		ArrayList<GameConfig> list = awardConfig.getGameConfigs();
		for (GameConfig config : list) {
			if (percent >= config.startPercent && percent < config.startPercent + config.weightPercent) {//此处percent为int类型，向下取整也没问题
				float random = this.random.nextFloat();
				float delay = config.startValue + (config.endValue - config.startValue) * random;
				return (long) (delay * 1000);
			}
		}
		return 100;
	}
	
	/**
	 * 动画时长
	 */
	public long getAnimationDuration() {
		// Picks a range by weight and returns its start time in ms; if no range matches, it
		// returns a random value from 3000 to 4000 ms.
		random.setSeed(System.currentTimeMillis());
		int percent = random.nextInt(100);
		ArrayList<LightConfig> list = awardConfig.getLightConfigs();
		for (LightConfig config : list) {
			if (percent >= config.startPercent && percent < config.startPercent + config.weightPercent) {
				return (long) (config.startTime * 1000);
			}
		}
		return (long) (3000.0f + random.nextFloat() * 1000.0f);
	}
	
	/**
	 * True until markFirstOpenDone runs for the current account.
	 */
	public boolean isFirstOpenGame() {
		return prefs.getBoolean(firstOpenGameKey, true);
	}
	
	public void markFirstOpenDone() {
		prefs.putBoolean(firstOpenGameKey, false);
		prefs.commit();
	}
	
	public PrizeDesc getAwardDetail(int index) {
		return awardConfig.getPrizeDesc(index);
	}
	
	/**
	 * 是否开启“签到通知栏”功能
	 */
	public boolean shouldNotify() {
		if (awardConfig != null) {
			int switchState = prefs.getInt(signNotificationSwitchKey, -1);
			if (switchState == -1) {
				return awardConfig.isSignRemind();
			} else {//1-打开； 0-关闭
				return switchState != 0;
			}
		}
		return false;
	}
	
	private boolean extraEnabled = false;
	public boolean isExtraEnabled() {
		return extraEnabled;
	}
	
	/**
	 * Does nothing without a config, so an early call neither saves the choice nor schedules
	 * anything.
	 */
	public void setNotificationEnabled(boolean open) {
		if (awardConfig != null) {
			if (open) {
				prefs.putInt(signNotificationSwitchKey, 1);
			} else {
				prefs.putInt(signNotificationSwitchKey, 0);
			}
			prefs.commit();
			applyNotification(open);
		}
	}
	
	/**
	 * Unlike setNotificationEnabled, it changes the alarm and the notification but not the saved
	 * switch.
	 */
	public void applyNotification(boolean open) {
		if (awardConfig != null) {
			LogUtils.i("award", "open notification:" + open);
			if (open) {
				scheduleSignNotification();
			} else {
				AlarmHelper.getInstance(context).cancelAarm(4);
				InstallTracker.getInstance(context).cancelNotification();
			}
		}
	}
	
	//定时任务，检测当前激励页配置
	private class AlarmHandler implements CustomAlarm.OnAlarmListener {
		@Override
		public void onAlarm(int alarmId) {
			LogUtils.i("award", "触发闹钟");
			if (alarmId == 3) {
				LogUtils.i("award", "触发闹钟：获取激励页配置");
				prefs.putLong("key_last_start_alarm_time", System.currentTimeMillis());
				prefs.commit();
				requestAwardConfig();
			} else if (alarmId == 4) {
				LogUtils.i("award", "触发闹钟：弹出签到通知栏");
				InstallTracker.getInstance(context).showNotification();
				CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
					public void run() {
						scheduleSignNotification();
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Runs only when the push content has a title or a description. The old alarm 4 is cancelled
	 * first, so only one notification alarm is ever pending.
	 */
	private void scheduleSignNotification() {
		if (awardConfig.getPushContent() != null 
				&& (!TextUtils.isEmpty(awardConfig.getPushContent().desc) || !TextUtils.isEmpty(awardConfig.getPushContent().title))) {
			AlarmHelper.getInstance(context).cancelAarm(4);
			
			// Milliseconds after local midnight, chosen at random once and kept until a successful
			// config fetch resets it to -1.
			long needShootTime = prefs.getLong("key_sign_in_notification_time", -1);//离0点的时间
			if (needShootTime < 0) {
				needShootTime = awardConfig.getPushContent().randomDelay();
				prefs.putLong("key_sign_in_notification_time", needShootTime);
				prefs.commit();
			}
			LogUtils.i("award", "notification time:" + needShootTime + "(" + timeFormat.format(new Date(needShootTime)) + ")");
			
			int timeZone = TimeZone.getDefault().getRawOffset();
			// Local time of day from the raw offset, which ignores daylight saving. Example: shoot
			// time 72,000,000 (20:00) at 18:30 (66,600,000) gives 5,400,000 ms; at 21:00
			// (75,600,000) the result is -3,600,000, and adding a day gives 82,800,000.
			long currentTime = (System.currentTimeMillis() + timeZone) % 86400000L;
			
			LogUtils.i("award", "now time:" + currentTime + "(" + timeFormat.format(new Date(currentTime)) + ")");
			
			long delay = needShootTime - currentTime;
			if (delay < 0) {
				delay += 86400000L;
			}
			
			LogUtils.i("award", "delay time:" + delay + "(" + timeFormat.format(new Date(delay)) + ")");
			
			AlarmHelper.getInstance(context).alarmOneTime(4, delay, false, alarmHandler);
		} else {
			LogUtils.e("award", "sign notification is null");
		}
	}
	
	/**
	 * Serves both as the repeat period of alarm 3 and as the upper bound of its first delay in
	 * init.
	 */
	private static long configRefreshInterval = 43200000L;// 12 hours
	
	private class NetStateListener implements NetStateMonitor.OnNetStateChangeListener {
		@Override
		public void onNetworkChanged(boolean connect) {
			if (connect) {
				LogUtils.i("award", "监听到网络打开");
				// Retries only after a recorded failure; the default of true means a fetch that
				// was never tried does not trigger one here.
				if (!prefs.getBoolean("key_last_update_award_config_success", true)) {//打开网络时，上次配置更新失败
					LogUtils.i("award", "上次请求失败，现在重新请求激励页配置");
					requestAwardConfig();
				}
			}
		}

		@Override
		public void onWifiChanged(boolean connect) {
			
		}
	}

	/**
	 * This and the next two getters read straight from the config, which must already be loaded.
	 */
	public CopyOnWriteArrayList<AwardViewType> getAwardViewTypes() {
		return awardConfig.getServiceOrder();
	}
	
	public long getStartTime() {
		return awardConfig.getAppCountdown();
	}
	
	public long getEndTime() {
		return awardConfig.getTurnTime();
	}
	
	public PushContent getSignInNotification() {
		return awardConfig == null ? null : awardConfig.getPushContent();
	}
	
	/**
	 * A local broadcast, so only receivers registered in this process get it.
	 */
	public void sendSignInBroadcast() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast_action_sign_in"));
	}
	 
	public boolean isAwardAvailable() {
		return awardConfig.isAbTypeB();
	}
	
	/**
	 * Stays Integer.MAX_VALUE until openAwardPage stores the caller's code.
	 */
	private int requestCode = Integer.MAX_VALUE;
	public int getRequestCode() {
		return requestCode;
	}
	
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	/**
	 * A fixed key without the account id, so the flag is shared by every account on the device.
	 */
	public void markShopGuideShown() {
		prefs.putBoolean("KEY_HAS_SHOW_SHOP_GUIDE", true);
		prefs.commit();
	}
	
	public boolean isShopGuideShown() {
		return prefs.getBoolean("KEY_HAS_SHOW_SHOP_GUIDE", false);
	}
	
	/**
	 * Subclasses supply onSuccess and onFailed. On any error except -11, the amount is applied to
	 * the local balance at once and the operation queued for later. Example: balance 500 with
	 * amount -200 shows 300. onFailed is called in every case, and an account must already exist.
	 */
	public abstract static class LocalAccumulateCallback implements TokenCoinOperListener {
		private Context context;
		private int amount;
		public LocalAccumulateCallback(Context context, int amount) {
			this.context = context;
			this.amount = amount;
		}
		@Override
		public void onFail(TokenCoinOperation operation, int errorCode) {
			if (errorCode != -11) {
				LogUtils.e("award", "先本地累加");
				AccountInfo account = AccountManager.getInstance(context).getAccountInfo();
				int coin = account.getIntegral();
				AccountManager.getInstance(context).updateIntegral(account.getAccountId(), coin + amount);
				PendingRequestQueue.getInstance().enqueue(operation);
			}
			onFailed(errorCode);
		}
		public abstract void onFailed(int errorCode);
	}
	
	/**
	 * onConfigLoaded fires when the first config arrives from the server, or at once on
	 * registration if a config is already loaded; onConfigFailed fires on every failed fetch.
	 */
	public static interface ConfigListener {
		void onConfigLoaded();
		void onConfigFailed();
	}

}
