/*
 * Runs a reaction game with a coin stake. The user picks a stake from the picker and presses
 * start. The light turns on after lightDelay, and an opponent timer then fires
 * opponentReactionTime ms later. Whichever comes first, the user's touch or the timer, calls
 * settleGame. That method compares the two times, shows a win or lose dialog 800 ms later, and
 * moves coins by the stake. Paging is switched off by broadcast when a round starts and switched
 * back on when the dialog is shown. The gaming flag, the selected state of the three views, and
 * the handler's pending runnables together hold the state of a round.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDialogManager;
import com.evrotia.commerce.tokencoin.integralwall.view.award.ScrollPickerView;
import com.evrotia.commerce.tokencoin.integralwall.view.award.StringScrollPicker;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 运金币界面
 */
public class GambleGameFragment extends BaseAwardFragment implements OnClickListener {
	private AccountManager accountManager;
	private AccountChangeListener accountListener;
	private TextView coinsText;

	/*
	 * 启动菜单界面
	 */
	private View startMenuView;
	private View opponentView;
	private View myView;
	private View lightView;
	// 倍数选择、赌注界面
	private TextView gambleButton;
	private View gambleContainer;
	private StringScrollPicker amountPicker;

	private long lightDelay;
	private long myReactionTime; //ms
	private long opponentReactionTime; //ms
	private boolean gaming = false;
	private Handler handler;
	private Runnable opponentTimeoutRunnable;
	private Runnable lightOnRunnable;
	private AwardManager integralWallController;
	private AwardDialogManager awardRewardDispatcher;
	private long lightOnTime;
	private long lastClickTime;
	private AlphaAnimation showAnimation;
	private AlphaAnimation hideAnimation;

	private ArrayList<String> amounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener added at the end is removed in onDestroy. The ad is requested here so it
		// can load before a result dialog needs it.
		TokenCoinManager.getInstance(getApplicationContext()).initWithStoredParams();
		accountManager = AccountManager.getInstance(getApplicationContext());
		accountListener = new AccountChangeListener();
		integralWallController = AwardManager.getInstance(getApplicationContext());
		awardRewardDispatcher = new AwardDialogManager(getApplicationContext(), 3120,
				true);
		handler = new Handler();

		awardRewardDispatcher.requestAd();

		accountManager.addListener(accountListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (null == view) {
			// Inflates only when the base class has no cached root, which is the first creation.
			view = inflater.inflate(ResourceIds.LayoutRes.tokencoin_game_layout, null);
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// On later view recreations the root already exists, so setup and the first-open guide are
		// not run again.
		if (getRootView() == null) {
			super.onViewCreated(view, savedInstanceState);
			initViews();

			if (integralWallController.isFirstOpenGame()) {
				showGuide();
				integralWallController.markFirstOpenDone();
			} else {
				resetGame();
			}

		}
	}

	private void initViews() {
		opponentView = findViewById(ResourceIds.IdRes.tokencoin_award_game_click_opponent);
		myView = findViewById(ResourceIds.IdRes.tokencoin_award_game_click_me);
		lightView = findViewById(ResourceIds.IdRes.tokencoin_award_game_light);

		startMenuView = findViewById(ResourceIds.IdRes.tokencoin_award_game_start_menu);
		startMenuView.setOnClickListener(this);
		gambleButton = (TextView) findViewById(ResourceIds.IdRes.tokencoin_award_game_gamble);
		gambleContainer = findViewById(ResourceIds.IdRes.tokencoin_award_gamble_scoller_container);

		amountPicker = (StringScrollPicker) findViewById(ResourceIds.IdRes.tokencoin_award_gamble_scoller);
		amountPicker.setOnClickListener(this);

		// These strings are the stakes. The selection listener copies the chosen one into
		// gambleButton, whose text settleGame later parses as the amount.
		amounts = new ArrayList<String>(Arrays.asList("10", "20", "50", "80", "100", "200", "500"));

		amountPicker.setData(amounts);
		amountPicker.setOnSelectedListener(new ScrollPickerView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(ScrollPickerView scrollPickerView, int position) {
				String amount = amounts.get(position);
				gambleButton.setText(amount);
			}

		});

		// 默认显示50的赌注.
		amountPicker.setSelectedPosition(2);

		OnTouchListener onTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first ACTION_DOWN of a round counts; touches are always consumed, and
				// the same listener serves both the user's button and the light.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!myView.isSelected() && gaming && !opponentView.isSelected()) {

						// 如果已经点亮，继续采点。
						if (lightView.isSelected()) {
							// Tapping after the light gives the real reaction time. Tapping before
							// it gives Long.MAX_VALUE, which loses against any smaller opponent
							// time.
							myReactionTime = System.currentTimeMillis() - lightOnTime;
						} else {
							myReactionTime = Long.MAX_VALUE;
						}
						myView.setSelected(true);

						settleGame();
						CoinStatistic.reportGamePageFail(getApplicationContext());
					}
				}
				return true;
			}
		};
		myView.setOnTouchListener(onTouchListener);
		lightView.setOnTouchListener(onTouchListener);

		findViewById(ResourceIds.IdRes.tokencoin_award_game_menu_btn_start).setOnClickListener(this);

		gambleButton.setOnClickListener(this);

		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(500);

		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(500);

		// Example: the opponent time is 300 ms and the user taps 250 ms after the light, so me=250
		// and the user wins. If the user never taps, this fires at 300 ms and me is still
		// Long.MAX_VALUE - 100, so the user loses.
		opponentTimeoutRunnable = new Runnable() {

			@Override
			public void run() {
				if (!myView.isSelected()) {
					// 光灯没有被点亮时，对手的反应时间记为long max
					if (!lightView.isSelected()) {
						opponentReactionTime = Long.MAX_VALUE;
					}
					opponentView.setSelected(true);

					settleGame();
				}
			}
		};

		lightOnRunnable = new Runnable() {

			@Override
			public void run() {
				lightView.setSelected(true);
				lightOnTime = System.currentTimeMillis();
				// The timer starts only if the round is still on; an early tap has already ended
				// it.
				if (gaming) {
					handler.postDelayed(opponentTimeoutRunnable, opponentReactionTime);
				}
			}
		};

		coinsText = (TextView) findViewById(ResourceIds.IdRes.tokencoin_award_game_start_menu_coins);
		int coins = accountManager.getAccountInfo().getIntegral();
		coinsText.setText(getString(ResourceIds.StringRes.tokencoin_your_coins) + coins + " ");
	}

	/**
	 * Cancels a pending light, clears all three marks, shows the start menu again and closes the
	 * stake picker.
	 */
	private void resetGame() {
		handler.removeCallbacks(lightOnRunnable);
		lightView.setSelected(false);
		myView.setSelected(false);
		opponentView.setSelected(false);
		fadeInView(startMenuView);
		gambleContainer.setVisibility(View.GONE);

		CoinStatistic.reportStartFail(getApplicationContext());

	}

	private void startGame() {
		// Stops the pager from changing page during a round; settleGame sends the matching enable
		// broadcast.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(
				new Intent("BROADCAST_ACTION_CAN_NOT_SCROLL_VIEW_PAGER"));
		// Drops runnables left over from a previous round so they cannot fire into this one.
		handler.removeCallbacks(opponentTimeoutRunnable);
		handler.removeCallbacks(lightOnRunnable);
		lightView.setSelected(false);
		myView.setSelected(false);
		opponentView.setSelected(false);
		startMenuView.setVisibility(View.GONE);
		gaming = true;

		opponentReactionTime = integralWallController.getAnimationDelay();
		lightDelay = integralWallController.getAnimationDuration();
		// Long.MAX_VALUE - 100 marks "no tap yet", which differs from Long.MAX_VALUE for "tapped
		// too early". The lose dialog gets true only in the early-tap case.
		myReactionTime = Long.MAX_VALUE - 100;

		handler.postDelayed(lightOnRunnable, lightDelay);
		
		CoinStatistic.reportEnterGame(getApplicationContext());
	}

	/**
	 * The touch and the timer can both arrive, so the gaming check lets only the first call settle
	 * the round. It also skips settling once the activity is finishing.
	 */
	synchronized private void settleGame() {
		if (!gaming || mActivity == null || mActivity.isFinishing()) {// 防止退出程序的时候也弹出
			return;
		}
		gaming = false;

		handler.removeCallbacks(opponentTimeoutRunnable);

		LogUtils.i(LOG_TAG, "QB给你想要的!(单位为ms)light:" + lightDelay + "  sys:" + opponentReactionTime + "  me:"
				+ myReactionTime);
		final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Setting lastClickTime on dismiss makes onClick ignore clicks for 300 ms after
				// the dialog closes.
				lastClickTime = System.currentTimeMillis();
				resetGame();
			}
		};
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int amount = Integer.parseInt("" + gambleButton.getText());
				// A tie (equal times) counts as a win. A loss reports the stake and takes it from
				// the coins; a win adds the stake.
				if (opponentReactionTime < myReactionTime) {
					/* 告诉统计，用户输光了 */
					integralWallController.requestScoreAward(amount, null, true);
					awardRewardDispatcher.showLoseDialog(mActivity, amount, listener, myReactionTime == Long.MAX_VALUE);
					integralWallController.addCoin(-amount);
				} else {
					integralWallController.convertScore(amount, null, true);
					awardRewardDispatcher.showWinDialog(mActivity,
							Integer.parseInt("" + gambleButton.getText()), listener);
					integralWallController.addCoin(amount);
				}

				LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						new Intent("BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER"));
			}
		}, 800);

		// 计算时间
		CoinStatistic.reportGameEnterLight(getApplicationContext(), lightDelay / 1000f);
		// Both sentinels lie above Long.MAX_VALUE - 1000, so only real times are reported, in
		// seconds. For example, 420 ms becomes 0.42.
		if (myReactionTime < Long.MAX_VALUE - 1000) {
			CoinStatistic.reportLightUserClickTime(getApplicationContext(), myReactionTime / 1000f);
		}
		if (opponentReactionTime < Long.MAX_VALUE - 1000) {
			CoinStatistic.reportLightSystemClickTime(getApplicationContext(), opponentReactionTime / 1000f);
		}

	}

	private void showGuide() {
		if (getView() == null)
			resetGame();
		else {
			// The guide is laid over the page, and its button removes it and shows the start menu.
			final View guideView = View.inflate(mContext, ResourceIds.LayoutRes.tokencoin_award_game_guide, null);
			guideView.findViewById(ResourceIds.IdRes.tokencoin_award_game_guide_btn_know).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							resetGame();
							((ViewGroup) guideView.getParent()).removeView(guideView);
							CoinStatistic.reportGameGuideAction(getApplicationContext());
						}

					});

			if (getRootView() != null) {
				((ViewGroup) getRootView()).addView(guideView);
			} else {
				((ViewGroup) getView()).addView(guideView);
			}

			CoinStatistic.reportGameGuideFail(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks less than 300 ms after the last accepted click are ignored; abs also covers the
		// clock moving backward.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) < 300) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		if (v.getId() == ResourceIds.IdRes.tokencoin_award_game_menu_btn_start) {
			String text = amountPicker.getSelectedItem();
			
			CoinStatistic.reportStartAction(getApplicationContext(), Integer.parseInt(text));
			
			// Example: a balance of 30 with a stake of "50" shows the insufficient-coins toast,
			// and the round does not start.
			if (accountManager.getAccountInfo().getIntegral() < Integer.parseInt(text)) {
				Toast.makeText(
						getApplicationContext(),
						String.format(getString(ResourceIds.StringRes.tokencoin_coin_insufficient),
								accountManager.getAccountInfo().getIntegral() + ""), Toast.LENGTH_SHORT).show();
			} else if (!NetworkChecker.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), ResourceIds.StringRes.tokencoin_no_network,
						Toast.LENGTH_SHORT).show();
			} else {
				startGame();
			}

		} else if (v.getId() == ResourceIds.IdRes.tokencoin_award_game_gamble) {
			// The stake button only opens or closes the picker.
			gambleContainer.setVisibility(gambleContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if ((v.getId() == ResourceIds.IdRes.tokencoin_award_game_start_menu || v.getId() == ResourceIds.IdRes.tokencoin_award_gamble_scoller)
				&& gambleContainer.getVisibility() == View.VISIBLE) {
			String text = amountPicker.getSelectedItem();
			// Closing the picker by tapping the menu or the picker warns if the chosen stake is
			// more than the balance, but still closes it.
			if (accountManager.getAccountInfo().getIntegral() < Integer.parseInt(text)) {
				Toast.makeText(
						getApplicationContext(),
						String.format(getString(ResourceIds.StringRes.tokencoin_coin_insufficient),
								accountManager.getAccountInfo().getIntegral() + ""), Toast.LENGTH_SHORT).show();
			}
			gambleContainer.setVisibility(View.GONE);
		}
	}

	private void fadeInView(View view) {
		// A view that is already visible is left alone, so repeated resets do not restart the
		// fade.
		if (view.getVisibility() != View.VISIBLE) {
			view.clearAnimation();
			view.startAnimation(showAnimation);
			view.setVisibility(View.VISIBLE);
		}
	}

	private class AccountChangeListener implements AccountManager.AccountListener {
		@Override
		public void onAccountIdChanged(AccountInfo oldInfo, boolean isIdBinded) {
		}

		@Override
		public void onIntegralChanged(final int integral) {
			// The change may not come on the main thread, so the label update is posted, and
			// dropped once the fragment is no longer valid.
			runOnUI(new Runnable() {
				@Override
				public void run() {
					coinsText.setText(getString(ResourceIds.StringRes.tokencoin_your_coins) + integral + " ");
				}
			});
		}

		@Override
		public void onDiamondChanged(int diamond) {
		}
	}

	@Override
	protected void onUserVisibleHint(boolean visibleHint) {
		super.onUserVisibleHint(visibleHint);
		if (isFragmentValid()) {
			if (visibleHint) {
				int coins = accountManager.getAccountInfo().getIntegral();
				// Re-reads the balance each time the page becomes visible, so the label stays
				// current.
				coinsText.setText(getString(ResourceIds.StringRes.tokencoin_your_coins) + coins + " ");
			}
		}
	}

	@Override
	public void onDestroy() {
		// The ad and the listener are released before the base class clears the context and
		// activity.
		awardRewardDispatcher.clearAd();
		accountManager.removeListener(accountListener);
		super.onDestroy();
	}

}
