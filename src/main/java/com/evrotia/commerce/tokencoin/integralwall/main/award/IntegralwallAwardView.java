/*
 * Hosts the award screen. It inflates the award layout, loads the award config through
 * AwardManager, and builds a looping ViewPager with one page per award type, plus a fade-in tab
 * menu and a coin counter. The host activity forwards its lifecycle calls here. initialize must
 * run first, onResume and onPause attach and detach the account listener, and onDestroy
 * unregisters the local broadcast receiver. Pages steer this view through local broadcasts that
 * toggle slot-playing state and pager scrolling. A showAwardView call made before the pager exists
 * is stored and replayed once setupPager runs. The sign-in flow sends a server request and then
 * grants the day's prize through a purchase or a score conversion.
 */
package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.DrawUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.CoinCallback;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds.DimenRes;
import com.evrotia.commerce.tokencoin.ResourceIds.DrawableRes;
import com.evrotia.commerce.tokencoin.ResourceIds.IdRes;
import com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes;
import com.evrotia.commerce.tokencoin.ResourceIds.StringRes;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRate;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRes;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.UnityAdsLoader;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AnimationHelper;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AwardPagerAdapter;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AwardViewPager;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the click listener for every button and tab it wires up, and onClick dispatches on the
 * view id.
 */
public class IntegralwallAwardView extends FrameLayout implements View.OnClickListener {

	/**
	 * These are static, so they are shared by every instance. They are recomputed in onLayout on
	 * each changed layout and stay 0 until the first such pass.
	 */
	private static int dialogPaddingTop;
	private static int dialogPaddingBottom;

	private AccountManager accountManager;
	private AwardManager awardDataManager;
	private AwardDialogManager awardFlowDialog;
	private FragmentActivity activity;
	private FragmentManager fragmentManager;

	private AwardViewPager viewPager;
	private AwardPagerAdapter pagerAdapter;
	private View tabContainer;
	private View tabMenuIcon;

	private AccountChangeHandler accountListener;

	/**
	 * The pending* fields hold the arguments of a showAwardView call made before pagerAdapter
	 * exists. setupPager replays them and then resets them.
	 */
	private boolean pendingShowDialog;
	private boolean pendingRunTask;
	/**
	 * This is true between the begin-slot and end-slot broadcasts. While it is set, integral
	 * changes are not shown and the back key is consumed. onResume and a replayed pending view
	 * clear it.
	 */
	private boolean playingSlot = false;
	/**
	 * This is set when the sign-in request fails with reason -11. It makes signInRunnable skip
	 * granting a prize.
	 */
	private boolean alreadySignedIn = false;
	private boolean hasPendingViewType = false;
	/**
	 * This mirrors the last pager-scroll broadcast. The tab menu opens only while it is true.
	 */
	private boolean canScrollPagerInit = true;
	private boolean dontInterceptTouch = false;

	private BroadcastReceiver localReceiver;
	private AwardViewType pendingViewType;
	private GestureDetectorCompat gestureDetector;
	private TextView coinNumberView;
	/**
	 * This is null until setupPager runs. Position i drives tab slot i, so the tab code reads at
	 * most five entries.
	 */
	private CopyOnWriteArrayList<AwardViewType> viewTypes;

	/**
	 * Copy-on-write lets a listener remove itself while notifyListeners is iterating.
	 */
	private CopyOnWriteArrayList<AwardRefreshListener> listeners = new CopyOnWriteArrayList<AwardRefreshListener>();
	private Animation hideAnimation;
	private Animation showAnimation;
	private View dataParserErrorView;

	/**
	 * removeLoadingViews sets these to null once the pager is built. A null loadingView is how the
	 * fling handler and onConfigFailed know that the content is showing.
	 */
	private View loadingView;
	private View networkErrorView;
	private View refreshButton;
	/**
	 * Used by onClick to drop clicks that arrive within 500 ms of the previous one.
	 */
	private long lastClickTime;


	/**
	 * Only stores references. The view has no children until initialize inflates them.
	 */
	public IntegralwallAwardView(FragmentActivity activity, FragmentManager fragmentManager) {
		super(activity, null);
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		awardFlowDialog = new AwardDialogManager(getApplicationContext(), 3116, false);
	}

	/**
	 * Dialogs can read this to fit the pager area. It returns 0 before the first changed layout.
	 */
	public static int getDialogPaddingTop() {
		return dialogPaddingTop;
	}

	public static int getDialogPaddingBottom() {
		return dialogPaddingBottom;
	}

	/**
	 * Adds the award layout so it fills this view, then looks up the pager and the tab-menu views.
	 * The tab container, the menu toggle and the shop button all route their clicks to onClick.
	 */
	private void inflateLayout() {
		View contentView = View.inflate(getContext(), LayoutRes.tokencoin_award_layout, null);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(contentView, lp);

		DrawUtils.resetDensity(getContext());

		viewPager = (AwardViewPager) findViewById(IdRes.tokencoin_award_view_pager);
		tabContainer = findViewById(IdRes.tokencoin_award_tab_container);
		tabContainer.setOnClickListener(this);

		tabMenuIcon = findViewById(IdRes.tokencoin_award_open_tab_menu_ic);
		findViewById(IdRes.tokencoin_award_open_tab_menu).setOnClickListener(this);

		findViewById(IdRes.tokencoin_award_shop_btn).setOnClickListener(this);

	}

	public Context getApplicationContext() {
		return getContext().getApplicationContext();
	}

	/**
	 * Must be called once before any other lifecycle method, because it creates the managers, the
	 * child views, the receiver and the gesture detector that those methods use. inflateLayout and
	 * initViews run first so that coinNumberView and tabContainer exist before any receiver or
	 * gesture callback can touch them.
	 */
	public void initialize(Bundle savedInstanceState) {
		TokenCoinManager.getInstance(getApplicationContext()).initWithStoredParams();
		DrawUtils.resetDensity(getApplicationContext());
		awardDataManager = AwardManager.getInstance(getApplicationContext());
		awardDataManager.loadAwardConfig();

		accountManager = AccountManager.getInstance(getApplicationContext());
		accountListener = new AccountChangeHandler();

		inflateLayout();
		initViews();
		// When a slot game ends, the coin count is reread from the account, because
		// onIntegralChanged skipped its updates while playingSlot was set.
		localReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("BROADCAST_ACTION_BEGIN_PLAY_SLOT".equals(intent.getAction())) {
					playingSlot = true;

				} else if ("BROADCAST_ACTION_END_PLAY_SLOT".equals(intent.getAction())) {
					playingSlot = false;
					coinNumberView.setText(accountManager.getAccountInfo().getIntegral() + "");
				} else if ("BROADCAST_ACTION_CAN_NOT_SCROLL_VIEW_PAGER".equals(intent.getAction())) {
					// The flag is stored even when viewPager is null, so the tab menu stays closed
					// while a page has locked scrolling.
					canScrollPagerInit = false;
					if (viewPager != null) {
						viewPager.setCanScroll(false);
					}
				} else if ("BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER".equals(intent.getAction())) {
					canScrollPagerInit = true;
					if (viewPager != null) {
						viewPager.setCanScroll(true);
					}
				} else if ("BRAODCAST_ACTION_EXIT_INTEGRAL_WALL".equals(intent.getAction())) {
					activity.finish();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_ACTION_BEGIN_PLAY_SLOT");
		filter.addAction("BROADCAST_ACTION_END_PLAY_SLOT");
		filter.addAction("BROADCAST_ACTION_CAN_NOT_SCROLL_VIEW_PAGER");
		filter.addAction("BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER");
		filter.addAction("BRAODCAST_ACTION_EXIT_INTEGRAL_WALL");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, filter);

		// The fling handler acts only after the loading views are removed. With the menu hidden, a
		// mostly vertical upward fling that starts in the bottom third opens it. For a height of
		// 900, the start y must be above 600 and the end y smaller than the start. With the menu
		// visible, any mostly vertical downward fling closes it.
		gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (loadingView == null) {
					if (tabContainer.getVisibility() != View.VISIBLE) {
						if (Math.abs(velocityY) > Math.abs(velocityX)
								&& e1.getY() > getHeight() * 2 / 3
								&& e1.getY() > e2.getY()) {
							if (canScrollPagerInit) {
								showTabMenu();
							}

							// The upward fling is consumed even when canScrollPagerInit blocks the
							// menu, so the children never see it.
							return true;
						}
					} else if (Math.abs(velocityY) > Math.abs(velocityX)
							&& e1.getY() < e2.getY()) {
						hideTabMenu();
						return true;
					}
				}
				return false;
			}
		});
		setClickable(true);
		CoinStatistic.reportExchangePageFail(getApplicationContext());

		// Without a network, only the error view is shown and both the config and coin loads are
		// skipped. Its refresh button later calls loadData.
		if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
			networkErrorView.setVisibility(View.VISIBLE);
		} else {
			// A config that is already loaded builds the pager at once, and onResume binds the
			// account afterwards. Otherwise loadData shows the spinner, and its callback builds
			// the pager and binds.
			if (!awardDataManager.isConfigLoaded()) {
				loadData();
			} else {
				setupPager();
			}

			accountManager.loadTokenCoin(AccountManager.TokenCoinLoadControl.Always, new CoinCallback() {
				@Override
				public void onEvent(Object... args) {
					// The callback can arrive after the screen has closed, so a finishing activity
					// stops the UI update.
					if (activity == null || activity.isFinishing()) {
						return;
					}

					postToMainThread(new Runnable() {
						@Override
						public void run() {
							coinNumberView.setText(accountManager.getAccountInfo().getIntegral() + "");
						}
					});
				}

				@Override
				public void onCode(int resultCode) {

				}
			});
		}
	}

	public void onStart() {

	}

	/**
	 * Binds only once the config is loaded. When the config arrives later, loadData's callback
	 * binds instead. Clearing playingSlot lets integral updates show again.
	 */
	public void onResume() {
		if (awardDataManager.isConfigLoaded()) {
			playingSlot = false;
			bindAccount();
		}
	}

	/**
	 * Shows the current integral and subscribes to account changes until onPause. It then has the
	 * award manager check purchase status against the activity.
	 */
	private void bindAccount() {
		coinNumberView.setText(accountManager.getAccountInfo().getIntegral() + "");
		accountManager.addListener(accountListener);
		awardDataManager.checkPurchaseStatus(activity);
	}

	public void onPause() {
		accountManager.removeListener(accountListener);
	}

	/**
	 * Clears the config listener set in loadData, releases the Unity ads loader and unregisters
	 * the receiver registered in initialize.
	 */
	public void onDestroy() {
		awardDataManager.setConfigListener(null);
		UnityAdsLoader.release();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
		awardFlowDialog.clearAd();
	}

	public void onStop() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onRestart() {

	}

	/**
	 * showShopEntrance decides which coin counter survives. With the shop shown, the first counter
	 * stays and the second is removed. Otherwise the second counter is used, and the shop and
	 * coins buttons are removed from the layout for good.
	 */
	private void initViews() {
		loadingView = findViewById(IdRes.tokencoin_loading_view);
		networkErrorView = findViewById(IdRes.network_error_view);
		dataParserErrorView = findViewById(IdRes.data_parser_error_view);
		refreshButton = findViewById(IdRes.request_fail_refresh);
		refreshButton.setOnClickListener(this);
		boolean award = com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct().showShopEntrance;
		if (award) {
			coinNumberView = (TextView) findViewById(IdRes.tokencoin_coin_number);
			removeView2(findViewById(IdRes.tokencoin_coin_number2));
		} else {
			coinNumberView = (TextView) findViewById(IdRes.tokencoin_coin_number2);
			removeView2(findViewById(IdRes.tokencoin_award_shop_btn));
			removeView2(findViewById(IdRes.tokencoin_award_coins_btn));
		}
		canScrollPagerInit = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The threshold comes from a dimension resource. Below it, the pager's top margin is
		// halved and its bottom margin set to the full top margin, so a 40 px margin gives top 20
		// and bottom 40. The bar's top margin is also halved.
		if (h < getResources().getDimensionPixelOffset(DimenRes.tokencoin_award_min_height)) {
			// 高度不足时缩小页面边距
			View pager = findViewById(IdRes.tokencoin_award_view_pager);
			ViewGroup.MarginLayoutParams pagerLp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
			pagerLp.topMargin =
					getResources().getDimensionPixelOffset(DimenRes.tokencoin_award_fragment_margin_top) / 2;
			pagerLp.bottomMargin =
					getResources().getDimensionPixelSize(DimenRes.tokencoin_award_fragment_margin_top);
			pagerLp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			pager.setLayoutParams(pagerLp);

			View bar = findViewById(IdRes.tokencoin_award_bar);
			ViewGroup.MarginLayoutParams barLp = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
			barLp.topMargin =
					getResources().getDimensionPixelOffset(DimenRes.tokencoin_award_bar_margin_top) / 2;
			bar.setLayoutParams(barLp);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// dialogPaddingTop is the pager's y inside this view plus the content margin.
		// dialogPaddingBottom is the screen height minus the pager's bottom edge. For a pager y of
		// 120, a height of 1400, a screen of 1920 and a margin of 30, this gives top 150 and
		// bottom 400.
		if (changed) {
			// 布局变化时，调整DialogSize
			int[] pos = new int[2];
			viewPager.getLocationOnScreen(pos);
			int viewPagerTop = pos[1] - DrawUtils.sStatusHeight;
			dialogPaddingTop =
					(int) (viewPager.getY() + getResources().getDimensionPixelOffset(
							DimenRes.tokencoin_award_fragment_content_margin_top));
			dialogPaddingBottom =
					(int) (DrawUtils.sHeightPixels - viewPager.getY() - viewPager.getHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Unless dontInterceptTouch is set, the detector sees every event first. When a fling is
		// consumed, the final up event never reaches the children.
		if (!dontInterceptTouch && gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Removes v from its own parent, which need not be this view. Both v and its parent must be
	 * non-null.
	 */
	private void removeView2(View v) {
		ViewGroup p = (ViewGroup) v.getParent();
		p.removeView(v);
	}

	/**
	 * Hides both error views, shows the spinner and requests the config. Success builds the pager
	 * and binds the account. Failure swaps the spinner for the parser error view, whose refresh
	 * button calls this method again.
	 */
	private void loadData() {
		networkErrorView.setVisibility(View.GONE);
		dataParserErrorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

		awardDataManager.setConfigListener(new AwardManager.ConfigListener() {
			@Override
			public void onConfigLoaded() {
				// Both callbacks post their UI work through postToMainThread rather than touching
				// views directly.
				postToMainThread(new Runnable() {
					@Override
					public void run() {
						setupPager();
						bindAccount();
					}
				});
			}

			@Override
			public void onConfigFailed() {
				// loadingView is null once setupPager has removed it, so a failure reported after
				// a success leaves the pager alone.
				if (loadingView != null) {
					postToMainThread(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							dataParserErrorView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		awardDataManager.requestAwardConfig();
	}

	/**
	 * Removes all three status views from loadingView's parent and sets them to null. The null
	 * checks turn later calls into no-ops, so every status view must share loadingView's parent.
	 */
	private void removeLoadingViews() {
		if (loadingView != null) {
			ViewGroup parent = (ViewGroup) loadingView.getParent();
			if (parent != null) {
				parent.removeView(loadingView);
				parent.removeView(networkErrorView);
				parent.removeView(dataParserErrorView);
				loadingView = null;
				networkErrorView = null;
				dataParserErrorView = null;
			}
		}
	}

	/**
	 * Must run on the main thread with the config loaded. It removes the status views and wires
	 * the adapter. It then replays any pending request, loads Unity ads, notifies the refresh
	 * listeners and labels the tabs.
	 */
	private void setupPager() {
		removeLoadingViews();

		viewTypes = awardDataManager.getAwardViewTypes();
		pagerAdapter = new AwardPagerAdapter(activity, fragmentManager, this, viewTypes);
		viewPager.setAdapter(pagerAdapter);
		// Jumps without animation to the middle of a large index range, for example 25000 for five
		// types, so the user can page in either direction.
		viewPager.setCurrentItem(viewTypes.size() * 10000 / 2, false);

		// The replay has to come after setAdapter, because runAfterScroll reads pagerAdapter and
		// viewTypes.
		if (hasPendingViewType) {
			playingSlot = false;
			showAwardView(pendingViewType, pendingRunTask, pendingShowDialog);
			pendingViewType = null;
			pendingRunTask = false;
			pendingShowDialog = false;
		}

		UnityAdsLoader.load(activity);

		notifyListeners();

		// There are five fixed tab slots. Slot i gets the label for viewTypes.get(i) and a click
		// listener, and slots past the list size are left unwired.
		View[] views = new View[5];
		TextView[] labels = new TextView[5];
		views[0] = tabContainer.findViewById(IdRes.tokencoin_award_tab_01);
		labels[0] = (TextView) tabContainer.findViewById(IdRes.tokencoin_award_tab_01_text);
		views[1] = tabContainer.findViewById(IdRes.tokencoin_award_tab_02);
		labels[1] = (TextView) tabContainer.findViewById(IdRes.tokencoin_award_tab_02_text);
		views[2] = tabContainer.findViewById(IdRes.tokencoin_award_tab_03);
		labels[2] = (TextView) tabContainer.findViewById(IdRes.tokencoin_award_tab_03_text);
		views[3] = tabContainer.findViewById(IdRes.tokencoin_award_tab_04);
		labels[3] = (TextView) tabContainer.findViewById(IdRes.tokencoin_award_tab_04_text);
		views[4] = tabContainer.findViewById(IdRes.tokencoin_award_tab_05);
		labels[4] = (TextView) tabContainer.findViewById(IdRes.tokencoin_award_tab_05_text);

		for (int i = 0; i < viewTypes.size(); i++) {
			AwardViewType type = viewTypes.get(i);
			views[i].setOnClickListener(this);

			switch (type) {
				case SLOT_MACHINE:
					labels[i].setText(StringRes.tokencoin_award_tab_slots);
					break;
				case GABBLE_GAME:
					labels[i].setText(StringRes.tokencoin_award_tab_one_tap);
					break;
				case APP_DOWNLOAD:
					labels[i].setText(StringRes.tokencoin_award_tab_app_download);
					break;
				case VIDEO:
					labels[i].setText(StringRes.tokencoin_award_tab_video);
					break;
				case SIGN_IN:
					labels[i].setText(StringRes.tokencoin_award_tab_sign);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Icons are loaded only while the menu is open, and clearTabIcons drops them after the hide
	 * fade. tabViews is filled here but not read.
	 */
	private void updateTabIcons() {
		View[] tabViews = new View[5];
		ImageView[] icons = new ImageView[5];
		tabViews[0] = tabContainer.findViewById(IdRes.tokencoin_award_tab_01);
		icons[0] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_01_icon);
		tabViews[1] = tabContainer.findViewById(IdRes.tokencoin_award_tab_02);
		icons[1] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_02_icon);
		tabViews[2] = tabContainer.findViewById(IdRes.tokencoin_award_tab_03);
		icons[2] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_03_icon);
		tabViews[3] = tabContainer.findViewById(IdRes.tokencoin_award_tab_04);
		icons[3] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_04_icon);
		tabViews[4] = tabContainer.findViewById(IdRes.tokencoin_award_tab_05);
		icons[4] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_05_icon);

		for (int i = 0; i < viewTypes.size(); i++) {
			AwardViewType type = viewTypes.get(i);

			switch (type) {
				case SLOT_MACHINE:
					icons[i].setImageResource(DrawableRes.tokencoin_award_menu_icn_slots);
					break;
				case GABBLE_GAME:
					icons[i].setImageResource(DrawableRes.tokencoin_award_menu_icn_game);
					break;
				case APP_DOWNLOAD:
					icons[i].setImageResource(DrawableRes.tokencoin_award_menu_icn_download);
					break;
				case VIDEO:
					icons[i].setImageResource(DrawableRes.tokencoin_award_menu_icn_video);
					break;
				case SIGN_IN:
					icons[i].setImageResource(DrawableRes.tokencoin_award_menu_icn_signin);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Clears the same icon slots that updateTabIcons filled, so their drawables are released while
	 * the menu is hidden.
	 */
	private void clearTabIcons() {
		View[] tabViews = new View[5];
		ImageView[] icons = new ImageView[5];
		tabViews[0] = tabContainer.findViewById(IdRes.tokencoin_award_tab_01);
		icons[0] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_01_icon);
		tabViews[1] = tabContainer.findViewById(IdRes.tokencoin_award_tab_02);
		icons[1] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_02_icon);
		tabViews[2] = tabContainer.findViewById(IdRes.tokencoin_award_tab_03);
		icons[2] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_03_icon);
		tabViews[3] = tabContainer.findViewById(IdRes.tokencoin_award_tab_04);
		icons[3] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_04_icon);
		tabViews[4] = tabContainer.findViewById(IdRes.tokencoin_award_tab_05);
		icons[4] = (ImageView) tabContainer.findViewById(IdRes.tokencoin_award_tab_05_icon);

		for (int i = 0; i < viewTypes.size(); i++) {
			icons[i].setImageDrawable(null);
		}
	}

	/**
	 * SIGN_IN goes through runAfterScroll with requestAward set, so the sign-in step runs after
	 * arrival. Other types jump by the gap between the target index and the current real position.
	 * For example, item 25002 at real position 2 with a target index of 4 moves to 25004.
	 */
	private void scrollToViewType(AwardViewType viewType) {
		if (viewType == AwardViewType.SIGN_IN) {
			runAfterScroll(viewType, true, false);
		} else {
			int current = viewPager.getCurrentItem();
			int currentPos = pagerAdapter.getRealPosition(current);
			int targetPos = viewTypes.indexOf(viewType);
			viewPager.setCurrentItem(current + targetPos - currentPos, false);
		}
	}

	/**
	 * Runs a follow-up action once the pager shows viewType. With requestAward, SIGN_IN sends the
	 * sign-in broadcast and any other type runs doSignIn. Otherwise, tryPrizeView shows the
	 * insufficient-coins dialog.
	 */
	private void runAfterScroll(final AwardViewType viewType, final boolean requestAward, final boolean tryPrizeView) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (requestAward) {
					if (viewType == AwardViewType.SIGN_IN) {
						awardDataManager.sendSignInBroadcast();
					} else {
						doSignIn();
					}
				} else if (tryPrizeView) {
					AwardDialogManager dialogManager = new AwardDialogManager(getApplicationContext(), -1, false);
					dialogManager.showInsufficientCoinsDialog(activity);
				}
			}
		};

		// The delay depends on the case. A null viewType waits 1000 ms without scrolling, and an
		// item already on screen waits 800 ms. Any other item waits for onPageSelected on the
		// target item and then 1000 ms.
		if (viewType == null) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable, 1000);
		} else {
			final int current = viewPager.getCurrentItem();
			int currentPos = pagerAdapter.getRealPosition(current);
			int targetPos = viewTypes.indexOf(viewType);
			final int targetItem = current + targetPos - currentPos;

			if (targetItem == current) {
				CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable, 800);
			} else {
				// The listener removes itself on the first match, so later page changes do not
				// repeat the action. Setting it replaces any other page-change listener on the
				// pager.
				viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (position == targetItem) {
							viewPager.setOnPageChangeListener(null);
							CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable, 1000);
						}
					}
				});

				viewPager.setCurrentItem(targetItem, false);
			}
		}
	}

	/**
	 * Does nothing once today's sign-in is recorded. Otherwise it asks for an ad, sends the
	 * sign-in request, and posts signInRunnable on success or on reason -11.
	 */
	private void doSignIn() {
		// 签到之前先检查是否已经签过
		if (awardDataManager.isSignedInToday()) {
			return;
		}

		awardFlowDialog.requestAd();

		final Runnable signInRunnable = new Runnable() {
			@Override
			public void run() {
				// When alreadySignedIn is set, both branches only log and no prize is granted.
				if (alreadySignedIn && awardDataManager.getSignInDays() != 1) {
					LogUtils.e("hzw", "不是第一天，重复签到无效");
				} else if (alreadySignedIn) {
					LogUtils.e("hzw", " 重复签到，不再购买");
				} else {

					final long signinTime = System.currentTimeMillis();
					int[] points;
					// points[0] selects the branch and points[1] is passed as the score. A null
					// array means there is no prize for today, and the method stops.
					points = awardDataManager.getSignInRewards();

					if (points == null) {
						LogUtils.e("hzw", "下发配置中没有当天奖品！");
						return;
					}

					final PrizeRes prizeRes;
					final PrizeRate prizeRate;
					// Type 1 needs no commodity. Any other type must map to a commodity through
					// getCommodityItem, and the method stops if none is found.
					if (points[0] == 1) {
						prizeRes = null;
						prizeRate = new PrizeRate(points[0], points[1], -1);
					} else {
						prizeRate = new PrizeRate(points[0], points[1], -1);
						prizeRes = awardDataManager.getCommodityItem(points[0]);
						if (prizeRes == null) {
							LogUtils.i("hzw", "沒有可用的奖品");
							return;
						}
					}

					// A score conversion shows the prize dialog whether the conversion succeeds or
					// fails. A commodity purchase shows it only on success and only logs a
					// failure.
					if (prizeRate.type == 1) {
						awardDataManager.convertScore(prizeRate.score, new IntegralWallManager.PurchaseListener() {
							@Override
							public void onPurchaseSuccess(CommodityInfo info) {
								notifyPurchaseDone();
							}

							@Override
							public void onPurchaseFailed(CommodityInfo info, int failCode) {
								notifyPurchaseDone();
							}

							void notifyPurchaseDone() {
								postToMainThread(new Runnable() {
									@Override
									public void run() {
										awardFlowDialog.showPrizeDialogWithoutCallback(activity,
												prizeRate, prizeRes, 1000, false, 2);
									}
								});
							}
						}, true);
					} else {
						awardDataManager.buyCommodity(prizeRate.type, prizeRes, new IntegralWallManager.PurchaseListener() {
							@Override
							public void onPurchaseSuccess(CommodityInfo info) {
								postToMainThread(new Runnable() {
									@Override
									public void run() {
										awardFlowDialog.showPrizeDialogWithoutCallback(activity,
												prizeRate, prizeRes, 1000, false, 2);
									}
								});
							}

							@Override
							public void onPurchaseFailed(CommodityInfo info, int failCode) {
								LogUtils.e("hzw", "购买商品失敗");
							}
						});
					}
				}
			}
		};

		awardDataManager.signIn(new TokenCoinOperHttpHandler.TokenCoinOperListener() {
			@Override
			public void onSuccess(TokenCoinOperation operation, TokenCoinOperHttpHandler.TokenCoinResult result) {
				postToMainThread(signInRunnable);
			}

			@Override
			public void onFail(TokenCoinOperation operation, int reason) {
				// Reason -11 is handled as an earlier sign-in: it sets alreadySignedIn and still
				// posts signInRunnable. Every other reason shows a failure toast.
				if (reason == -11) {
					alreadySignedIn = true;
					postToMainThread(signInRunnable);
				} else {
					postToMainThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									StringRes.tokencoin_sign_in_fail,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Before setupPager has built the adapter, the request is stored and then replayed by
	 * setupPager. Afterwards it runs at once through runAfterScroll.
	 */
	public void showAwardView(AwardViewType viewType, boolean tryRequestAward, boolean tryShowDialog) {
		pendingViewType = null;
		if (pagerAdapter != null) {
			runAfterScroll(viewType, tryRequestAward, tryShowDialog);
		} else {
			hasPendingViewType = true;
			pendingViewType = viewType;
			pendingRunTask = tryRequestAward;
			pendingShowDialog = tryShowDialog;
		}
	}

	/**
	 * Unlike the scroll broadcasts, this also sets the pager's force flag. It leaves
	 * canScrollPagerInit alone, so the tab menu still follows the last broadcast.
	 */
	public void setCanScrollViewPager(boolean canScroll) {
		viewPager.setCannotScrollForce(!canScroll);
		viewPager.setCanScroll(canScroll);
	}

	@Override
	public void onClick(View v) {
		// 忽略间隔过短的连续点击
		if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		// Each tab id maps to a fixed index in viewTypes. A tab click jumps the pager, closes the
		// menu and reports the type.
		if (v.getId() == IdRes.request_fail_refresh) {
			loadData();
		} else if (v.getId() == IdRes.tokencoin_award_tab_01) {
			AwardViewType type = viewTypes.get(0);
			scrollToViewType(type);
			hideTabMenu();
			reportTabClick(type);
		} else if (v.getId() == IdRes.tokencoin_award_tab_02) {
			AwardViewType type = viewTypes.get(1);
			scrollToViewType(type);
			hideTabMenu();
			reportTabClick(type);
		} else if (v.getId() == IdRes.tokencoin_award_tab_03) {
			AwardViewType type = viewTypes.get(2);
			scrollToViewType(type);
			hideTabMenu();
			reportTabClick(type);
		} else if (v.getId() == IdRes.tokencoin_award_tab_04) {
			AwardViewType type = viewTypes.get(3);
			scrollToViewType(type);
			hideTabMenu();
			reportTabClick(type);
		} else if (v.getId() == IdRes.tokencoin_award_tab_05) {
			AwardViewType type = viewTypes.get(4);
			scrollToViewType(type);
			hideTabMenu();
			reportTabClick(type);
		} else if (v.getId() == IdRes.tokencoin_award_open_tab_menu
				|| v.getId() == IdRes.tokencoin_award_tab_container) {
			// A close reports "2" and an open reports "1". Opening is refused while page scrolling
			// is locked.
			if (tabContainer.getVisibility() == View.VISIBLE) {
				hideTabMenu();
				CoinStatistic.reportMenuClick(getApplicationContext(), "2");
			} else if (canScrollPagerInit) {
				showTabMenu();
				CoinStatistic.reportMenuClick(getApplicationContext(), "1");
			}
		} else	if (v.getId() == IdRes.tokencoin_award_shop_btn) {
			IntegralShopManager.getInstance().openShop(getApplicationContext());
			CoinStatistic.reportStoreIcon(getApplicationContext());
			awardDataManager.markShopGuideShown();
		}
	}

	/**
	 * Maps each type to its report code. A type outside the switch is reported with a null code.
	 */
	private void reportTabClick(AwardViewType type) {
		if (type == null) {
			return;
		}

		String reportType = null;
		switch (type) {
			case SLOT_MACHINE:
				reportType = "1";
				break;
			case SIGN_IN:
				reportType = "2";
				break;
			case GABBLE_GAME:
				reportType = "3";
				break;
			case VIDEO:
				reportType = "4";
				break;
			case APP_DOWNLOAD:
				reportType = "5";
				break;
			default:
				break;
		}

		CoinStatistic.reportBuClick(getContext(), reportType);

	}

	/**
	 * The fade is built once and reused. Icons are reloaded on every show because hideTabMenu
	 * clears them.
	 */
	public void showTabMenu() {
		if (showAnimation == null) {
			showAnimation = new AlphaAnimation(0.0f, 1.0f);
			showAnimation.setDuration(300);
		}
		tabContainer.setVisibility(View.VISIBLE);
		tabContainer.startAnimation(showAnimation);
		tabMenuIcon.setSelected(true);
		updateTabIcons();
	}

	/**
	 * The container stays VISIBLE until the fade ends, and only then becomes GONE with its icons
	 * cleared. A second hide during the fade therefore restarts the animation.
	 */
	public void hideTabMenu() {
		if (hideAnimation == null) {
			hideAnimation = new AlphaAnimation(1.0f, 0.0f);
			hideAnimation.setDuration(300);
			hideAnimation.setAnimationListener(new AnimationHelper.EmptyAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					tabContainer.setVisibility(View.GONE);
					clearTabIcons();
				}
			});
		}
		tabContainer.startAnimation(hideAnimation);
		tabMenuIcon.setSelected(false);
	}

	/**
	 * Registered in bindAccount and removed in onPause, and it posts every UI update to the main
	 * thread. An account change rereads the integral. An integral change uses the passed value
	 * unless a slot game is running, in which case the end-slot broadcast refreshes the counter
	 * later.
	 */
	private class AccountChangeHandler implements AccountManager.AccountListener {

		@Override
		public void onAccountIdChanged(AccountInfo info, boolean isChanged) {
			postToMainThread(new Runnable() {
				@Override
				public void run() {
					coinNumberView.setText(accountManager.getAccountInfo().getIntegral() + "");
				}
			});
		}

		@Override
		public void onDiamondChanged(int newDiamond) {

		}

		@Override
		public void onIntegralChanged(final int newIntegral) {
			// 处于玩slot状态时先不刷数值
			if (!playingSlot) {
				postToMainThread(new Runnable() {
					@Override
					public void run() {
						coinNumberView.setText(newIntegral + "");
					}
				});
			}
		}

	}

	/**
	 * All callbacks that update views go through here, so view changes happen on the main thread.
	 */
	private void postToMainThread(Runnable runnable) {
		CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable);
	}

	/**
	 * Called once per setupPager, after the adapter and any pending view are in place.
	 */
	private void notifyListeners() {
		for (AwardRefreshListener l : listeners) {
			l.onRefresh();
		}
	}

	public interface AwardRefreshListener {
		public void onRefresh();
	}

	public void removeListener(AwardRefreshListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Ignores null and duplicate listeners, so each listener is notified at most once per refresh.
	 */
	public void addListener(AwardRefreshListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Returning true consumes the back key. The checks run in order: a slot game in play, then an
	 * open menu, then the shop guide. The guide is offered while isShopGuideShown is false, and
	 * the shop button marks it as shown. Returning false leaves the key to the host.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 游戏状态不响应后退键
			if (playingSlot) {
				return true;
			}

			// 后退键隐藏底部菜单
			if (tabContainer.getVisibility() == View.VISIBLE) {
				hideTabMenu();
				CoinStatistic.reportMenuClick(getApplicationContext(), "2");
				return true;
			}

			if (com.evrotia.commerce.tokencoin.core.TokenCoinManager.getInstance().getProduct().showShopEntrance && !awardDataManager.isShopGuideShown()) {
				awardFlowDialog.showShopGuideDialog(activity);
				return true;
			}
		}

		return false;
	}

	public void setViewPagerClipChildren(boolean clipChildren) {
		viewPager.setClipChildren(clipChildren);
	}

	/**
	 * When this is true, dispatchTouchEvent skips the fling detector, so the children receive
	 * every event.
	 */
	public void setDontInterceptTouchEvent(boolean dontInterceptTouch) {
		this.dontInterceptTouch = dontInterceptTouch;
	}

}
