/*
 * Runs the hamster game screen: it stacks a full-screen GameSurfaceView under a bottom banner
 * area, requests banner ads through AdManager, and receives game events as GameManager's callback.
 * The static SceneUtils.isSceneReady flag is saved at creation, cleared in onStop and restored in
 * onDestroy, so handleGotcha reads the restored value. The "hamsterTime" preference is stamped at
 * creation and on each game over, and onGameReplay uses it to measure play time. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy lets other code close the game or
 * refresh the ad switch states.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.AdView;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.EggScreenController;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.ad.AdManager;
import com.sytadex.go.dynamicscreen.egg.ad.AdsShowActivity;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.gms.admob.AdmobSwitchState;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.orhanobut.logger.d;

import java.util.List;
import java.util.Random;

public class HamsterGameActivity extends Activity implements View.OnClickListener, AdManager.AdLoadListener, GameManager.GameCallback {
	private ImageView adCancelButton;
	private InterstitialAd interstitialAd;
	private boolean adReady;
	private FrameLayout bannerContainer;
	/**
	 * Holds SceneUtils.isSceneReady as it was at creation; onDestroy writes it back before
	 * handleGotcha runs.
	 */
	private boolean savedGameFlag;
	private GameReceiver exitReceiver;
	private boolean admobBannerReady;
	private boolean admobVideoReady;
	/**
	 * Read once at creation; onDestroy stores its negation back into the full-ad switch.
	 */
	private boolean admobRewardReady;

	private Random random;
	/**
	 * Chance from 0 to 1 that handleGotcha sends its first message, read from preferences with a
	 * default of 0.33.
	 */
	private float boxProbability;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsPreferences.getInstance().setLong("hamsterTime", System.currentTimeMillis());

		boxProbability = UtilsPreferences.getInstance().getFloat("boxProbability", 0.33f);
		d.b("HamsterGameActivity 领宝箱概率：" + boxProbability);
		// The fullscreen flag is set before c() calls setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The game-over module is requested only when the preference equals exactly 1, while the
		// fallback module below is requested whatever its value.
		int isShowAd = UtilsPreferences.getInstance().getInt("ad_game_over", 0);
		if (isShowAd == 1) {
			d.a("加载广告");
			AdManager.getInstance().loadAd(getApplicationContext(), AdManager.moduleId);
		}

		// The listener is registered before the fallback request is issued, so its result reaches
		// onAdLoaded here.
		AdManager.getInstance().setListener(this);
		AdManager.getInstance().loadAd(this.getApplicationContext(), AdManager.fallbackModuleId);
		// Must run before any ad result arrives, because onAdLoaded writes into bannerContainer
		// and adCancelButton, which c() assigns.
		c();
		random = new Random();
		// =========GameGotcha start=========
		savedGameFlag = SceneUtils.isSceneReady;

		admobBannerReady = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchStart();
		admobVideoReady = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchOver();
		if (admobBannerReady || admobVideoReady) {
			AdRequest adRequest = new AdRequest.Builder().build();
		}
		admobRewardReady = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchFullAd();

		// Lets GameManager call onGameOver and onGameReplay; onDestroy clears this listener.
		GameManager.getInstance(GameHelper.getContext()).setListener(this);
		// =========GameGotcha end=========
		exitReceiver = new GameReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytadex.go.dynamicscreen.egg.game.ACTION_EXIT_GAME");
		filter.addAction("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB");
		// Receives both actions for the activity's whole life.
		registerReceiver(exitReceiver, filter);

		d.a("onCreate");
	}

	/**
	 * Builds the content view: the game surface fills the frame and the inflated banner layout
	 * sits at the bottom, sized by params2 because it is inflated without a parent.
	 */
	private void c() {
		FrameLayout fl = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.addView(new GameSurfaceView(GameHelper.getContext()), params);

		LayoutInflater inflater = LayoutInflater.from(this);
		View adView = inflater.inflate(R.layout.ad_banner, null);
		bannerContainer = (FrameLayout) adView.findViewById(R.id.banner);
		bannerContainer.removeAllViews();
		adCancelButton = (ImageView) adView.findViewById(R.id.ad_cancel);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.BOTTOM;
		fl.addView(adView, params2);
		setContentView(fl);

		adCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hiding both views closes the banner until a later onAdLoaded shows it again.
				adCancelButton.setVisibility(View.GONE);
				bannerContainer.setVisibility(View.GONE);
			}
		});
	}

	public static void start(Context context) {
		if (context != null) {
			try {
				Intent intent = new Intent(context, HamsterGameActivity.class);
				// NEW_TASK allows starting from a non-activity context; a null context does
				// nothing and any exception from startActivity is swallowed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shared flag whenever the screen stops; onDestroy later restores the saved
		// value.
		SceneUtils.isSceneReady = false;
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		// The restored flag is what handleGotcha checks a few steps later.
		SceneUtils.isSceneReady = savedGameFlag;
		GameManager.getInstance(this).resume();
		GameManager.getInstance(GameHelper.getContext()).setListener((GameManager.GameCallback) null);
		// If a loaded interstitial exists it is shown instead of running handleGotcha, so the two
		// never happen in the same teardown.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			handleGotcha();
		}

		// Writes back the inverse of the value read in onCreate, so a switch that was true at
		// creation is stored as false.
		AdmobSwitchState.getInstance(GameHelper.getContext()).setSwitchFullAd(!admobRewardReady);

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation resources turn off the closing transition.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}

	@Override
	public void onGameOver() {
		d.a("游戏开始");
		// Restamps the start time so the next replay measures only the latest round.
		UtilsPreferences.getInstance().setLong("hamsterTime", System.currentTimeMillis());
	}

	@Override
	public void onGameReplay() {
		// 在游戏重玩之前，判断是否有广告，有则显示
		d.a("AdModuleInfoBean:" + AdManager.getInstance().getInterstitialBean());
		// 有广告数据且在线广告类型为 2 时才显示
		if (AdManager.getInstance().getInterstitialBean() != null && AdManager.getInstance().getInterstitialBean().getModuleDataItemBean().getOnlineAdvType() == 2)
			AdsShowActivity.start(this);

		// Duration is now minus the last stamp, so a stamp taken 45,000 ms earlier reports 45000
		// along with GameState.score.
		EventTracker.getInstance().trackCoinGain("play", GameState.score, "hamsters game");
		Long time = System.currentTimeMillis() - UtilsPreferences.getInstance().getLong("hamsterTime", 0L);
		EventTracker.getInstance().trackPlayGame("hamsters game", time, GameState.score);
	}

	@Override
	public void onAdLoaded(AdModuleInfoBean adInfoBean) {
		// Only the first entry of the ad view list is used; an ad object of any other type leaves
		// the banner untouched and sends no statistic.
		SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adInfoBean.getSdkAdSourceAdInfoBean();
		d.a(String.valueOf(sdkAdSourceAdInfoBean));
		SdkAdSourceAdWrapper sdkAdSourceAdWrapper = (SdkAdSourceAdWrapper) sdkAdSourceAdInfoBean.getAdViewList().get(0);
		Object adObject = sdkAdSourceAdWrapper.getAdObject();
		d.a("广告类型:" + adObject);
		if (adObject instanceof AdView) {
			AdView facebookAd = (AdView) adObject;
			// Old children are removed first so only one banner is attached at a time.
			bannerContainer.removeAllViews();
			bannerContainer.addView(facebookAd);
			bannerContainer.setVisibility(View.VISIBLE);
			adCancelButton.setVisibility(View.VISIBLE);
			// 数据统计
			AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adInfoBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, "1");
		} else if (adObject instanceof com.google.android.gms.ads.AdView) {
			com.google.android.gms.ads.AdView admobAd = (com.google.android.gms.ads.AdView) adObject;
			bannerContainer.removeAllViews();
			bannerContainer.addView(admobAd);
			bannerContainer.setVisibility(View.VISIBLE);
			adCancelButton.setVisibility(View.VISIBLE);
			// 数据统计
			AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adInfoBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, "1");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The side pet is shown only when another app's task is on top, not when moving within
		// this app.
		GameHelper.setSidePetShown(!isAppInForeground());
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameHelper.setSidePetShown(false);
	}

	public boolean isAppInForeground() {
		String packageName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for at most one task, which is the top one, and compares its top activity's package
		// with this app's.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
		if (runningTasks.size() > 0 && packageName.equals(runningTasks.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// The pet machine screen is launched before the default back handling finishes this
		// activity.
		ElectronicPetMachineActivity.launch(GameHelper.getContext());
		super.onBackPressed();
	}

	private void handleGotcha() {
		// Runs the chance draw only when GameState.state is 3 and no scene flag is set; if the
		// flag is set, the flag is cleared and one of two other messages is sent instead.
		if (GameState.state == 3 && !SceneUtils.isSceneReady) {
			// With boxProbability 0.33 the value is 330, and nextInt(1000) yields 0 to 999, so
			// outcomes 0 to 329 send the message, a 33% chance; the cast truncates, so 0.3339 also
			// gives 333.
			int value = (int) (1000 * boxProbability);
			if (random.nextInt(1000) < value) {
				Log.i("gotcha", "hamster gotcha start");
				EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40032);
			}
		} else if (SceneUtils.isSceneReady) {
			Log.i("gotcha", "hamster gotcha end");

			// The first message is sent only when state is 3 and the bonus was claimed; every
			// other case sends the second, and both clear the flag first.
			if ((GameState.state == 3) && GameState.bonusClaimed) {
				SceneUtils.isSceneReady = false;
				EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
			} else {
				SceneUtils.isSceneReady = false;
				EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40036);
			}
		}
	}

	private class GameReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Exit requests go through finish, so the normal teardown in onDestroy still runs.
			if (action.equals("com.sytadex.go.dynamicscreen.egg.game.ACTION_EXIT_GAME")) {
				finish();
			} else if (action.equals("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB")) {
				// Re-reads both switch states so later checks see the updated ad info.
				admobBannerReady = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchStart();
				admobVideoReady = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchOver();
				if (GameState.state == 0 && admobBannerReady && adReady) {
				} else if (GameState.state == 3 && admobVideoReady && adReady) {
				}
			}
		}

	}
}
