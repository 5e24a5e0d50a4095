/*
 * Builds and shows the reward dialogs of the award games (prize, win, lose, no plays left, too few
 * coins and shop guide), and keeps one interstitial ad ready to show when such a dialog closes.
 * requestAd starts a load on a background thread under a 30 second timeout. onAdLoaded, onAdFailed
 * or the timeout then settles the shared state field, and showInterstitialAd uses up the stored ad
 * from the dialogs' button and back-key handlers. Every dialog uses the same window animation and
 * the top and bottom padding from IntegralwallAwardView. AwardManager's availability and counts
 * choose which CoinStatistic report is sent.
 */
package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRate;
import com.evrotia.commerce.tokencoin.databean.CoinConfig.PrizeRes;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.UnityAdsLoader;
import com.evrotia.commerce.tokencoin.integralwall.view.award.SlotMachineLightDrawable;

import java.lang.ref.WeakReference;

public class AwardDialogManager implements UnityAdsLoader.AdLoadListener {
	/**
	 * Load states: INIT before any request, LOADING while a request is pending, AD_LOADED once an
	 * InterstitialAd is stored, and AD_FAILED after an error, a result that is not an
	 * interstitial, or the timeout.
	 */
	private static final int STATE_INIT = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_AD_LOADED = 3;
	private static final int STATE_AD_FAILED = 4;
	/**
	 * The ad, its module bean and its wrapper are stored together in onAdLoaded, because
	 * showInterstitialAd passes the bean and wrapper to the show statistic.
	 */
	private InterstitialAd interstitialAd;
	private BaseModuleDataItemBean adBean;
	private SdkAdSourceAdWrapper adWrapper;
	private int state = STATE_INIT;
	private AwardManager wallManager;
	private Context context;
	private int adPosition;
	/**
	 * When true, each shown ad, and each show attempt made after a failed load, starts a new
	 * request right away.
	 */
	private boolean reloadAfterShow;
	private Runnable timeoutTask;

	public AwardDialogManager(Context context, int adPosition, boolean reloadAfterShow) {
		// Only the application context is kept, so this manager holds no Activity. Each dialog
		// method takes its Activity as a parameter instead.
		this.context = context.getApplicationContext();
		wallManager = AwardManager.getInstance(this.context);
		this.adPosition = adPosition;
		this.reloadAfterShow = reloadAfterShow;
		// Marks a still pending ad request as failed once it runs too long
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				// Only a pending request is changed, so a timeout that fires late cannot overwrite
				// AD_LOADED or reset INIT.
				if (state == STATE_LOADING) {
					LogUtils.i("award", "ad超时！");
					state = STATE_AD_FAILED;
				}
			}
		};
	}

	public interface ResultCallback {
		public void onResult(boolean adShown, boolean isGetAward);
	}

	// awardType: 1 = slot, 2 = sign, 3 = video; prize type 1 is a coin prize
	public void showPrizeDialog(final Activity activity, final PrizeRate prize, final PrizeRes prizeRes, int from, final boolean doubleConfirm,
										final int awardType, final ResultCallback callback) {
		// Showing a dialog on a finishing Activity would fail, so in that case nothing is shown
		// and the callback is never called.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.tokencoin_dialog_award);
		// The dialog is shown before its content is set, so the findViewById calls below only work
		// after setContentView has run.
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_dialog_award_get_prize, null);
		dialog.setContentView(dialogView);
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Both replay buttons share this branch. With doubleConfirm the dialog only closes
				// here, with no ad, no callback and no statistic.
				if (v.getId() == R.id.tokencoin_award_dialog_play_again || v.getId() == R.id.tokencoin_award_dialog_try_again) {
					if (doubleConfirm) {
						return;
					}
					boolean adShown = showInterstitialAd();
					if (callback != null) {
						// The second argument is true on this click path and false on the back-key
						// path. The collect and thanks buttons never call the callback.
						callback.onResult(adShown, true);
					}

					// For slot awards the report depends on whether AwardManager still has awards
					// available: play again sends success code "1", try again sends fail code "1",
					// and otherwise second-button code 3 is sent.
					if (awardType == 1) {
						if (wallManager.isAwardAvailable()) {
							if (v.getId() == R.id.tokencoin_award_dialog_play_again) {
								CoinStatistic.reportRewardSuccessAction(activity.getApplicationContext(), "1");
							} else if (v.getId() == R.id.tokencoin_award_dialog_try_again) {
								CoinStatistic.reportRewardFailAction(activity.getApplicationContext(), "1");
							}
						} else {
							CoinStatistic.reportSecondButton(activity.getApplicationContext(), 3);
						}
					} else if (awardType == 2) {
						CoinStatistic.reportCheckSuccessPageSponsor(activity.getApplicationContext());
					}
				} else if (v.getId() == R.id.tokencoin_award_dialog_collect) {
					// Collect is made visible only in the non-coin prize branch below, so prizeRes
					// must be non-null here. Its package name, icon and map id describe the prize
					// handed to AwardManager.
					CommodityInfo commInfo = new CommodityInfo(prizeRes.pkgName, 0, new CommodityIconInfo(prizeRes.icon));
					commInfo.mapId = prizeRes.mapId;
					commInfo.type = prize.type;
					// from stays null for any awardType other than 1, 2 or 3.
					AwardListener.From from = null;
					if (awardType == 1) {
						from = AwardListener.From.SLOT;
					} else if (awardType == 2) {
						from = AwardListener.From.SIGN;
					} else if (awardType == 3) {
						from = AwardListener.From.VIDEO;
					}
					wallManager.dispatchAwardFailed(prize.type, commInfo, from);
					if (awardType == 1) {
						if (!wallManager.isAwardAvailable()) {
							CoinStatistic.reportSecondButton(activity.getApplicationContext(), 1);
						} else {
							CoinStatistic.reportRewardSuccessAction(activity.getApplicationContext(), "3");
						}
					}

				} else if (v.getId() == R.id.tokencoin_award_dialog_thanks) {
					// The thanks button shows the ad but does not call the callback, unlike the
					// replay buttons.
					showInterstitialAd();
					CoinStatistic.reportRewardSuccessAction(activity.getApplicationContext(), "2");
				}
			}
		};

		final ImageView ivIcon = (ImageView) dialog.findViewById(R.id.tokencoin_award_dialog_win_icon);
		final TextView tvText = (TextView) dialog.findViewById(R.id.tokencoin_award_dialog_win_text);
		final View btnCollect = dialog.findViewById(R.id.tokencoin_award_dialog_collect);
		final TextView btnPlayAgain = (TextView) dialog.findViewById(R.id.tokencoin_award_dialog_play_again);
		final TextView tvCount = (TextView) dialog.findViewById(R.id.tokencoin_award_dialog_win_icon_count);
		btnCollect.setOnClickListener(listener);
		btnPlayAgain.setOnClickListener(listener);
		final TextView btnPlayTryAgain = (TextView) dialog.findViewById(R.id.tokencoin_award_dialog_try_again);
		btnPlayTryAgain.setOnClickListener(listener);
		final ImageView ivSlogan = (ImageView) dialog.findViewById(R.id.tokencoin_award_slogan);
		final View ivThanks = dialog.findViewById(R.id.tokencoin_award_dialog_thanks);
		ivThanks.setOnClickListener(listener);
		// The slogan is hidden for sign awards and in double-confirm mode, for both winning and
		// losing results.
		if (awardType == 2 || doubleConfirm) {
			ivSlogan.setVisibility(View.GONE);
		}
		if (doubleConfirm) {
			View root = dialog.findViewById(R.id.tokencoin_award_dialog_bg);
			// The background id matches no branch in the listener, so a tap on it only dismisses
			// the dialog.
			root.setOnClickListener(listener);
		}

		// A null prize is a losing result. The light is hidden, the lose images are used, and try
		// again replaces play again.
		if (prize == null) {
			dialog.findViewById(R.id.tokencoin_award_dialog_light).setVisibility(View.GONE);
			ivSlogan.setImageResource(R.drawable.tokencoin_award_slogan_lose);
			ivIcon.setImageResource(R.drawable.tokencoin_dialog_ic_lose);
			tvText.setText(R.string.tokencoin_thank_you_for_your_participation);
			btnPlayTryAgain.setVisibility(View.VISIBLE);
			btnPlayAgain.setVisibility(View.GONE);

			if(wallManager.isAwardAvailable()) {
				CoinStatistic.reportRewardFail(activity.getApplicationContext());
			}else {
				CoinStatistic.reportSecondFailure(activity.getApplicationContext());
			}

			// Without a callback the try-again button reads OK. With a callback the thanks button
			// is shown as well.
			if (callback == null) {
				btnPlayTryAgain.setText(R.string.tokencoin_ok);
			} else {
				ivThanks.setVisibility(View.VISIBLE);
			}
		} else {
			// Coin prize: the score is shown as the icon count and in the text. For example, score
			// 50 gives the formatted string with "50" in it.
			if (prize.type == 1) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(prize.score + "");
				ivIcon.setImageResource(R.drawable.tokencoin_dialog_ic_coins);
				if (doubleConfirm || (callback == null)) {
					btnPlayAgain.setText(R.string.tokencoin_ok);
				} else {
					ivThanks.setVisibility(View.VISIBLE);
				}
				tvText.setText(String.format(getString(R.string.tokencoin_get_prize_coins), prize.score + ""));
			} else {
				// Non-coin prize: the icon is loaded from prizeRes.icon and collect is offered.
				// prizeRes must not be null on this path.
				if (doubleConfirm || (callback == null)) {
					btnPlayAgain.setText(R.string.tokencoin_ok);
				}
				setPrizeImage(ivIcon, prizeRes.icon);
				btnCollect.setVisibility(View.VISIBLE);
				tvText.setText(prizeRes.desc);
			}
		}

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the dialog, tries to show the ad and reports that no award was
				// taken. The key is consumed so the default cancel does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					boolean adShown = showInterstitialAd();
					if (callback != null) {
						callback.onResult(adShown, false);
					}
					return true;
				}
				return false;
			}
		});

		// The spinning light and the prize statistics apply only to a real prize. For a null prize
		// the light view is already hidden.
		if (prize != null) {
			// The cast requires the animation resource's root to be a set. Only its first child is
			// made to repeat forever, restarting each cycle.
			AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(context,
							R.anim.tokencoin_award_dialog_light_anim);
			anim.setInterpolator(SlotMachineLightDrawable.linearInterpolator);
			Animation a1 = anim.getAnimations().get(0);
			a1.setRepeatCount(AnimationSet.INFINITE);
			a1.setRepeatMode(Animation.RESTART);
			dialog.findViewById(R.id.tokencoin_award_dialog_light).startAnimation(anim);
			if (awardType == 1) {
				if (prize.type == 1) {
                    if(wallManager.isAwardAvailable()) {
                        CoinStatistic.reportRewardSuccess(activity.getApplicationContext(), prize.score + "", prize.type + "");
                    }else {
                        CoinStatistic.reportSecondFail(activity.getApplicationContext(), prize.score+"", prize.type);
                    }

				} else {
                    if(wallManager.isAwardAvailable()) {
                        CoinStatistic.reportRewardSuccess(activity.getApplicationContext(), prizeRes.pkgName, prize.type + "");
                    }else {
                        CoinStatistic.reportSecondFail(activity.getApplicationContext(), prizeRes.pkgName, prize.type );
                    }
				}
			} else if (awardType == 2) {
				if (prize.type == 1) {
					CoinStatistic.reportCheckSuccessPageFail(activity.getApplicationContext(), prize.score + "");
				} else {
					CoinStatistic.reportCheckSuccessPageFail(activity.getApplicationContext(), prizeRes.pkgName + "");
				}
			} else if (awardType == 3) {
				// Video awards report the current award count from AwardManager instead of the
				// prize.
				CoinStatistic.reportVideoFail(activity.getApplicationContext(), wallManager.getAwardCount() + "");
			}
		}
	}

	public void showPrizeDialogWithoutCallback(final Activity activity, final PrizeRate prize, final PrizeRes prizeRes,
										int from, final boolean doubleConfirm, final int awardType) {
		// Without a callback the replay buttons read OK and the thanks button is not made visible.
		showPrizeDialog(activity, prize, prizeRes, from, doubleConfirm, awardType, null);
	}

	/**
	 * Returns true only when a stored interstitial was shown. The reload it may start runs
	 * asynchronously, so it never makes a second ad available within this call.
	 */
	private boolean showInterstitialAd() {
		boolean adShown = false;
		if (interstitialAd != null) {
			interstitialAd.show();
			AdSdkApi.sdkAdShowStatistic(context, adBean, adWrapper, null);
			adShown = true;
			// The shown ad is cleared, so an ad shown here is not shown again by the next call.
			interstitialAd = null;
			if (reloadAfterShow) {
				requestAd();
			}
		} else if (state == STATE_AD_FAILED) {
			if (reloadAfterShow) {
				requestAd();
			}
		}
		return adShown;
	}

	public void showLoseDialog(final Activity activity, final int score, DialogInterface.OnDismissListener listener, final boolean lampNotLit) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The lose, win, no-play, insufficient-coin and shop-guide dialogs use the platform
		// translucent theme instead of the award dialog style.
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_award_game_lose, null);
		dialog.setContentView(dialogView);
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					showInterstitialAd();
					return true;
				}

				return false;
			}
		});

		TextView tvText = (TextView) dialog.findViewById(R.id.tokencoin_award_game_lose_text);
		String message = String.format(getString(R.string.tokencoin_you_lost), score);
		// The lamp text is appended straight after the formatted score text. For example, score 30
		// with lampNotLit gives the "you lost" message with 30 followed by the lamp message.
		message = lampNotLit ? (message + getString(R.string.tokencoin_lamp_hasn_been_lit)) : message;
		tvText.setText(message);
		dialog.findViewById(R.id.tokencoin_award_btn_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showInterstitialAd();
				if (lampNotLit) {
                    CoinStatistic.reportGetIntClick(activity.getApplicationContext(), 3);
                } else {
                    CoinStatistic.reportGetIntClick(activity.getApplicationContext(), 2);
                }
			}
		});

		// The caller's dismiss listener runs for every way the dialog closes, whether by the
		// support button or by the back key.
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}

        // reportGetInt and reportGetIntClick codes: 1 for a win, 2 for a plain loss, 3 for a loss
        // with the lamp not lit.
        if (lampNotLit) {
            CoinStatistic.reportGetInt(activity.getApplicationContext(), 3, score);
        } else {
            CoinStatistic.reportGetInt(activity.getApplicationContext(), 2, score);
        }
	}

	/**
	 * Same structure as the lose dialog, plus the score count and the looping light animation that
	 * the prize dialog also uses.
	 */
	public void showWinDialog(final Activity activity, final int score, DialogInterface.OnDismissListener listener) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_award_game_win, null);
		dialog.setContentView(dialogView);
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					showInterstitialAd();
					return true;
				}
				return false;
			}
		});

		TextView tvText = (TextView) dialog.findViewById(R.id.tokencoin_award_game_win_text);
		tvText.setText(String.format(getString(R.string.tokencoin_you_won), score));
		TextView tvCount = (TextView) dialog.findViewById(R.id.tokencoin_award_dialog_win_icon_count);
		tvCount.setText(score + "");
		dialog.findViewById(R.id.tokencoin_award_btn_support).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showInterstitialAd();

                CoinStatistic.reportGetIntClick(activity.getApplicationContext(), 1);
			}
		});
		if (listener != null) {
			dialog.setOnDismissListener(listener);
		}

        // The show statistic is sent when the dialog opens, before the animation starts.
        CoinStatistic.reportGetInt(activity.getApplicationContext(), 1, score);
		AnimationSet anim = (AnimationSet) AnimationUtils.loadAnimation(context,
						R.anim.tokencoin_award_dialog_light_anim);
		anim.setInterpolator(SlotMachineLightDrawable.linearInterpolator);
		Animation a1 = anim.getAnimations().get(0);
		a1.setRepeatCount(AnimationSet.INFINITE);
		a1.setRepeatMode(Animation.RESTART);
		dialog.findViewById(R.id.tokencoin_award_dialog_light).startAnimation(anim);
	}

	/**
	 * Has no Activity check, unlike the result dialogs. It is not cancelable, so only the close
	 * button dismisses it.
	 */
	public void showNoPlayTimesDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_dialog_award_no_play_times, null);
		dialog.setContentView(dialogView);
		dialog.findViewById(R.id.tokencoin_award_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());
		TextView tvCount = (TextView) dialog.findViewById(R.id.tokencoin_dialog_award_max_play_times);
		// The text shows AwardManager's maximum play count, converted to a string.
		tvCount.setText(String.format(getString(R.string.tokencoin_no_play_times), wallManager.getMaxTimes() + ""));
		dialog.setCancelable(false);
	}

	/**
	 * Close and back both dismiss the dialog, but they send different point statistics: "3" for
	 * the close button and "1" for back.
	 */
	public void showInsufficientCoinsDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_dialog_award_insufficient_coins, null);
		dialog.setContentView(dialogView);
		dialog.findViewById(R.id.tokencoin_award_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
                CoinStatistic.reportPointsNotEnough(context, "3");
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
                    CoinStatistic.reportPointsNotEnough(context, "1");
				}
				// True is returned for every key, so no key reaches the dialog's default handling,
				// even though the dialog is set cancelable.
				return true;
			}
		});

		dialog.setCancelable(true);
	}

	/**
	 * The close button does more than dismiss: it opens the integral shop and records in
	 * AwardManager that the guide was shown.
	 */
	public void showShopGuideDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.show();
		View dialogView = View.inflate(activity, R.layout.tokencoin_dialog_award_shop_guide, null);
		dialog.setContentView(dialogView);
		dialog.findViewById(R.id.tokencoin_award_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				IntegralShopManager.getInstance().openShop(activity.getApplicationContext());
				wallManager.markShopGuideShown();

				CoinStatistic.reportShopWithCoins(activity.getApplicationContext());
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.tokencoin_dialog_award);
		dialogView.setPadding(0, IntegralwallAwardView.getDialogPaddingTop(), 0, IntegralwallAwardView.getDialogPaddingBottom());
		dialog.setCancelable(true);

		// This statistic is sent each time the guide is shown, not when the button is pressed.
		CoinStatistic.reportStoreGuideFail(activity.getApplicationContext());
	}

	/**
	 * Restarts loading from scratch. Any earlier timeout is cancelled and reposted, so only one
	 * 30000 ms timeout is ever pending.
	 */
	public void requestAd() {
		CustomThreadExecutorProxy.getInstance().cancel(timeoutTask);
		CustomThreadExecutorProxy.getInstance().runOnMainThread(timeoutTask, 30000);
		state = STATE_LOADING;
		// The previous ad is dropped at once, so nothing is shown while the new request is in
		// flight.
		interstitialAd = null;
		CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
			@Override
			public void run() {
				// The loader gets a weak wrapper, so a pending load does not keep this manager
				// alive.
				UnityAdsLoader.loadAd(context, adPosition, new WeakAdListener(AwardDialogManager.this));
			}
		});
	}

	/**
	 * Drops the stored ad and cancels the timeout, but leaves state unchanged. A load already in
	 * flight can still store a new ad through onAdLoaded.
	 */
	public void clearAd() {
		interstitialAd = null;
		adBean = null;
		adWrapper = null;
		CustomThreadExecutorProxy.getInstance().cancel(timeoutTask);
	}

	@Override
	public void onAdLoaded(Object object, BaseModuleDataItemBean adBean, SdkAdSourceAdWrapper adWrapper) {
		// The request has settled, so the timeout is cancelled to keep it from acting on a later
		// request's state.
		CustomThreadExecutorProxy.getInstance().cancel(timeoutTask);
		// Only an InterstitialAd can be shown here. Any other object counts as a failure, so the
		// next show attempt can reload.
		if (object instanceof InterstitialAd) {
			interstitialAd = (InterstitialAd) object;
			this.adBean = adBean;
			this.adWrapper = adWrapper;
			state = STATE_AD_LOADED;
		} else {
			state = STATE_AD_FAILED;
		}
	}

	@Override
	public void onAdFailed() {
		CustomThreadExecutorProxy.getInstance().cancel(timeoutTask);
		state = STATE_AD_FAILED;
	}

	// Forwards ad callbacks without keeping the real listener alive
	public static class WeakAdListener implements UnityAdsLoader.AdLoadListener {
		/**
		 * Once the manager has been garbage collected, both callbacks are silently dropped.
		 */
		WeakReference<UnityAdsLoader.AdLoadListener> listenerRef;

		public WeakAdListener(UnityAdsLoader.AdLoadListener listener) {
			listenerRef = new WeakReference<>(listener);
		}

		@Override
		public void onAdLoaded(Object object, BaseModuleDataItemBean adBean, SdkAdSourceAdWrapper adWrapper) {
			if (listenerRef.get() != null) {
				listenerRef.get().onAdLoaded(object, adBean, adWrapper);
			}
		}

		@Override
		public void onAdFailed() {
			if (listenerRef.get() != null) {
				listenerRef.get().onAdFailed();
			}
		}
	}

    /**
     * Resolves strings through the application context, so the dialog methods don't depend on the
     * Activity for text.
     */
    private String getString(int res) {
        return context.getString(res);
    }

    private void setPrizeImage(ImageView iv, String url) {
        // The URL is stored on the view under the refresh-flag key before the asynchronous load is
        // requested for that view.
        iv.setTag(R.id.tokencoin_tag_refresh_flag, url);
        AsyncImageManager.getInstance(context).setImageView(iv, "tokencoin", url, null, null);
    }

}
