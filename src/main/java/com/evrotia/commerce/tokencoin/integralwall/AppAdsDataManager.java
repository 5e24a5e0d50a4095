/*
 * Keeps a cached list of recommended app ads and a per-package state record that goes from status
 * 0 (set on click) to 1 (after install) to 2 (after activation). Ads come from an HTTP fetch, are
 * filtered against installed packages and stored records, are cached for 15 minutes per ad
 * position, and are pushed to registered listeners; a failed fetch can fall back to default data.
 * State records are loaded from the provider at construction, held in appAdStates under stateLock,
 * and merged again when another user's changes arrive through a ContentObserver. Package events,
 * alarms and InstallTimer move states forward, but no checks or timers are scheduled until the
 * manager is initialized, either through the constructor flag or through startProcessing.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.format.DateUtils;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.CustomAlarm;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.io.DataBaseHelper;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.database.AppAdState;
import com.evrotia.commerce.tokencoin.database.AppAdStateDao;
import com.evrotia.commerce.tokencoin.database.TokenCoinDbUtils;
import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.http.AppAdsDataHttpHandler;
import com.evrotia.commerce.tokencoin.util.AdStatHelper;
import com.evrotia.commerce.tokencoin.util.AlarmHelper;
import com.evrotia.commerce.tokencoin.util.InstallTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * app推荐广告推荐位展位管理
 * 
 */
public class AppAdsDataManager implements AppChangeObserver.OnAppChangedListener, InstallTimer.TimerCallback {
	/**
	 * While false, scheduleInstallCheck returns at once, so states handled early only get their
	 * status update; startProcessing replays them later.
	 */
	private boolean initialized;	// 是否初始化
	private Context context;
	private AppAdsDataHttpHandler httpHandler;
	private DataBaseHelper dbHelper;
	private InstallTimer.TimerCallback callback;

	private List<AppAdDataBean> adInfoList;		// 保存上一次有效的推荐数据
	private int lastAdvPosId;		// 保存上一次有效的推荐位id
	private long lastRequestTime;	// 保存上一次有效的请求的时间
	private boolean preloadData;
	/**
	 * Set after a failed fetch fell back to default data; it keeps the next loadAppAdsData from
	 * serving the cache.
	 */
	private boolean usingDefaultData;

	private AppAdStateDao stateDao;
	private ArrayList<AppAdState> appAdStates = new ArrayList<AppAdState>();
	/**
	 * Lock object for appAdStates; filterInstalledApps clones the list under it so it can iterate
	 * without holding the lock.
	 */
	private byte[] stateLock = new byte[0];
	private InstallTimer installTimer;

	/**
	 * Packages whose install was already reported, so AdStatHelper.reportInstall runs at most once
	 * per package for this manager instance.
	 */
	private ArrayList<String> installedPackages = new ArrayList<String>();

	public AppAdsDataManager(Context context, DataBaseHelper dbHelper, InstallTimer.TimerCallback callback,
	        boolean initialized) {
		this.context = context;
		this.initialized = initialized;
		httpHandler = new AppAdsDataHttpHandler(context, HttpAdapterFactory
				.getHighConcurrencyAdapter(context));
		this.dbHelper = dbHelper;
		this.callback = callback;
		stateDao = new AppAdStateDao(context.getApplicationContext());
		// stateDao and installTimer must exist before init(), because loading states can start
		// timers and the uninstall listener writes through the DAO.
		installTimer = new InstallTimer(context, stateDao);

		AppChangeObserver.getInstance(context.getApplicationContext()).registerListener(new AppChangeObserver.OnAppChangedListener() {
			@Override
      public void onAppInstalled(String packageName) {
			}

			@Override
			public void onAppReplaced(String packageName) {
			}

			@Override
			public void onAppUninstalled(String packageName) {
				LogUtils.i("tokencoin", "onAppUninstalled:" + packageName);
				// On uninstall the stored record is flagged and the ad is dropped from the cached
				// list, so listeners stop showing it.
				stateDao.updateFlag(packageName, "true");
				if(adInfoList != null) {
					AppAdDataBean bean = findAdByPackage(packageName, adInfoList);
					if(bean != null) {
						adInfoList.remove(bean);
						notifyDataChanged(adInfoList);
					}
				}
			}
        });

		init();
	}

	private void init() {
		TokenCoinDbUtils.init(dbHelper);
		loadStates();
		AppChangeObserver.getInstance(context).registerListener(this);

		Uri uri = TokenCoinProvider.getContentUri(context);
		context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, final Uri uri) {
				LogUtils.w("tokencoin", "[AppAdsDataManager.ContentObserver::onChange] uri:"
								+ uri.toString());
				final TokenCoinProvider.UriInfo info = TokenCoinProvider.UriInfo.parse(uri);
				// 忽略非其他用户发出的变化
				if(info == null || info.getUserId() == null || info.getUserId().equals(TokenCoinProvider.getCurrentId(context))) {
					return;
				}
				switch (TokenCoinProvider.uriMatcher.match(info.getMatchCode())) {
					case 1:
						// Match code 1 selects state rows; querying and merging run on the main
						// thread, inserts are appended, and other actions merge into existing
						// records by package.
						CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								final ArrayList<AppAdState> infos = TokenCoinProvider.queryStates(context, info.getUri());
								if(info.getAction() == TokenCoinProvider.ActionType.insert) {
									addStateInfos(infos);
								} else {
									updateStateInfos(infos);
								}
							}
						});
						break;
				}
			}
		});
	}

	/**
	 * Drops in-memory states that are not activated (status 2) and no longer pass isValid(), then
	 * re-inits the db helper and recomputes the init-on-create preference.
	 */
	public void refreshStates() {
		// 移除未激活且已失效的广告
		synchronized (stateLock) {
			for(int i = 0; i < appAdStates.size(); i++) {
				AppAdState state = appAdStates.get(i);
				if(state.status != 2 && !state.isValid()) {
					appAdStates.remove(i--);
				}
			}
		}

		TokenCoinDbUtils.init(dbHelper);
		updateInitFlag();
	}
	private void loadStates() {
		// Replaces the whole in-memory list with every stored state; if the manager is not yet
		// initialized, handleState only promotes clicked apps that are already present and
		// schedules nothing.
		ArrayList<AppAdState> results = TokenCoinProvider.queryAllStates(context);
		synchronized (stateLock) {
			appAdStates = results;
			for(AppAdState state: appAdStates) {
				handleState(state);
			}
		}

		updateInitFlag();
	}
	
	private void addStateInfos(ArrayList<AppAdState> result) {
		LogUtils.i("tokencoin", "[AppAdsDataManager.handleAppAdsStateInfosInsert] --->");
		if(result != null && result.size() > 0) {
			synchronized(stateLock) {
				for(AppAdState state : result) {
					appAdStates.add(state);
				}
			}
		}
	}
	
	private void updateStateInfos(ArrayList<AppAdState> result) {
		LogUtils.i("tokencoin", "[AppAdsDataManager.handleAppAdsStateInfosInsert] --->");
		if(result != null && result.size() > 0) {
			for(AppAdState state: result) {
				// Rows with no local record for their package are ignored; a matched record has
				// its alarm and timer cancelled before the new values are copied in, so
				// handleState schedules from the merged values only.
				final AppAdState local = findStateInfo(state.packageName);
				if(local != null) {
					resetState(local);
					local.updateFrom(state);
					handleState(local);
				}
			}
		}
	}

	private void resetState(AppAdState state) {
		AlarmHelper.getInstance(context).cancelAarm(state.getAlarmId());
		installTimer.stopMonitoring(state.packageName, this);
	}
	
	/**
	 * Status 0 with the app present is promoted to installed, and status 1 only needs its checks
	 * rescheduled; invalid or activated states are left alone.
	 */
	private void handleState(AppAdState state) {
		// 已点击的广告，应用已安装
		if (state.status == 0 && state.isValid()) {
			if (AppUtils.isAppExist(context, state.packageName)) {
				setInstallState(state);
			}

		// 已安装的应用
		} else if (state.status == 1 && state.isValid()) {
			scheduleInstallCheck(state);
		}
	}

	public void startProcessing() {
		// Runs once; later calls do nothing because initialized stays true.
		if (!initialized) {
			initialized = true;
			// 已安装的应用
			synchronized (stateLock) {
				for (AppAdState state : appAdStates) {
					handleState(state);
				}
			}
		}
	}

	/**
	 * 加载app推荐广告数据
	 */
	public void loadAppAdsData(final boolean isPreloadData, final boolean useCache,
	        final boolean useDefaultData, final IAppAdsDataListener listener) {
		if(LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "AppAdsDataManager::loadAppAdsData-->useCache:" + useCache);
		}
		if (listener == null) {
			throw new IllegalArgumentException(
			        "AppAdsDataManager::loadAppAdsData-->listener不能为null!");
		}
		// The listener stays registered after this call, so it also receives later data-change
		// notifications.
		addListener(listener);
		final int advPosId = TokenCoinManager.getInstance().getProduct().advPosId;

		listener.onAppAdsRequestStart();
		// Cache hit needs the same ad position, a fetched (not default) list and a request less
		// than 15 minutes old; the list is re-filtered in place, the caller gets success, and
		// other listeners are told only if something was removed or moved.
		if(lastAdvPosId == advPosId && adInfoList != null && !usingDefaultData && !isCacheExpired()) {
			boolean changed = filterAndReorder(adInfoList);
			notifyRequestSuccess(isPreloadData, listener, adInfoList);
			if (changed) {
				notifyListeners(adInfoList, listener);
			}
		} else {
			httpHandler.fetchAppAds(new AppAdsDataHttpHandler.AppAdsDataRequestListener() {

				@Override
				public void onAppAdsRequestSuccess(List<AppAdDataBean> adInfoList) {
					logAdInfoList("tokencoin",
							"AppAdsDataManager::onAppAdsRequestSuccess-->过滤前<>", advPosId, adInfoList);
					// Filtering runs before caching, so the stored list already excludes activated
					// packages and recorded packages that are not installed.
					filterInstalledApps(adInfoList);
					AppAdsDataManager.this.adInfoList = adInfoList;
					lastRequestTime = System.currentTimeMillis();
					lastAdvPosId = advPosId;
					logAdInfoList("tokencoin",
							"AppAdsDataManager::onAppAdsRequestSuccess-->过滤后<>", advPosId, adInfoList);
					preloadData = isPreloadData;
					usingDefaultData = false;
					notifyRequestSuccess(isPreloadData, listener, AppAdsDataManager.this.adInfoList);
					notifyListeners(AppAdsDataManager.this.adInfoList, listener);
				}

				@Override
				public void onAppAdsRequestStart() {
				}

				@Override
				public void onAppAdsRequestFail(int responseCode) {
					if(useDefaultData) {
						// Default data is stamped with time 0 and flagged, so the next call
						// fetches again.
						adInfoList = AppAdsDataHttpHandler.getDefaultData(context);
						lastRequestTime = 0;
						preloadData = isPreloadData;
						usingDefaultData = true;
						notifyRequestSuccess(isPreloadData, listener, adInfoList);
						notifyListeners(adInfoList, listener);
					} else {
						// Without the fallback, only the requesting listener hears of the failure.
						listener.onAppAdsRequestFail(responseCode);
					}
				}
			});
		}
	}

	private boolean isCacheExpired() {
		// A lastRequestTime of 0 is always expired; 16 minutes after a fetch the difference is
		// 960000 ms, over the 900000 ms limit.
		return System.currentTimeMillis() - lastRequestTime > 15 * DateUtils.MINUTE_IN_MILLIS;
	}

	/**
	 * Keeps uninstalled packages that have no stored record, sorted by descending priority, then
	 * puts the ads of installed states with status 1 in front. Activated packages are dropped.
	 * Each status 1 bean is inserted at index 0, so states A then B give a list starting B, A. The
	 * bean comes from the state or, failing that, from the installed ads removed above.
	 */
	private void filterInstalledApps(List<AppAdDataBean> list) {
		if(list == null || list.size() <= 0) {
			return;
		}
		List<AppAdDataBean> installedList = new ArrayList<AppAdDataBean>();
		// 已安装的推荐
		for(int i = 0; i < list.size(); i++) {
			AppAdDataBean bean = list.get(i);
			final AppAdState state = findStateInfo(bean.getPackageName());
			if(state != null && state.status == 2) {
				list.remove(i--);
				continue;
			}
			if (AppUtils.isAppExist(context, bean.getPackageName())) {
				list.remove(i--);
				installedList.add(bean);
			} else if(!isNotRecorded(bean.getPackageName())) {
				list.remove(i--);
			}
		}
		sortByPriority(list);

		// 未激活的已安装应用
		ArrayList<AppAdState> states;
		synchronized (stateLock) {
			states = (ArrayList<AppAdState>) appAdStates.clone();
		}
		if(states != null) {
			for(AppAdState state: states) {
				if(state.status != 1) {
					continue;
				}
				if(AppUtils.isAppExist(context, state.packageName)) {
					AppAdDataBean bean = state.adBean;
					if(bean == null) {
						bean = findAdByPackage(state.packageName, installedList);
					}
					if(bean != null) {
						list.add(0, bean);
					}
				}
			}
		}
	}

	/**
	 * Descending order: priorities 1, 5, 3 become 5, 3, 1; equal priorities keep their order
	 * because Collections.sort is stable.
	 */
	private void sortByPriority(List<AppAdDataBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return comparePriority((AppAdDataBean) lhs, (AppAdDataBean) rhs);
			}

			public int comparePriority(AppAdDataBean bean1, AppAdDataBean bean2) {
				if (bean1.getPriority() < bean2.getPriority()) {
					return 1;
				} else if (bean1.getPriority() == bean2.getPriority()) {
					return 0;
				} else {
					return -1;
				}
			}
		});
	}

	/**
	 * 过滤app推荐瓣图数据
	 *
	 * @return true if the list was changed
	 */
	private boolean filterAndReorder(List<AppAdDataBean> list) {
		boolean modified = false;

		if(list != null && list.size() > 0) {
			List<AppAdDataBean> installedList = new ArrayList<AppAdDataBean>();
			int index = 0;
			// 已安装的推荐
			for(int i = 0; i < list.size(); i++) {
				AppAdDataBean bean = list.get(i);
				final AppAdState state = findStateInfo(bean.getPackageName());
				if(state != null && state.status == 2) {
					list.remove(i--);
					modified = true;
					continue;
				}
				if (AppUtils.isAppExist(context, bean.getPackageName())) {
					// 已安装应用
					if(state == null) {
						list.remove(i--);
						modified = true;
					} else {
						// index counts installed entries that already sit together at the head;
						// only entries outside that run are moved.
						if(i != index) {
							list.remove(i--);
							installedList.add(bean);
							modified = true;
						} else {
							index++;
						}
					}
				} else if(!isNotRecorded(bean.getPackageName())) {
					// 已卸载的应用
					list.remove(i--);
					modified = true;
				}
			}
			list.addAll(0, installedList);
		}

		return modified;
	}

	/**
	 * 添加App推荐数据监听
	 * @param listener
	 */
	public void addListener(IAppAdsDataListener listener) {
		// Duplicates are ignored, so a listener passed to loadAppAdsData many times is registered
		// once.
		if (listener != null) {
			synchronized (listenersLock) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
			if(LogUtils.sIsLog) {
				LogUtils.i("tokencoin", "AppAdsDataManager::addListener-->mListeners.size:" + listeners.size());
			}
		}
	}

	/**
	 * 移除App推荐数据监听
	 * @param listener
	 */
	public void removeListener(IAppAdsDataListener listener) {
		synchronized (listenersLock) {
			listeners.remove(listener);
		}
		if(LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "AppAdsDataManager::removeListener-->mListeners.size:" + listeners.size());
		}
	}

	/**
	 * Success goes only to the requesting listener; the other listeners get the data through
	 * notifyListeners.
	 */
	private void notifyRequestSuccess(boolean isPreloadData, IAppAdsDataListener listener, List<AppAdDataBean> list) {
		if(listener != null) {
			listener.onAppAdsRequestSuccess(list);
		}
	}

	private void notifyDataChanged(List<AppAdDataBean> list) {
		notifyListeners(list, null);
	}

	/**
	 * 回调监听
	 *
	 * @param list 进行回调的数据
	 */
	private void notifyListeners(List<AppAdDataBean> list, IAppAdsDataListener ingoreListener) {
		synchronized (listenersLock) {
			for (IAppAdsDataListener listener : listeners) {
				if(listener == ingoreListener) {
					continue;
				}
				listener.onAppAdsDataChanged(list);
			}
		}
	}

	private byte[] listenersLock = new byte[0];
	private List<IAppAdsDataListener> listeners = new ArrayList<IAppAdsDataListener>();

	public interface IAppAdsDataListener extends AppAdsDataHttpHandler.AppAdsDataRequestListener {

		/**
		 * 当app推荐广告数据发生变化
		 */
		public void onAppAdsDataChanged(List<AppAdDataBean> list);
	}

	/**
	 * 打印log
	 */
	private static void logAdInfoList(String tag, String flag, int advId, List<AppAdDataBean> list) {
		if(LogUtils.sIsLog) {
			LogUtils.i(tag, flag + "advPosId:" + advId + ", adInfoList.size:" + (list != null ? list.size() : 0));
			for (AppAdDataBean bean : list) {
				LogUtils.d(tag, flag + bean.toString());
			}
		}
	}

	/**
	 * 安装监听
	 */
	@Override
	public void onAppInstalled(String packageName) {
		// Same promotion as handleState, driven by the package event; packages without a record or
		// with an invalid one are ignored.
		final AppAdState state = findStateInfo(packageName);
		if(state != null && state.isValid()) {
			if (state.status == 0) {
				setInstallState(state);
			} else if(state.status == 1) {
				scheduleInstallCheck(state);
			}
		}
	}

	/**
	 * Linear search; returns the first record with that package name, or null.
	 */
	public AppAdState findStateInfo(String packageName) {
		synchronized (stateLock) {
			if(appAdStates != null) {
				for(int i = 0; i < appAdStates.size(); i++) {
					AppAdState local = appAdStates.get(i);
					if(local.packageName.equals(packageName)) {
						return local;
					}
				}
			}
		}

		return null;
	}

	@Override
	public void onAppReplaced(String packageName) {
	}

	@Override
	public void onAppUninstalled(String packageName) {
	}

	/**
	 * Activation by ad or by package name takes the same path as a fired timeout.
	 */
	public void onAdActivated(AppAdDataBean bean) {
		if(bean != null) {
			final String packageName = bean.getPackageName();
			onTimerFired(packageName, findStateInfo(packageName));
		}
	}
	
	public void onPackageActivated(String packageName) {
		if(packageName != null) {
			onTimerFired(packageName, findStateInfo(packageName));
		}
	}

	/**
	 * A repeat click only refreshes updateTime; a first click creates a status 0 record, adds it
	 * in memory, inserts it through the provider and sets the init-on-create preference.
	 */
	public void setAdClickState(AppAdDataBean adBean) {
		if (adBean != null) {
			AppAdState state = findStateInfo(adBean.getPackageName());
			if (state != null) {
				state.updateTime = System.currentTimeMillis();
				TokenCoinProvider.updateState(context, state);
			} else {
				state = new AppAdState();
				state.priority = adBean.getPriority();
				state.amount = adBean.getAmount();
				state.type = adBean.getType();
				state.packageName = adBean.getPackageName();
				state.status = 0;
				state.updateTime = System.currentTimeMillis();
				state.adBean = adBean;

				synchronized(stateLock) {
					appAdStates.add(state);
				}
				TokenCoinProvider.insertState(context, state);
				updateInitFlag();
			}
			LogUtils.i("tokencoin",
					"AppAdsDataManager::setAppAdClickState-->" + state.toString());
		}
	}

	/**
	 * 更新app广告安装状态
	 */
	private void setInstallState(AppAdState state) {
		// Marks the state installed and persists it, starts tracking and scheduling, then reports
		// the install once per package, using the state's bean or the cached list.
		state.status = 1;
		state.updateTime = System.currentTimeMillis();
		TokenCoinProvider.updateState(context, state);
		LogUtils.i("tokencoin", "AppAdsDataManager::setAppAdInstallState-->" + state.toString());

		InstallTracker.getInstance(context).track(state.packageName);
		scheduleInstallCheck(state);

		// 上报安装状态
		AppAdDataBean adBean = state.adBean;
		if(adBean == null) {
			adBean = findAdByPackage(state.packageName, adInfoList);
		}
		if(adBean != null && !installedPackages.contains(state.packageName)) {
			AdStatHelper.reportInstall(context, adBean);
			if(!installedPackages.contains(state.packageName)) {
				installedPackages.add(state.packageName);
			}
		}
	}

	@Override
	public void onTimerFired(String packageName, Object extra) {
		// Whatever the state, the record is flagged and the alarm keyed by the package name's hash
		// is cancelled. Only a valid state with status 1 becomes activated, is persisted,
		// forwarded to the outer callback and reported; otherwise the ad is only removed from the
		// list.
		AppAdState state = (AppAdState) extra;
		stateDao.updateFlag(packageName, "true");
		int alarmId = packageName.hashCode();
		AlarmHelper.getInstance(context).cancelAarm(alarmId);
		if(state == null || state.status != 1 || !state.isValid()) {
			removeAdByPackage(packageName);
			return;
		}
		state.status = 2;
		state.updateTime = System.currentTimeMillis();
		TokenCoinProvider.updateState(context, state);
		LogUtils.i("tokencoin", "AppAdsDataManager::setAppAdActivateState-->" + state.toString());

		removeAdByPackage(packageName);
		AlarmHelper.getInstance(context).cancelAarm(state.getAlarmId());
		callback.onTimerFired(packageName, extra);
		AdStatHelper.reportActivate(context, state.type + "", state.amount + "");
	}

	private AppAdDataBean findAdByPackage(String packageName, List<AppAdDataBean> list) {
		if(packageName == null) {
			return null;
		}
		if(list != null) {
			for(AppAdDataBean bean: list) {
				if(bean.getPackageName().equals(packageName)) {
					return bean;
				}
			}
		}

		return null;
	}
	
	/**
	 * Removes the first matching ad and notifies all listeners only if something was removed.
	 */
	private void removeAdByPackage(String packageName) {
		if(packageName == null || adInfoList == null) {
			return;
		}

		boolean removed = false;
		for(int i = 0; i < adInfoList.size(); i++) {
			if(packageName.equals(adInfoList.get(i).getPackageName())) {
				adInfoList.remove(i--);
				removed = true;
				break;
			}
		}

		if(removed) {
			notifyDataChanged(adInfoList);
		}
	}

	@Override
	public void onTimerCancelled(String packageName, Object extra) {
		// The outer callback is told first, then the state's alarm is cancelled.
		callback.onTimerCancelled(packageName, extra);
		AppAdState state = (AppAdState) extra;
		AlarmHelper.getInstance(context).cancelAarm(state.getAlarmId());
	}

	private void scheduleInstallCheck(final AppAdState state) {
		// Does nothing until initialized. The tracking check runs only while retryCount is 0 or
		// less: at once if the delay is not positive, otherwise through a one-time alarm that
		// replaces any earlier alarm with the same id. Either way retryCount goes up and is
		// persisted, so the check is not queued again. The activation timeout monitor starts on
		// every call.
		if(!initialized) {
			return;
		}
		if(state.retryCount <= 0) {
			long delayTime = state.getDelayMillis();
			if(delayTime <= 0) {
				InstallTracker.getInstance(context).track(state.packageName);
				state.retryCount ++;
				TokenCoinProvider.updateState(context, state);
			} else {
				int alarmId = state.getAlarmId();
				AlarmHelper.getInstance(context).cancelAarm(alarmId);
				AlarmHelper.getInstance(context).alarmOneTime(alarmId, delayTime, true, new CustomAlarm.OnAlarmListener() {
					@Override
					public void onAlarm(int alarmTag) {
						InstallTracker.getInstance(context).track(state.packageName);
						state.retryCount ++;
						TokenCoinProvider.updateState(context, state);
					}
				});
			}
		}
		scheduleTimer(state);
	}

	private void scheduleTimer(AppAdState state) {
		installTimer.startActivationTimeoutMonitor(state.packageName, state.getTimeout(), this, state);
	}

	private void updateInitFlag() {
		// The preference is true while any state record exists in memory.
		boolean pending = appAdStates != null && appAdStates.size() > 0;
		PrefsHolder.getInstance(context).getSettings().putBoolean("require_init_on_create", pending);
	}

	public boolean isNotRecorded(String packageName) {
		// True when the DAO has no row for the package.
		return stateDao.findByPackage(packageName) == null;
	}
}
