/*
 * Hosts the reward-download wall: a list of app ads that pay coins when their apps are installed,
 * plus loading, error and help views. onCreate registers the activity with the app-change,
 * network-state, account and ad-data sources, then asks IntegralWallManager to refresh and load
 * ads. Data and failures come back through the IAppAdsDataListener callbacks, which post to the
 * main thread and hand the list to AwardDownloadAdapter. switchLoadingType records the state in
 * mViewStatus and picks which view is visible. That state lets a returning network trigger a
 * reload, and install events refresh only the matching row that is on screen.
 */
package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.DrawUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.jb.ga0.commerce.util.observer.NetStateObserver;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.database.AppAdState;
import com.evrotia.commerce.tokencoin.integralwall.AppAdsDataManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AnimationHelper;
import com.evrotia.commerce.tokencoin.util.AdStatHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AwardDownloadActivity extends Activity implements AppChangeObserver.OnAppChangedListener,
		NetStateObserver.OnNetStateChangeListener, AccountManager.AccountListener,
		AppAdsDataManager.IAppAdsDataListener {

	public static final String KEY_OPEN_HELP_DIALOG = "key_open_help_dialog";
	public static final String ACTIVATE_APP_INTEGRAL = "activate_app_integral";

	public static final int INTEGRALWALL_BACK = 17;
	public static final int INTEGRALWALL_HELP = 34;
	private Context mContext;
	/**
	 * Handler() binds to the looper of the thread that builds it, the main thread for an activity
	 * field, so help clicks queue INTEGRALWALL_HELP here and the dialog opens on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INTEGRALWALL_BACK:

				break;
			case INTEGRALWALL_HELP:
				showHelpDiaglog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 存储已经展示ID
	 */
	@SuppressLint("UseSparseArrays")
	private SparseArray<Integer> mShowedAdverts = new SparseArray<Integer>();
	private Activity mActivity;
	private IntegralWallManager mManager;
	/**
	 * 数据正在加载 loading
	 */
	public static final int LOADING = 0;

	/**
	 * 数据加载完成
	 */
	public static final int LOADED = 1;

	/**
	 * 数据加载错误
	 */
	public static final int DATA_NET_ERROR = 2;

	/**
	 * LOADING_MORE, LOAD_MORE_SUCC and LOAD_MORE_FAIL can be stored in mViewStatus by
	 * switchLoadingType, but that method changes no view for them.
	 */
	public static final int LOADING_MORE = 3;
	/**
	 * 加载更多成功
	 */
	public static final int LOAD_MORE_SUCC = 4;

	/**
	 * 加载更多失败
	 */
	public static final int LOAD_MORE_FAIL = 5;
	/**
	 * loading status
	 */
	private int mViewStatus = LOADING;

	private ListView mAdListView;
	private List<AppAdDataBean> mAdInfoList;
	private AwardDownloadAdapter mAdapter;
	/**
	 * 加载得界面
	 */
	private View mLoadingBig, mDataParseError, mNetError;
	public static Handler sHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the platform rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = getApplicationContext();
		mActivity = this;
		// 初始化tokencoin
		TokenCoinManager.getInstance(getApplicationContext()).initWithStoredParams();
		setContentView(R.layout.tokencoin_award_download_main_activity);
		DrawUtils.resetDensity(mContext);

		mManager = IntegralWallManager.getInstance(mContext);
		AppChangeObserver.getInstance(mContext).registerListener(this);
		NetStateObserver.getInstance(mContext).registerListener(this);
		// Each registration here has a matching removal in onDestroy, so these singletons stop
		// calling back into a destroyed activity.
		AccountManager.getInstance(mContext).addListener((AccountManager.AccountListener) this);

		// Initialisation runs only when TokenCoinManager is not yet set up, using parameters
		// loaded from storage.
		if (!TokenCoinManager.getInstance(mContext).isInitialized()) {
			TokenCoinManager.getInstance(mContext).init(TokenCoinInitParams.load(mContext));
		}
		//	同步价格
		mManager.resetPurchasing();
		// The commodity is read after resetPurchasing; a null result is reported below as an empty
		// name.
		CommodityInfo commodity = IntegralWallManager.getInstance(mContext).getCommodity();
		// 刷新广告数据
		mManager.refreshAppAds();
		// 加载广告数据
		mManager.loadAppAds(mActivity, this);

		// 物品名称，无物品信息时为空
		String name = commodity != null ? commodity.name : "";
		// 上报appid 物品名称
		AdStatHelper.reportCommodity(mContext, "" + com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct().id, name);

		// 判断是否需要显示帮助提示弹框
		Intent intent = mActivity.getIntent();
		// getIntent can return null, so the extra is read only when an intent is present; the
		// dialog is built from the layout and does not need initView to have run.
		if (intent != null) {
			if (intent.getBooleanExtra(KEY_OPEN_HELP_DIALOG, false)) {
				showHelpDiaglog();
			}
		}

		initView();

		CoinStatistic.reportAppDownloadFail(mContext, "2");
	}

	private void initView() {
		// Header and footer are added before setAdapter, which older platform versions require for
		// ListView headers.
		mAdListView = (ListView) findViewById(R.id.integralwall_ad_list);
		View bannerView = LayoutInflater.from(mContext).inflate(R.layout.tokencoin_award_download_banner_view, null);
		mAdListView.addHeaderView(bannerView);
		mAdListView.addFooterView(LayoutInflater.from(mContext).inflate(R.layout.tokencoin_award_download_foot_view, null));
		// banner help点击事件
		bannerView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = INTEGRALWALL_HELP;
				mHandler.sendMessage(msg);
			}
		});
		// 返回
		findViewById(R.id.tokencoin_award_download_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化加载的布局
		mLoadingBig = findViewById(R.id.loading_view);
		mDataParseError = findViewById(R.id.data_parser_error_view);
		mNetError = findViewById(R.id.network_error_view);
		// 设置适配器
		mAdapter = new AwardDownloadAdapter(mContext);
		mAdListView.setAdapter(mAdapter);
		// 设置ListView点击事件
		mAdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row taps are forwarded to the item view's own onClick, so tapping a row and
				// tapping its buttons share the same debounce and reporting.
				if (view instanceof AwardDownloadAdListItemView) {
					((AwardDownloadAdListItemView) view).onClick(view);
				}
			}
		});

		// 设置滚动监听
		mAdListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Zero is SCROLL_STATE_IDLE, so shown ads are reported only once scrolling has
				// stopped, not for every frame.
				if (scrollState == 0) {
					uploadShowStatics(mContext);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private static int dp2px(Context context, int paramInt) {
		if ((context == null) || (context.getResources() == null)
				|| (context.getResources().getDisplayMetrics() == null)) {
			return (int) (1.5F * paramInt);
		}
		return (int) (0.5F + context.getResources().getDisplayMetrics().density * paramInt);
	}

	/**
	 * Collects the ids of on-screen ad rows that have not been reported yet and joins them with
	 * "#". For example, visible ids 12 and 15, with 12 already reported, give "15"; if neither was
	 * reported they give "12#15". Each collected id is marked as shown first, so later scrolls
	 * never report it again.
	 */
	public void uploadShowStatics(Context context) {
		if (mAdListView == null) {
			return;
		}

		String showAdIds = "";
		AppAdDataBean data = null;
		final int count = mAdListView.getChildCount();
		for (int i = 0; i <= count; i++) {
			View view = mAdListView.getChildAt(i);
			if (view instanceof AwardDownloadAdListItemView) {
				data = ((AwardDownloadAdListItemView) view).getData();
				if (data != null && !isAdvertShowed(data.getId())) {
					setAdvertShowed(data.getId());
					showAdIds = showAdIds.equals("") ? showAdIds + data.getId() : showAdIds + "#" + data.getId();
				}
			}
		}
		// The tag comes from the data of the last item view scanned, even if that row was already
		// reported. If that view has no data, the product id is sent instead.
		if (!TextUtils.isEmpty(showAdIds)) {
			AdStatHelper.reportAdShow(context, showAdIds, data == null ? "" + com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct().id
					: "" + data.getTag());
		}
	}

	/**
	 * 广告是否已经展示过
	 */
	private boolean isAdvertShowed(int adId) {
		// The SparseArray is used as a set: the key is the ad id, and the stored value only marks
		// that the id is present.
		return mShowedAdverts.get(adId) != null;
	}

	private void setAdvertShowed(int adId) {
		mShowedAdverts.put(adId, adId);
	}

	/**
	 * 列表中存在已安装且状态为1的应用时，弹出激活提示.
	 */
	private void showActivateHint(List<AppAdDataBean> datas) {
		// Receives the full server list, before the first entry may be dropped. It stops at the
		// first package whose stored state has status 1 and which is installed, so at most one
		// toast is shown.
		if (datas == null || datas.size() <= 0) {
			return;
		}

		AppAdState appAdState;

		for (AppAdDataBean bean : datas) {
			appAdState = IntegralWallManager.getInstance(mContext).getAppAdData(bean.getPackageName());
			if (appAdState != null && appAdState.status == 1) {
				if (AppUtils.isAppExist(mContext, bean.getPackageName())) {
					// 展示提示
					CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, R.string.tokencoin_notify_activate_hint, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
			}
		}
	}

	@Override
	public void onAppAdsRequestStart() {
		//切换到主线程去运行
		final Runnable uiChange = new Runnable() {

			@Override
			public void run() {
				// 切换加载中布局
				switchLoadingType(LOADING);
			}
		};
		CustomThreadExecutorProxy.getInstance().runOnMainThread(uiChange);
	}

	@Override
	public void onAppAdsRequestSuccess(final List<AppAdDataBean> adList) {

		//切换到主线程去运行
		final Runnable uiChange = new Runnable() {

			@Override
			public void run() {
				// The list is copied so that removing the first entry below leaves the caller's
				// list unchanged.
				mAdInfoList = new ArrayList<AppAdDataBean>(adList);
				if (mAdInfoList == null || mAdInfoList.isEmpty()) {
					switchLoadingType(DATA_NET_ERROR);
				} else {
					// Only the first entry is checked: it is dropped when its package is not
					// installed, and later entries are kept regardless.
					if (!AppUtils.isAppExist(mContext, mAdInfoList.get(0).getPackageName())) {
						mAdInfoList.remove(0);
					}
					switchLoadingType(LOADED);
					mAdListView.setVisibility(View.VISIBLE);
					mAdapter.setItems(mAdInfoList);
					showActivateHint(adList);
				}
			}
		};
		CustomThreadExecutorProxy.getInstance().runOnMainThread(uiChange);

		//延时2秒上报展示统计
		final Runnable uploadShowStatics = new Runnable() {
			@Override
			public void run() {
				if (mAdInfoList != null) {
					uploadShowStatics(mContext);
				}
			}
		};
		// The report runs 2000 ms later so the adapter has had time to lay out rows; getChildAt
		// finds nothing before that.
		CustomThreadExecutorProxy.getInstance().runOnMainThread(uploadShowStatics, 2000);

	}

	@Override
	public void onAppAdsRequestFail(int cause) {
		// Callbacks that arrive while the activity is finishing are ignored, so no view is touched
		// after finish.
		if (mActivity != null && !mActivity.isFinishing()) {
			//切换到主线程去运行
			final Runnable uiChange = new Runnable() {
				@Override
				public void run() {
					// 切换数据没有或加载失败的对应界面
					switchLoadingType(DATA_NET_ERROR);
				}
			};
			CustomThreadExecutorProxy.getInstance().runOnMainThread(uiChange);
		}
	}

	@Override
	public void onAppAdsDataChanged(final List<AppAdDataBean> adList) {
		if (mActivity != null && !mActivity.isFinishing()) {
			//  一定要记到在主线程中完成
			final Runnable uiChange = new Runnable() {
				@Override
				public void run() {
					// Unlike the success path, the list is used as given: nothing is copied, no
					// entry is dropped and no activation hint is shown.
					mAdInfoList = adList;
					if (mAdInfoList == null || mAdInfoList.isEmpty()) {
						switchLoadingType(DATA_NET_ERROR);
					} else {
						// 切换到加载完布局
						switchLoadingType(LOADED);
						mAdListView.setVisibility(View.VISIBLE);
						mAdapter.setItems(mAdInfoList);
					}
				}
			};
			CustomThreadExecutorProxy.getInstance().runOnMainThread(uiChange);
		}
	}

	/**
	 * 界面切换
	 * @param loadingType
	 */
	public void switchLoadingType(int loadingType) {
		// The state is recorded for every value, even for values below that change no view;
		// onNetStateChanged reads it to decide whether to reload.
		mViewStatus = loadingType;
		if (loadingType == LOADING) {
			if (mLoadingBig != null) {
				mLoadingBig.setVisibility(View.VISIBLE);
			}
			if (mNetError != null) {
				mNetError.setVisibility(View.GONE);
			}
			if (mDataParseError != null) {
				mDataParseError.setVisibility(View.GONE);
			}
		} else if (loadingType == LOADED) {
			if (mLoadingBig != null) {
				mLoadingBig.setVisibility(View.GONE);
			}
			if (mNetError != null) {
				mNetError.setVisibility(View.GONE);
			}
			if (mDataParseError != null) {
				mDataParseError.setVisibility(View.GONE);
			}
			if (mAdListView != null) {
				mAdListView.setVisibility(View.VISIBLE);
			}
			// 根据是否是从外部跳转到积分墙进行判断
			Intent intent = mActivity.getIntent();
			if (intent != null) {
				int integral = intent.getIntExtra(ACTIVATE_APP_INTEGRAL, 0);
				if (integral > 0) {
					final TextView integralView = (TextView) findViewById(R.id.tokencoin_award_dowanload_integral);
					integralView.setText("+" + integral);
					Animation upAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tokencoin_award_download_integral_anim);
					upAnim.setAnimationListener(new AnimationHelper.EmptyAnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							integralView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							integralView.setVisibility(View.GONE);
						}
					});
					integralView.startAnimation(upAnim);
					LogUtils.i("award_dev", "增加" + integral + "积分");
				}
				// The extra is reset to 0 so that later switches to LOADED, such as a data change
				// or a retry, do not replay the reward animation.
				intent.putExtra(ACTIVATE_APP_INTEGRAL, 0);
			}
		} else if (loadingType == DATA_NET_ERROR) {
			if (mLoadingBig != null) {
				mLoadingBig.setVisibility(View.GONE);
			}
			if (mNetError != null) {
				mNetError.setVisibility(View.GONE);
			}
			if (mDataParseError != null) {
				mDataParseError.setVisibility(View.VISIBLE);
				//子控件需要重新加载
				View refreshView = mDataParseError.findViewById(R.id.request_fail_refresh);
				if (refreshView != null) {
					refreshView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mManager.loadAppAds(mActivity, AwardDownloadActivity.this);
							switchLoadingType(LOADING);
						}
					});
				}
			}
		}
	}

	/**
	 * 查找当前显示的、绑定了该数据的列表项
	 * @param data
	 * @return
	 */
	private AwardDownloadAdListItemView getBindItemView(AppAdDataBean data) {
		AwardDownloadAdListItemView item = null;
		for (int i = 0; i < mAdListView.getChildCount(); i++) {
			if (mAdListView.getChildAt(i) instanceof AwardDownloadAdListItemView) {
				item = (AwardDownloadAdListItemView) mAdListView.getChildAt(i);
				// The match is by reference, so only a row bound to this exact bean object is
				// returned; an equal bean from another list is not found.
				if (item != null && item.getData() == data) {
					return item;
				}
			}
		}
		return null;
	}

	public void showHelpDiaglog() {
		// Inflated with a null parent and set as the content of a translucent, title-less Dialog;
		// show is called before the touch-outside rule is set.
		View dialog = LayoutInflater.from(mContext).inflate(R.layout.tokencoin_award_download_help_dialog, null);
		View getIt = dialog.findViewById(R.id.get_it);
		final Dialog helpDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		helpDialog.setContentView(dialog);
		helpDialog.show();
		helpDialog.setCanceledOnTouchOutside(false);

		TextView hint1 = (TextView) helpDialog.findViewById(R.id.tokencoin_help_hint1);
		TextView hint2 = (TextView) helpDialog.findViewById(R.id.tokencoin_help_hint2);
		TextView hint3 = (TextView) helpDialog.findViewById(R.id.tokencoin_help_hint3);
		String step = getString(R.string.tokencoin_text_step);
		// The step text is split on a newline, a space and another newline. Up to three parts fill
		// the three hint views; missing parts leave the matching hints unchanged.
		String[] steps = step.split("\\n \\n");
		if (steps.length >= 1) {
			hint1.setText(steps[0]);
		}
		if (steps.length >= 2) {
			hint2.setText(steps[1]);
		}
		if (steps.length >= 3) {
			hint3.setText(steps[2]);
		}
		getIt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramAnonymousView) {
				helpDialog.cancel();
			}
		});
		// Tapping the dimmed background cancels the dialog as well, because touches outside the
		// dialog window are disabled above.
		helpDialog.findViewById(R.id.tokencoin_award_dialog_bg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpDialog.cancel();
			}
		});
		helpDialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);

	}

	@Override
	public void onAppInstalled(String packageName) {

		if (mAdInfoList == null) {
			return;
		}

		// Only the first bean with a matching package is considered; if its row is off screen,
		// getBindItemView returns null and nothing is updated here.
		final int count = mAdInfoList.size();
		AppAdDataBean bean = null;
		for (int i = 0; i < count; i++) {
			bean = mAdInfoList.get(i);
			if (bean.getPackageName().equals(packageName)) {
				AwardDownloadAdListItemView view = getBindItemView(bean);
				if (view != null) {
					// 刷新数据
					view.updateInstallState(bean);
				}
				return;
			}
		}

	}

	@Override
	public void onAppUninstalled(String packagename) {

		// Unlike onAppInstalled, a null package name is rejected up front.
		if (mAdInfoList == null || packagename == null) {
			return;
		}

		final int count = mAdInfoList.size();
		AppAdDataBean bean = null;
		for (int i = 0; i < count; i++) {
			bean = mAdInfoList.get(i);
			if (bean.getPackageName().equals(packagename)) {
				AwardDownloadAdListItemView view = getBindItemView(bean);
				if (view != null) {
					// 刷新数据
					view.updateInstallState(bean);
				}
				return;
			}
		}

	}

	@Override
	public void onAppReplaced(String packageName) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// showBuyDialog is requested on every resume, including the first one after onCreate.
		mManager.showBuyDialog(mActivity);
		if (LogUtils.sIsLog) {
			LogUtils.i("tokencoin", "[IntegralwallActivity::onResume] process:" + AppUtils.getCurrProcessName(mContext));
		}
	}

	@Override
	public void onDestroy() {
		// Clears the "tokencoin" image group, the same group the item views load icons into.
		AsyncImageManager.getInstance(mContext).clear("tokencoin");
		// 取消注册程序安装状态变化
		AppChangeObserver.getInstance(mContext).unregisterListener(this);
		// 取消注册网络状态
		NetStateObserver.getInstance(mContext).unregisterListener(this);
		// 注销金币变化通知
		AccountManager.getInstance(mContext).removeListener(this);
		// 注销广告数据变化监听
		IntegralWallManager.getInstance(mContext).getAppAdsDataManager().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onAccountIdChanged(AccountInfo arg0, boolean arg1) {
		// An account change is treated as a change of integral, using the new account's value.
		onIntegralChanged(arg0.getIntegral());
	}

	@Override
	public void onIntegralChanged(int newIntegral) {
		runOnUI(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onNetStateChanged(boolean flag) {
		//代表是从无网状态到有网状态
		if (flag && mViewStatus == DATA_NET_ERROR) {
			runOnUI(new Runnable() {
				@Override
				public void run() {
					mManager.loadAppAds(mActivity, AwardDownloadActivity.this);
					switchLoadingType(LOADING);
				}
			});
		}
	}

	/**
	 * Every UI change from a callback goes through the executor proxy's main-thread runner,
	 * because the listeners may fire on other threads.
	 */
	protected void runOnUI(Runnable r) {
		CustomThreadExecutorProxy.getInstance().runOnMainThread(r);
	}

	@Override
	public void onWifiStateChanged(boolean flag) {
	}

	@Override
	public void onDiamondChanged(int newDiamond) {
	}

}
