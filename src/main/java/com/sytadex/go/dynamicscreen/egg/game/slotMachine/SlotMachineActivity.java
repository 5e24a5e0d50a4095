/*
 * Full-screen slot machine game that spends or awards coins held in the shared pet state store and
 * shows a banner ad. onCreate loads the payout rates from preferences, fills the reels with eight
 * symbol bitmaps and wires the paid and free spin buttons. spin picks a target and starts the
 * reels, and the result listener pays out when three symbols match. Every coin change updates
 * coinCount, writes it back with setInterval and posts a message so CoinHandler refreshes the
 * label from the store. A free spin granted through a video ad sets the isWatchUnityAds
 * preference; the listener reads it to tag the payout, then launches the ad and resets it.
 */
package com.sytadex.go.dynamicscreen.egg.game.slotMachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdView;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.UnityAdsActivity;
import com.sytadex.go.dynamicscreen.egg.ad.AdManager;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.DailyFreeChecker;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.sytadex.go.dynamicscreen.egg.widget.FlakeView;
import com.jb.cn.slotmachinelib.SlotMachine;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.orhanobut.logger.Logger;
import com.unity3d.ads.UnityAds;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlotMachineActivity extends Activity implements AdManager.AdLoadListener{
	private SlotMachine slotMachine;
	private CopyOnWriteArrayList<Bitmap> symbolBitmaps;
	private TextView coinText;
	private View rewardView;
	private LinearLayout rewardContainer;
	private PopupWindow rewardPopup;
	private FlakeView flakeView;
	/**
	 * Local copy of the stored coin total; it is read once in onCreate and every change is written
	 * back to the store.
	 */
	private int coinCount;
	/**
	 * Message code that CoinHandler reacts to; it is static so the static handler class can read
	 * it.
	 */
	private static int coinUpdateMessage = 1;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private CoinHandler coinHandler = new CoinHandler(this);
	private BorderLightDrawable borderDrawable;

	private boolean windowFocused = false;
	/**
	 * Stream id of the spin sound, kept so onDestroy can pause it; 0 means no sound was started.
	 */
	private int soundId = 0;

    /**
     * 概率默认值
     */
    private float pululuRate, otherRate;//普鲁百分比
    /**
     * Used in onDestroy to report how long the game stayed open.
     */
    private long startTime;

    //广告相关
    ImageView adCancelButton;
    FrameLayout bannerContainer;
    FrameLayout.LayoutParams bannerLayoutParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_slot_machine);
		rewardView = getLayoutInflater().inflate(R.layout.view_goin_reward, null);
		rewardContainer = (LinearLayout) rewardView.findViewById(R.id.container);
        // Math.abs flips a negative stored rate, and a value above 1 falls back to the default, so
        // both rates end up between 0 and 1; for example -0.5 becomes 0.5 and 1.7 becomes 0.2.
        pululuRate = Math.abs(UtilsPreferences.getInstance().getFloat("pululuRate", 0.2F));
        otherRate = Math.abs(UtilsPreferences.getInstance().getFloat("otherRate", 0.33F));

        if(pululuRate>1)
            pululuRate=0.2F;
        if(otherRate>1)
            otherRate=0.33F;
        startTime = System.currentTimeMillis();
		coinText = (TextView) findViewById(R.id.tv_slot_coin);
		coinText.setText(""+PetStateStore.getInstance(GameHelper.getContext()).getInterval());

		flakeView = new FlakeView(this);
		slotMachine = (SlotMachine) findViewById(R.id.tokencoin_slot_machine_view);
		coinCount = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
		symbolBitmaps = new CopyOnWriteArrayList<>();

		//添加图片数据
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.pet_two_lv12_1n_3));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_3));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_4));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_5));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_6));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_7));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ex_pet_normal_8));
		symbolBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.pet_one_lv12_1n_1));

		// The last list entry is the jackpot symbol: spin aims at it and onResult pays 300 for it.
		slotMachine.setData(symbolBitmaps);

		borderDrawable = new BorderLightDrawable(getApplicationContext());
		findViewById(R.id.tokencoin_award_slot_machine_border).setBackgroundDrawable(borderDrawable);

		slotMachine.setSpinRange(dpToPx(100), dpToPx(100));
		slotMachine.setSlotMachineListener(new SlotMachine.OnResultListener() {
			@Override
			public void onResult(int index1, int index2, int index3) {
				// Only three matching indices pay: the last symbol adds 300 and any other symbol
				// adds 100, so 120 coins become 420 after a jackpot.
				if (index1 == index2 && index1 == index3 && index2 == index3) {
					showRewardPopup(slotMachine, false);
					if (StatusFlags.getInstance(GameHelper.getContext()).getFlag8()) {
						SoundPlayer.getInstance(GameHelper.getContext()).playSound(108, 0);
                    }
					if (index1 == symbolBitmaps.size()-1) {
						Toast.makeText(SlotMachineActivity.this, getResources().getString(R.string.get_300_gold_coins), Toast.LENGTH_SHORT).show();
						coinCount += 300;
						PetStateStore.getInstance(GameHelper.getContext()).setInterval(coinCount);
						coinHandler.sendEmptyMessage(coinUpdateMessage);
                        // The preference tells whether this spin came from the ad-backed free
                        // button; it changes only the tracking label.
                        if(UtilsPreferences.getInstance().getBoolean("isWatchUnityAds",false)){
                            EventTracker.getInstance().trackCoinGain("play", 300, "slotMachine_unityAd");

                        }else{
                            EventTracker.getInstance().trackCoinGain("play", 300, "slotMachine");

                        }
                    } else {
						Toast.makeText(SlotMachineActivity.this, getResources().getString(R.string.get_100_gold_coins), Toast.LENGTH_SHORT).show();
						coinCount += 100;
						PetStateStore.getInstance(GameHelper.getContext()).setInterval(coinCount);
						coinHandler.sendEmptyMessage(coinUpdateMessage);
                        if(UtilsPreferences.getInstance().getBoolean("isWatchUnityAds",false)){
                            EventTracker.getInstance().trackCoinGain("play", 100, "slotMachine_unityAd");

                        }else{
                            EventTracker.getInstance().trackCoinGain("play", 100, "slotMachine");

                        }
                    }
                }

                //免费转动需看广告，播放后重置标记
                if(UtilsPreferences.getInstance().getBoolean("isWatchUnityAds",false)){
                    // This runs after every result, win or lose, so the ad plays once per
                    // ad-backed spin and the flag cannot carry over to a later spin.
                    UnityAdsActivity.launch(SlotMachineActivity.this, AdLoader.readyVideoZone);
                    UtilsPreferences.getInstance().setBoolean("isWatchUnityAds",false);
                }
            }
        });
        findViewById(R.id.tokencoin_award_slot_start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paid spin costs 50, so exactly 50 coins is enough and leaves 0.
                if (coinCount >= 50) {
                    spin(false);
                } else {
                    Toast.makeText(SlotMachineActivity.this, getResources().getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.tokencoin_award_slot_free_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The daily free spin needs no ad. Otherwise a free spin needs a ready video ad,
                // and the flag is set only if the reels could actually start.
                if (DailyFreeChecker.isFreeToday()) {
                    spin(true);
                    EventTracker.getInstance().trackTabClick("slotMachine_free");
                } else {
                    if (UnityAds.isReady()) {
                        if (slotMachine.isSpinnable()) {
                            spin(true);
                            UtilsPreferences.getInstance().setBoolean("isWatchUnityAds", true);
                        }
                        EventTracker.getInstance().trackTabClick("slotMachine_free");
                    } else {
                        Toast.makeText(SlotMachineActivity.this, GameHelper.getContext().getResources().getString(R.string.connect_netword_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //广告相关
        bannerContainer = (FrameLayout) findViewById(R.id.banner);
        adCancelButton = (ImageView) findViewById(R.id.ad_cancel);
        // Clears any old banner view, registers this activity as the ad listener and requests the
        // ad; onAdLoaded fills the container.
        bannerContainer.removeAllViews();
        bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AdManager.getInstance().setListener(this);
        AdManager.getInstance().loadAd(getApplicationContext(), AdManager.fallbackModuleId);
        // Closing hides both the banner and its close button.
        adCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCancelButton.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void spin(boolean isFreeFlag){
		// Nothing happens while the reels are still turning, so repeated taps neither charge twice
		// nor restart the spin.
		if (slotMachine.isSpinnable()) {
            if (!isFreeFlag) {
				// The cost is charged and saved before the outcome is known.
				coinCount -= 50;
				EventTracker.getInstance().trackCoinCost("play", 50, "slotMachine");
                PetStateStore.getInstance(GameHelper.getContext()).setInterval(coinCount);
                coinHandler.sendEmptyMessage(coinUpdateMessage);
				EventTracker.getInstance().trackTabClick("slotMachine_start");
            }
            if (StatusFlags.getInstance(GameHelper.getContext()).getFlag8()) {
            	soundId = SoundPlayer.getInstance(GameHelper.getContext()).playSound(112, 0);
            }

			random.setSeed(System.currentTimeMillis());
			// Example with the default rates 0.33 and 0.2: a first draw below 33 (33%) targets a
			// random non-jackpot symbol, index 0 to 6, because nextInt(size-1) excludes the last
			// index. Otherwise a second draw of 80 or more targets the jackpot, about 0.67 × 0.2 ≈
			// 13.4% overall, and the remaining case passes -1.
			if (random.nextInt(100) < otherRate * 100) {
				slotMachine.spin(random.nextInt(symbolBitmaps.size()-1));
			} else {
                if (random.nextInt(100) >= 100 - pululuRate * 100) {
                    slotMachine.spin(symbolBitmaps.size() - 1);
                } else {
                    slotMachine.spin(-1);
                }
            }
			// Closes a reward popup still showing from the previous win.
			if (rewardPopup != null) {
				rewardPopup.dismiss();
			}
		}
	}
	Random random = new Random();

	public int dpToPx(float dp){
		float scale = getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 100 dp at density 2.625 is
		// 262.5, plus 0.5 gives 263.
		return (int) (dp * scale + 0.5f);
	}

	public static void start(Context context){
		if (context != null) {
			try {
				Intent intent = new Intent(context, SlotMachineActivity.class);
				// NEW_TASK lets callers pass a non-activity context; any failure to start is
				// dropped silently.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	private PopupWindow showRewardPopup(final View view, boolean isFinalReward) {
		// The same rewardView and flakeView are reused, so the container is emptied first; adding
		// flakeView while it still has a parent would throw.
		rewardContainer.removeAllViews();
		rewardContainer.addView(flakeView);

		getWindow().setBackgroundDrawable(new ColorDrawable(0xffffffff));
		flakeView.addFlakes(10);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		rewardPopup = new PopupWindow(rewardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ColorDrawable pd = new ColorDrawable(getResources().getColor(R.color.share_activity_bg));
		rewardPopup.setBackgroundDrawable(pd);
		rewardPopup.setOutsideTouchable(false);
		rewardPopup.setFocusable(true);
		rewardPopup.showAtLocation(view, Gravity.CENTER, 0, 0);

        // 两秒后自动关闭弹窗
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);

                    // Views may only be changed on the UI thread, so the dismissal is posted back
                    // there after the two-second sleep.
                    SlotMachineActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rewardContainer.removeAllViews();
                            if (rewardPopup != null) {
                                rewardPopup.dismiss();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

		// The closing thread starts only when isFinalReward is false; with true the popup stays
		// until spin or onDestroy dismisses it.
		if (!isFinalReward) {
			thread.start();
		}

		return rewardPopup;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			windowFocused = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the flakes, closes the popup, halts the reels and pauses any spin sound, then
		// reports the play time and the final coin count.
		flakeView.stopAnimation();
		if (rewardContainer != null) {
			rewardContainer.removeAllViews();
		}
		if (rewardPopup != null) {
			rewardPopup.dismiss();
		}
		if (slotMachine != null) {
			slotMachine.stop();
		}
		if (soundId != 0) {
			SoundPlayer.getInstance(GameHelper.getContext()).pause(soundId);
		}
		EventTracker.getInstance().trackPlayGame("slotMachine",System.currentTimeMillis()-startTime,coinCount);
	}

    @Override
    public void onAdLoaded(AdModuleInfoBean adModuleInfoBean) {
        // Only the first ad in the list is used, and only Facebook and Google banner views are
        // shown; any other ad object is ignored and gets no show statistic.
        SdkAdSourceAdInfoBean bean = adModuleInfoBean.getSdkAdSourceAdInfoBean();
        Logger.d(bean + "");
        SdkAdSourceAdWrapper sdkAdSourceAdWrapper = bean.getAdViewList().get(0);
        Object ad = sdkAdSourceAdWrapper.getAdObject();
        Logger.d("广告类型:" + ad);
        if (ad instanceof com.facebook.ads.AdView) {
            AdView adView = (AdView) ad;
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
            bannerContainer.setVisibility(View.VISIBLE);

            adCancelButton.setVisibility(View.VISIBLE);
            AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adModuleInfoBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, "1");
        } else if (ad instanceof com.google.android.gms.ads.AdView) {
            com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) ad;
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
            bannerContainer.setVisibility(View.VISIBLE);

            adCancelButton.setVisibility(View.VISIBLE);
            AdSdkApi.sdkAdShowStatistic(getApplicationContext(), adModuleInfoBean.getModuleDataItemBean(), sdkAdSourceAdWrapper, "1");
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed activity alive;
     * once the activity is collected, messages are ignored.
     */
    private static class CoinHandler extends Handler {
		private WeakReference<SlotMachineActivity> activityRef;

		public CoinHandler(SlotMachineActivity slotMachineActivity) {
			activityRef = new WeakReference<>(slotMachineActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SlotMachineActivity activity = activityRef.get();
			if (activity != null) {
				if (msg.what == coinUpdateMessage) {
					// Reads the stored value rather than coinCount, so the label shows whatever
					// was last saved.
					activity.coinText.setText(""+PetStateStore.getInstance(GameHelper.getContext()).getInterval());
				}
			}
			super.handleMessage(msg);
		}
	}
}
