/*
 * Runs the game screen: it scales the layout to the display, loads banner and interstitial ads
 * through AdManager, and builds a PlayMainView with a bottom ad banner. The game-over dialog
 * reports button presses to gameOverListener, which restarts, shares, dismisses or spends a bonus.
 * Lifecycle callbacks are forwarded to the play view and the game-over view. State is shared
 * through static fields in GameInfo, ScreenInfo, GameStatus and SceneUtils. onDestroy restores the
 * scene flag saved in onCreate and then may send a box message to EggScreenController.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.EggScreenController;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.ad.AdManager;
import com.sytadex.go.dynamicscreen.egg.ad.AdsShowActivity;
import com.sytadex.go.dynamicscreen.egg.data.ProviderStatusAccess;
import com.sytadex.go.dynamicscreen.egg.game.util.BitmapManager;
import com.sytadex.go.dynamicscreen.egg.game.util.GameInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.GameOverRenderer;
import com.sytadex.go.dynamicscreen.egg.game.util.GameSettings;
import com.sytadex.go.dynamicscreen.egg.game.util.GameStatus;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.ShareHelper;
import com.sytadex.go.dynamicscreen.egg.game.util.ShareIntents;
import com.sytadex.go.dynamicscreen.egg.game.util.SoundPlayer;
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

public class PlayMainActivity extends Activity implements View.OnClickListener, AdManager.AdLoadListener {

	private ImageView adCancelButton;
	/**
	 * Static, so the banner container can be reached without the activity instance; initViews
	 * reassigns it, so it points at the banner of the most recently built screen.
	 */
	public static FrameLayout bannerLayout;
	private InterstitialAd interstitialAd;
	private PlayMainView playView;
	/**
	 * Millisecond timestamps from System.currentTimeMillis(); pauseTime stays 0 until the first
	 * onPause, and onResume relies on that to skip its stats upload.
	 */
	private long startTime;
	private long pauseTime;
	private long resumeTime;
	private long destroyTime;
	private boolean admobAvailable;
	private Bitmap screenshot;
	private boolean adsReady;
	public static boolean exitRequested = false;
	/**
	 * Set when the game-over dialog starts a share; cleared again in initScale and on the next
	 * onResume.
	 */
	private static boolean pendingGameOver = false;
	private GameOverView gameOverView;

	private GameDialog gameDialog;
	private AdInfoReceiver adInfoReceiver;
	private GameOverRenderer renderer;
	public static boolean freshLaunch;
	AlertDialog exitDialog = null;
	/**
	 * Value of SceneUtils.isSceneReady when this screen was created; onDestroy writes it back
	 * before handleGotcha reads the flag.
	 */
	private boolean savedGotchaFlag;
	/**
	 * Chance from 0 to 1 that handleGotcha sends the box message; it is read from preferences with
	 * a default of 0.33.
	 */
	private float boxProbability;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsPreferences.getInstance().setBoolean("enter", false);
		// Lets the hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// 加载广告
		AdManager.getInstance().setListener(this);
		// The fallback module is always requested, and the AdManager.moduleId module only when
		// preference "ad_game_over" equals 1; because this activity is the listener, results
		// arrive in onAdLoaded.
		AdManager.getInstance().loadAd(getApplicationContext(),AdManager.fallbackModuleId);
		if (UtilsPreferences.getInstance().getInt("ad_game_over", 0) == 1) {
			d.a((Object) "加载广告");
			AdManager.getInstance().loadAd(getApplicationContext(), AdManager.moduleId);
		}
		boxProbability = UtilsPreferences.getInstance().getFloat("boxProbability", 0.33f);
		d.b("PlayMainActivity 领宝箱概率：" + boxProbability);
		savedGotchaFlag = SceneUtils.isSceneReady;
		startTime = System.currentTimeMillis();
		pauseTime = 0;
		resumeTime = 0;
		destroyTime = 0;

		// GameInfo fields are static, so these per-run values are reset here; otherwise flags from
		// an earlier run would carry into handleGotcha.
		GameInfo.score = 0 + "";
		GameInfo.isTutorialShown = false;
		GameInfo.isMuted = false;
		GameInfo.isAdShown = false;

		// Order matters: initScale fills ScreenInfo before any view is built, and initGameOver
		// must run before initViews because gameDialog is passed to PlayMainView and would still
		// be null otherwise.
		initScale();

		GameStatus.sStatus = GameStatus.READY;
		GameInfo.loadScores(this);
		initGameOver();
		initViews();

		admobAvailable = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchStart();
		if (admobAvailable) {
			AdRequest adRequest = new AdRequest.Builder().build();
		}

		exitDialog = createExitDialog();

		// 判断是否新进
		if (getIntent().getExtras() != null) {
			// freshLaunch is static, so when the intent has no extras it keeps whatever value an
			// earlier launch left in it.
			freshLaunch = false;
		}
		
		// Listens for the ad-info update action to refresh admobAvailable; it is unregistered in
		// onDestroy.
		adInfoReceiver = new AdInfoReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB");
		registerReceiver(adInfoReceiver, filter);
		
		renderer = new GameOverRenderer(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Fills ScreenInfo against a 720x1280 reference. A 1080-wide screen gives scaleX = 1080/720 =
	 * 1.5. Unless GameSettings.isMuted is set, the height loses the value from
	 * DisplayConfig.getFlag(), so 1920 with a value of 120 gives scaleY = 1800/1280 = 1.40625.
	 */
	@SuppressWarnings("deprecation")
	private void initScale() {

		DisplayConfig.init(getApplicationContext());

		ScreenInfo.screenWidth = DisplayConfig.screenWidth;
		int navigationBarHeight = DisplayConfig.getFlag();
		if (GameSettings.isMuted) {
			ScreenInfo.screenHeight = DisplayConfig.screenHeight;
		} else {
			ScreenInfo.screenHeight = DisplayConfig.screenHeight - navigationBarHeight;
		}
		ScreenInfo.scaleX = ScreenInfo.screenWidth / 720f;
		// speedFactor takes the platform touch slop in pixels for this display.
		ScreenInfo.speedFactor = ViewConfiguration.get(this.getApplicationContext()).getScaledTouchSlop();
		ScreenInfo.scaleY = ScreenInfo.screenHeight / 1280f;
		Log.d("ddd", "Constant.sScaleY = " + ScreenInfo.scaleY + "Constant.sScaleX = " + ScreenInfo.scaleX);
		pendingGameOver = false;
	}

	/**
	 * Builds the layout in code: the play view fills the frame, and the inflated ad_banner sits at
	 * the bottom, drawn above it because it is added later.
	 */
	private void initViews() {
		FrameLayout content = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		playView = new PlayMainView(this, gameDialog);
		content.addView(playView, params);

		View adsBanner = LayoutInflater.from(this).inflate(R.layout.ad_banner, null);
		bannerLayout = (FrameLayout) adsBanner.findViewById(R.id.banner);
		bannerLayout.removeAllViews();
		adCancelButton = (ImageView) adsBanner.findViewById(R.id.ad_cancel);
		FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bannerParams.gravity = Gravity.BOTTOM;
		content.addView(adsBanner, bannerParams);
		setContentView(content);
		// The close button hides both the banner and itself; showAdBanner or the next onAdLoaded
		// makes them visible again.
		adCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adCancelButton.setVisibility(View.GONE);
				bannerLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Forwards a null bundle to children through PlayMainView.saveState.
		if (playView != null)
			playView.saveState(null);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		// The scene flag is cleared while the screen is hidden; onDestroy later restores the value
		// saved at creation.
		SceneUtils.isSceneReady = false;
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		// isLocked is true only between onResume and onPause.
		GameSettings.isLocked = true;
		if (playView != null)
			playView.onResume();

		if (gameOverView != null)
			gameOverView.onResume();

		resumeTime = System.currentTimeMillis();
		// Counts only a real return from the background: pauseTime must already be set, and the
		// clock must have moved past it.
		if (pauseTime != 0 && (resumeTime > pauseTime)) {
			uploadResumeStats();
		}
		// 当刚分享完返回游戏时
		if (pendingGameOver) {
			pendingGameOver = false;
		}
		super.onResume();
		// If an interstitial exists but is not loaded, a new request starts so an ad can be ready
		// for the next restart.
		if (interstitialAd != null && !interstitialAd.isLoaded()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		}
		GameHelper.setSidePetShown(false);
	}

	@Override
	protected void onPause() {
		GameSettings.isLocked = false;
		if (playView != null)
			playView.onPrepareResume();

		if (gameOverView != null)
			gameOverView.onPrepareResume();

		pauseTime = System.currentTimeMillis();
		super.onPause();
		// Runs after super.onPause: when the first running task's top activity belongs to another
		// package, the side pet is marked as shown; onResume clears the mark again.
		GameHelper.setSidePetShown(!isTopActivity());
	}

	@Override
	protected void onDestroy() {
		// Teardown order: release the renderer, restore the scene flag, stop the receiver and
		// views, record destroyTime, free the screenshot, and call handleGotcha last.
		renderer.release();
		// Restore the saved scene flag
		SceneUtils.isSceneReady = savedGotchaFlag;

		unregisterReceiver(adInfoReceiver);
		if (playView != null)
			playView.onPause();

		if (gameOverView != null)
			gameOverView.onPause();

		destroyTime = System.currentTimeMillis();
		uploadDestroyStats();
		if (null != screenshot && !screenshot.isRecycled()) {
			screenshot.recycle();
			screenshot = null;
		}
		if (gameDialog != null) {
			gameDialog = null;
		}
		// handleGotcha runs after the flag is restored, so it sees the value from creation rather
		// than the false written in onStop.
		handleGotcha();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The screen closes on back only when there is no play view or its canExit returns true.
		if (playView == null || playView.canExit()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Builds a yes/no dialog from string resources; yes dismisses it and finishes the activity, no
	 * only dismisses it.
	 */
	protected AlertDialog createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.game_exit_message));
		builder.setTitle(getResources().getString(R.string.game_exit_title));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}

	/**
	 * The game-over view is built first and wrapped in a GameDialog, which PlayMainView then
	 * receives.
	 */
	private void initGameOver() {
		gameOverView = new GameOverView(this);
		gameOverView.setDialogClickHander(gameOverListener);
		gameDialog = new GameDialog(this, R.style.MyDialog, gameOverView);
	}

	/**
	 * Handles game-over buttons by type: 0 restarts, 1 closes and spends one bonus, 2 shares the
	 * best score and leaves the dialog open, 3 only closes.
	 */
	private GameOverView.DialogClickHandler gameOverListener = new GameOverView.DialogClickHandler() {

		@Override
		public void onDialogAction(int type) {
			// isTutorialShown ends up true only after a type 0 press and false after any other;
			// handleGotcha reads it in onDestroy.
			if (type == 0) {
				if (!GameInfo.isTutorialShown) {
					GameInfo.isTutorialShown = true;
				}
			} else {
				GameInfo.isTutorialShown = false;
			}

			if (type == 0) {
				showAdBanner();
				d.a((Object) "退出");
				d.a((Object) ("AdModuleInfoBean:"+AdManager.getInstance().getInterstitialBean()));
				// When the loaded interstitial module reports online type 2, AdsShowActivity opens
				// as well.
				if(AdManager.getInstance().getInterstitialBean()!=null){
					int onlineAdvType = AdManager.getInstance().getInterstitialBean().getModuleDataItemBean().getOnlineAdvType();
					d.a((Object) ("类型:"+onlineAdvType));
					if (onlineAdvType == 2) {
						AdsShowActivity.start(PlayMainActivity.this);
					}
				}
				
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded())
						interstitialAd.show();
				}
				// The dialog is dismissed before the play view is reset, so the new round starts
				// with no dialog showing.
				gameDialog.dismiss();
				if (playView != null)
					playView.reset();
				SoundPlayer.getInstance(getApplicationContext()).playTick();
			} else if (type == 2) {
				GameHelper.shareTapTapGame(GameState.bestScore);
				// Marks that a share is in progress; the next onResume clears it.
				pendingGameOver = true;
				SoundPlayer.getInstance(getApplicationContext()).playCamera();
			} else if (type == 3) {
				gameDialog.dismiss();
				SoundPlayer.getInstance(getApplicationContext()).playTick();
			} else if (type == 1) {
				gameDialog.dismiss();
				// A bonus is spent only when one is left, so the count stays at zero or above; for
				// example 3 becomes 2, and "2" is written through ProviderStatusAccess with key
				// 33.
				if (GameInfo.bonusCount > 0) {
					GameInfo.bonusCount--;
					ProviderStatusAccess.writeStatus(getApplicationContext(), 33,
							"" + GameInfo.bonusCount);
				}
				SoundPlayer.getInstance(getApplicationContext()).playTick();
			}
		}
	};

	private void showAdBanner() {
		bannerLayout.setVisibility(View.VISIBLE);
		adCancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes admobAvailable from AdmobSwitchState whenever the ad-info update broadcast
	 * arrives.
	 */
	private class AdInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB")) {
				admobAvailable = AdmobSwitchState.getInstance(GameHelper.getContext()).isSwitchStart();
				if (GameStatus.isWaiting() && admobAvailable && adsReady) {
				}
			}
		}
	}

	/**
	 * Takes the first entry of the ad view list. A Facebook or AdMob AdView replaces the banner
	 * contents, shows the banner and its close button, and reports a show statistic with "1"; any
	 * other object type leaves the banner unchanged.
	 */
	@Override
	public void onAdLoaded(AdModuleInfoBean adBean) {
		com.facebook.ads.AdView facebookAdView = null;
		com.google.android.gms.ads.AdView admobAdView = null;
		SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adBean.getSdkAdSourceAdInfoBean();
		d.a((Object) String.valueOf(sdkAdSourceAdInfoBean));
		SdkAdSourceAdWrapper sdkAdSourceAdWrapper = (SdkAdSourceAdWrapper) sdkAdSourceAdInfoBean.getAdViewList().get(0);
		Object object = sdkAdSourceAdWrapper.getAdObject();
		d.a((Object) ("广告类型:"+object));
		if (object instanceof com.facebook.ads.AdView) {
			facebookAdView = (com.facebook.ads.AdView) object;
			bannerLayout.removeAllViews();
			bannerLayout.addView(facebookAdView);
			bannerLayout.setVisibility(View.VISIBLE);
			adCancelButton.setVisibility(View.VISIBLE);
			AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adBean.getModuleDataItemBean(), sdkAdSourceAdWrapper,
					"1");
		} else if (object instanceof com.google.android.gms.ads.AdView) {
			admobAdView = (com.google.android.gms.ads.AdView) object;
			bannerLayout.removeAllViews();
			bannerLayout.addView(admobAdView);
			bannerLayout.setVisibility(View.VISIBLE);
			adCancelButton.setVisibility(View.VISIBLE);
			AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adBean.getModuleDataItemBean(), sdkAdSourceAdWrapper,
					"1");
		}
	}

	/**
	 * Draws the game-over image into a screen-sized bitmap, has ShareHelper save it with the
	 * score, and opens the fallback share intent with request code 1001. At ARGB_8888 a 1080x1920
	 * bitmap takes about 8.3 MB, so it is recycled as soon as the intent is started.
	 */
	public void share(View view) {
		// Get the screen shot
		if (null != screenshot) {
			if (!screenshot.isRecycled())
				BitmapManager.recycleBitmap(screenshot);
			screenshot = null;
		}
		screenshot = Bitmap.createBitmap(DisplayConfig.screenWidth, DisplayConfig.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(screenshot);
		renderer.draw(cv);
		ShareHelper helper = ShareHelper.getInstance(this);
		helper.createShareIntent(screenshot, GameInfo.score);
		Intent intent = null;
		// If building or starting the intent throws, the stack trace is printed and the bitmap
		// cleanup and stats still run.
		try {
			intent = ShareIntents.getFallbackShareIntent(getApplicationContext(), ShareHelper.shareImagePath);
			startActivityForResult(intent, 1001);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		if (null != screenshot) {
			if (!screenshot.isRecycled())
				BitmapManager.recycleBitmap(screenshot);
			screenshot = null;
		}
		uploadShareStats();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void uploadShareStats() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (freshLaunch) {
				}
			}
		}).start();
	}

	private void uploadResumeStats() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Integer division gives whole minutes: 150000 ms becomes 2, and 59999 ms becomes
				// 0.
				long stayTime = 0;
				// Minutes spent in the background
				stayTime = (resumeTime - pauseTime) / (60 * 1000);
				if (stayTime > 0) {
					if (freshLaunch) {
					}
				}
			}
		}).start();

	}

	private void uploadDestroyStats() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Whole minutes between onCreate and onDestroy, computed the same way as in
				// uploadResumeStats.
				long stayTime = 0;
				// Minutes since the activity was created
				stayTime = (destroyTime - startTime) / (60 * 1000);
				if (stayTime == 0) {
				}
				if (freshLaunch) {
				}
			}
		}).start();

	}

	/**
	 * Returns true when the top activity of the first running task belongs to this app's package;
	 * if no task is reported, it returns false.
	 */
	public boolean isTopActivity() {
		boolean isTopActivity = false;
		String topActivityClassName = null;
		String packageName = getPackageName();
		ActivityManager activityManager = (ActivityManager) (this.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if (runningTaskInfos.size() > 0) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;
			// Despite its name, this variable holds the package name, not a class name.
			topActivityClassName = topActivity.getPackageName();
		}
		if (topActivityClassName != null && topActivityClassName.equals(packageName)) {
			isTopActivity = true;
		}
		return isTopActivity;
	}

	/**
	 * Starts the game from any context; a null context is ignored and any failure to start is
	 * caught.
	 */
	public static void launch(Context context) {
		if (context != null) {
			try {
				Intent intent = new Intent();
				intent.setClass(context, PlayMainActivity.class);
				// NEW_TASK is needed when the context is not an activity, for example a service or
				// the application.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Decides what happens to the scene when the screen closes. If the last game-over action was a
	 * restart and no scene is ready, a box message may be sent. If a scene is ready, one of two
	 * end messages is sent and the flag is cleared.
	 */
	private void handleGotcha() {
		Random rand = new Random();
		if (GameInfo.isTutorialShown && !SceneUtils.isSceneReady) {
			GameInfo.isTutorialShown = false;
			// 一定概率获得宝箱
			int myWonderfulProbability = (int) (1000.0f * boxProbability);
			if (rand.nextInt(1000) < myWonderfulProbability) {
				try {
					EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40032);
					Log.i("gotcha", "taptop gotcha start");
					Log.i("gotcha", "开宝箱");
				} catch (RuntimeException e) {
					d.a(e);
				}
			}
		} else if (SceneUtils.isSceneReady) {
			// Message 40034 is sent only when all three GameInfo flags are true; otherwise 40036
			// is sent. Either way isSceneReady is cleared first.
			if (GameInfo.isTutorialShown && GameInfo.isMuted && GameInfo.isAdShown) {
				// 游戏通关
				Log.i("gotcha", "taptop gotcha end");
				SceneUtils.isSceneReady = false;
				EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
			} else {
				SceneUtils.isSceneReady = false;
				EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40036);
			}
		}

	}
}
