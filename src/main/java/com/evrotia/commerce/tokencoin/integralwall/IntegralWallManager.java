/*
 * Keeps one process-wide manager, built on the application context, for coin purchases and for the
 * recommended-app wall. A purchase goes through TokenCoinOperHttpHandler and clears the shared
 * purchasing flag in either callback; showBuyDialog reads that flag together with the commodity
 * and listener that callers store first through setCommodity and setPurchaseListener. App-ad work
 * is handed to AppAdsDataManager, whose activation callback queues the coin award for an opened
 * app.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.GoogleMarketUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PendingRequestQueue;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.database.AppAdState;
import com.evrotia.commerce.tokencoin.database.DatabaseOpener;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;

/**
 * 积分墙管理：用金币购买商品，以及应用推荐（点击、安装、打开后奖励金币）。
 */
public class IntegralWallManager {
	private static IntegralWallManager instance;

	/**
	 * Always the application context, so the singleton does not hold an Activity.
	 */
	private Context context;
	/** 打开积分墙时要购买的商品，可为null */
	private CommodityInfo commodity;
	private PurchaseListener purchaseListener;
	/** 购买请求发出后到有结果前为true */
	private boolean purchasing;
	private TokenCoinOperHttpHandler requestHandler;
	private AppAdsDataManager appAdsDataManager;

	public static IntegralWallManager getInstance(Context context) {
		if (instance == null) {
			instance = new IntegralWallManager(context);
		}
		return instance;
	}

	private IntegralWallManager(Context context) {
		this.context = context.getApplicationContext();
		requestHandler = new TokenCoinOperHttpHandler(this.context,
				HttpAdapterFactory.getHighConcurrencyAdapter(this.context));
		// While ad states are held from an earlier run, their install checks start at once;
		// otherwise they start when the wall is first shown (refreshAppAds).
		boolean initialized = PrefsHolder.getInstance(this.context).getSettings()
				.getBoolean("require_init_on_create", false);
		appAdsDataManager = new AppAdsDataManager(this.context, DatabaseOpener.getInstance(this.context),
				new ActivationCallback(), initialized);
	}

	public void setCommodity(CommodityInfo commodity) {
		this.commodity = commodity;
	}

	public CommodityInfo getCommodity() {
		return commodity;
	}

	public void setPurchaseListener(PurchaseListener listener) {
		this.purchaseListener = listener;
	}

	/**
	 * 用金币购买商品，结果在网络线程回调。
	 *
	 * @return 该次购买的交易标示
	 */
	public String purchaseCommodity(final CommodityInfo commodityInfo, final PurchaseListener listener) {
		TokenCoinOperation operation = TokenCoinOperation.createCommodityOper(context, commodityInfo);
		// Set before the request is handed over, so showBuyDialog stays quiet from here until
		// either callback clears it; resetPurchasing clears it by hand.
		purchasing = true;
		requestHandler.requestTokenCoinOper(operation, new TokenCoinOperHttpHandler.TokenCoinOperListener() {
			@Override
			public void onSuccess(TokenCoinOperation operation, TokenCoinOperHttpHandler.TokenCoinResult result) {
				purchasing = false;
				if (listener != null) {
					listener.onPurchaseSuccess(commodityInfo);
				}
			}

			@Override
			public void onFail(TokenCoinOperation operation, int reason) {
				purchasing = false;
				if (listener != null) {
					listener.onPurchaseFailed(commodityInfo, reason);
				}
			}
		});
		// The transaction id comes from the operation built here, so it is known before any result
		// arrives.
		return operation.getTransactionId();
	}

	public void resetPurchasing() {
		purchasing = false;
	}

	/**
	 * 打开积分墙时带了商品且金币已足够时，询问是否购买；购买结果交给打开积分墙时的监听器。
	 */
	public void showBuyDialog(Activity activity) {
		final CommodityInfo target = commodity;
		if (target == null || purchasing || activity.isFinishing()) {
			return;
		}
		// Asks only when coins cover the price: with 100 coins a 100-coin item is offered and a
		// 101-coin item is not.
		if (AccountManager.getInstance(context).getAccountInfo().getIntegral() < target.coins) {
			return;
		}
		// Falls back to the id when no display name was set.
		String name = target.name != null ? target.name : target.id;
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.tokencoin_buy_commodity, name, target.coins))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleared before buying so the same commodity is not offered again; cancel
						// leaves it set, so a later call asks again.
						commodity = null;
						// Uses the listener stored at click time, not the one present when the
						// dialog was shown.
						purchaseCommodity(target, purchaseListener);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public boolean isLogin() {
		return AccountManager.getInstance(context).hasAccountId();
	}

	public AppAdsDataManager getAppAdsDataManager() {
		return appAdsDataManager;
	}

	/**
	 * 整理推荐应用的状态，并开始检查已安装的推荐应用
	 */
	public void refreshAppAds() {
		appAdsDataManager.refreshStates();
		appAdsDataManager.startProcessing();
	}

	/**
	 * 加载推荐应用；请求失败时用上一次得到的推荐。
	 */
	public void loadAppAds(Activity activity, AppAdsDataManager.IAppAdsDataListener listener) {
		appAdsDataManager.loadAppAdsData(false, true, true, listener);
	}

	public AppAdState getAppAdData(String packageName) {
		return appAdsDataManager.findStateInfo(packageName);
	}

	/**
	 * 点击推荐应用：已安装的打开它（算作激活），未安装的记下点击并去应用市场下载。
	 */
	public void clickAndRecordPrice(Context context, AppAdDataBean bean) {
		String packageName = bean.getPackageName();
		if (AppUtils.isAppExist(context, packageName)) {
			// May be null for an app without a launch entry; the app still counts as activated
			// below.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch != null) {
				// Needed because the given context need not be an Activity.
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
			}
			appAdsDataManager.onAdActivated(bean);
		} else {
			// The click is recorded before the market is opened, so it stays recorded even if
			// nothing can handle the link.
			appAdsDataManager.setAdClickState(bean);
			// Uses the market scheme when a market app exists, otherwise the web page for the same
			// package.
			String url = GoogleMarketUtils.isMarketExist(context) ? "market://details?id=" + packageName
					: "https://play.google.com/store/apps/details?id=" + packageName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtils.w("tokencoin", "IntegralWallManager::clickAndRecordPrice-->no market for " + packageName);
			}
		}
	}

	/**
	 * 推荐应用安装后被打开：奖励它的金币（经待请求队列发送，失败时保留并重发）。
	 */
	private class ActivationCallback implements InstallTimer.TimerCallback {
		@Override
		public void onTimerFired(String packageName, Object param) {
			// The timer must have been started with an AppAdState as its parameter; its amount is
			// the number of coins awarded.
			AppAdState state = (AppAdState) param;
			LogUtils.i("tokencoin", "IntegralWallManager::onActivated-->" + state);
			PendingRequestQueue.getInstance().enqueue(
					TokenCoinOperation.createOpenAwardOper(context, state.amount, packageName));
		}

		@Override
		public void onTimerCancelled(String packageName, Object param) {
			// A cancelled timer only logs; no coins are awarded.
			LogUtils.i("tokencoin", "IntegralWallManager::onActivateTimeout-->pkgName:" + packageName);
		}
	}

	public interface PurchaseListener {
		void onPurchaseSuccess(CommodityInfo commodityInfo);

		void onPurchaseFailed(CommodityInfo commodityInfo, int errorCode);
	}
}
