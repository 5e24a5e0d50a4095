/*
 * Hosts the pet screen. onCreate stores the layout's EPMSurfaceView in a static field, may start
 * the floating service and the notification, and registers a receiver that pauses and resumes that
 * view as the screen turns off and on. The static instance and petView fields let other code reach
 * the live activity through openOfferWall and release. release finishes the activity and clears
 * both fields. On each onResume, AdLoader is asked to load, and when it reports finished,
 * whichever reward flag is set in UtilsPreferences is paid out. Back only moves the task to the
 * background, so the activity stays alive until release runs or the system destroys it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.firebasesdk.CrashReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ElectronicPetMachineActivity extends Activity {
	/**
	 * Set in onCreate and cleared only in release. openOfferWall does nothing while this is null.
	 */
	private static ElectronicPetMachineActivity instance;
	/**
	 * Static so that release can free the view without an instance. Every use checks for null,
	 * because release sets this to null.
	 */
	private static EPMSurfaceView petView;
	private BroadcastReceiver screenReceiver;
	/**
	 * Coins given for a tabAds reward. It is read once in onCreate from "unityAdCoin" and defaults
	 * to 50.
	 */
	int adCoin;

	public interface ShareCallback {
		void onShareSuccess();
	}

	/**
	 * Static, so the most recently set callback stays in place across activity instances. It fires
	 * only for the watchVideo reward.
	 */
	private static ShareCallback shareCallback;

	public static void setShareCallback(ShareCallback callback) {
		shareCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 设置声音大小
		this.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		setContentView(R.layout.epm_activity_layout);
		setupNotification();
		startPetService();
		registerScreenReceiver();

		// 单例对象
		instance = this;
		petView = (EPMSurfaceView) findViewById(R.id.epm_surfaceview);
		petView.setFocusable(true);
		// Math.abs turns a stored negative value into a positive reward, so -30 becomes 30.
		adCoin = Math
				.abs(UtilsPreferences.getInstance().getInt("unityAdCoin", 50));

		Logger.d("广告奖励：" + adCoin);
		// If reading the locale fails, lastSentAction keeps its old value. A locale whose country
		// is "US" stores "us".
		try {
			GameHelper.lastSentAction = getResources().getConfiguration().locale
					.getCountry().toLowerCase();
		} catch (Exception e) {
		}
		;
	}

	private void setupNotification() {
		// Runs only when flag 3 is set. It broadcasts the notification action with type 0 and
		// reports state 0 to GameHelper.
		if (StatusFlags.getInstance(getApplicationContext()).getFlag3()) {
			GameHelper.sendBroadcastWithExtra(
					"com.sytadex.go.dynamicscreen.eggsetNotification",
					"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName", 0);
			GameHelper.onStateChanged(0);
		}
	}

	private void registerScreenReceiver() {
		// The null check means a second call cannot register a second receiver.
		if (screenReceiver == null) {
			screenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context paramContext, Intent paramIntent) {
					String screenAction = paramIntent.getAction();
					// Screen off pauses the surface view and screen on resumes it, the same calls
					// that onPause and onResume make. petView can be null after release.
					if (screenAction != null
							&& screenAction
									.equals(Intent.ACTION_SCREEN_OFF)) {
						if (petView != null) {
							petView.pause();
						}
					}
					if (screenAction != null
							&& screenAction.equals(Intent.ACTION_SCREEN_ON)) {
						if (petView != null) {
							petView.resume();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// Registered in code because the screen on and off broadcasts are only delivered to
			// receivers registered at runtime.
			registerReceiver(screenReceiver, filter);
		}
	}

	private void startPetService() {
		// Flag 2 gates the floating service. Starting the service also sets SceneUtils.isAdShowing
		// to true.
		if (StatusFlags.getInstance(getBaseContext()).getFlag2()) {
			startService(new Intent(this, TopViewSuspendedService.class));
			SceneUtils.isAdShowing = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The side pet is shown only when isTaskOnTop finds another package's activity at the top
		// of the running tasks.
		GameHelper.setSidePetShown(!isTaskOnTop());
		if (petView != null) {
			petView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a reward flag set elsewhere is paid out the next time this
		// screen comes back.
		handleRewards();
		GameHelper.setSidePetShown(false);
		if (petView != null) {
			petView.resume();
		}
	}

	/**
	 * When AdLoader reports it is finished, only one reward runs: the first flag that is set,
	 * checked in the order resurrection, tabAds, DailyPremium, watchVideo. Each flag is cleared
	 * before its reward is given, so a repeated callback cannot pay it twice. Any later flags stay
	 * set until a following resume.
	 */
	private void handleRewards() {
		AdLoader.loadAds(ElectronicPetMachineActivity.this, new AdLoader.AdCallback() {

            @Override
            public void onFinished() {
                // 处理广告的多种奖励，包括复活和金币
                Logger.d("回调成功");
                if (UtilsPreferences.getInstance().getBoolean("resurrection",
                        false)) {
                    UtilsPreferences.getInstance().setBoolean("resurrection",
                            false);
                    PetStateStore store = PetStateStore
                            .getInstance(DynamicScreenApplication.getAppContext());
                    // Revives the pet with fixed values after sendRefresh: satiety 12, energy 24,
                    // health 6.
                    store.sendRefresh();
                    store.setSatiety(12);
                    store.setEnergy(24);
                    store.setHealth(6);
                    EventTracker.getInstance().trackResurrection();
                } else if (UtilsPreferences.getInstance().getBoolean(
                        "tabAds", false)) {
                    UtilsPreferences.getInstance().setBoolean("tabAds",
                            false);
                    PetStateStore store = PetStateStore.getInstance(GameHelper
                            .getContext());
                    // The toast formats adCoin into the get_50_gold_coins string. With adCoin at
                    // 80 it shows 80, not 50.
                    store.addInterval(adCoin);
                    SoundPlayer.getInstance(GameHelper.getContext())
                            .playSound(108, 0);
                    String s = String.format(
                            getResources().getString(
                                    R.string.get_50_gold_coins), adCoin);
                    Toast.makeText(ElectronicPetMachineActivity.this, s,
                            Toast.LENGTH_SHORT).show();
                    EventTracker.getInstance().trackCoinGain("watch", adCoin, "UnityAds");
                } else if (UtilsPreferences.getInstance().getBoolean(
                        "DailyPremium", false)) {
                    UtilsPreferences.getInstance().setBoolean("DailyPremium",
                            false);
                    PetStateStore store = PetStateStore.getInstance(GameHelper
                            .getContext());
                    // DailyPremium pays a fixed 1000 through the same path as tabAds, but nothing
                    // is sent to EventTracker.
                    store.addInterval(1000);
                    SoundPlayer.getInstance(GameHelper.getContext())
                            .playSound(108, 0);
                    String s = String.format(
                            getResources().getString(
                                    R.string.get_50_gold_coins), 1000);
                    Toast.makeText(ElectronicPetMachineActivity.this, s,
                            Toast.LENGTH_SHORT).show();
                } else if (UtilsPreferences.getInstance().getBoolean(
                        "watchVideo", false)) {
                    UtilsPreferences.getInstance().setBoolean("watchVideo",
                            false);
                    // watchVideo only notifies the registered ShareCallback. No coins are added on
                    // this path.
                    if (shareCallback != null) {
                        shareCallback.onShareSuccess();
                    }
                    Log.d("Pululu", "道具分享成功");
                }
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// EggScreenController sees every key first. The default handling runs only if it returns
		// false.
		return EggScreenController.getInstance().onBackKey(keyCode)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so the screen and its
		// static fields survive.
		moveTaskToBack(true);
	}

	/**
	 * Asks ActivityManager for the single most recent running task. Returns true only when that
	 * task's top activity belongs to this app's package; an empty list gives false.
	 */
	public boolean isTaskOnTop() {
		boolean isOnTop = false;
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		if (runningTasks.size() > 0) {
			ComponentName componentName = runningTasks.get(0).topActivity;

			String taskName = componentName.getPackageName();
			if (this.getPackageName().equals(taskName)) {
				isOnTop = true;
			}
		}
		return isOnTop;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * 启动
	 */
	public static void launch(Context context) {
		// A null context does nothing. NEW_TASK lets a non-activity context start this screen, and
		// any exception from the launch is swallowed.
		if (context != null) {
			try {
				Intent intent = new Intent(context,
						ElectronicPetMachineActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * 释放单例对象
	 */
	public static void release() {
		// The view is released before the activity finishes. Both statics are nulled, so later
		// receiver callbacks and a repeated release skip them.
		if (petView != null) {
			petView.release();
			petView = null;
		}
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without an action, such as the one launch builds, replaces this instance: it
		// finishes, then starts a fresh copy that runs onCreate again.
		if (intent.getAction() == null) {
			finish();
			startActivity(new Intent(this, ElectronicPetMachineActivity.class));
		}
	}

	public static void openOfferWall() {
		try {
			if (instance != null) {
				TokenCoinApi tokenCoinApi = TokenCoinApi
						.getInstance(instance.getApplicationContext());
				// If the API is not yet initialized, this call only starts init with the stored
				// openid and the cached ad id, then shows "loading...". The wall opens on a later
				// call, once isInitialized returns true.
				if (tokenCoinApi.isInitialized()) {
					tokenCoinApi.openIntegralWall(instance,
							868, null, null);
				} else {
					String accountId = UtilsPreferences.getInstance().getString("openid","");
					tokenCoinApi.init(new TokenCoinInitParams.Builder()
							.setAccountId(accountId)
							.setGoogleAdId(com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName)
							.build());
					Toast.makeText(instance, "loading...", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			// Any exception, from init or from opening the wall, is reported to CrashReporter and
			// logged rather than passed to the caller.
			CrashReporter.reportException(e);
			Logger.d(e.getMessage(), new Object[0]);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering means no second unregister is attempted, and
		// registerScreenReceiver could build a new receiver.
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}
}
