/*
 * Activity that offers two rewards: a premium one through a Unity rewarded ad, and a normal one
 * that adds DAILY_NORMAL_REWARD to the pet state at once. Taking the normal reward, or starting
 * the ad when it is ready, stores the check-in time in preferences. Every button closes the
 * dialog, and the close button does nothing else.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.UnityAdsActivity;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.unity3d.ads.UnityAds;

public class GiftDialog extends Activity implements OnClickListener {
	public final static int DAILY_NORMAL_REWARD = 200;
	
	private ImageView mCloseImageView;
	private LinearLayout mPremiumLinearLayout, mNormalLinearLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_gitfit);
		mCloseImageView = (ImageView) findViewById(R.id.closeGiftDialog);
		mCloseImageView.setOnClickListener(this);
		
		mPremiumLinearLayout = (LinearLayout) findViewById(R.id.ll_premium);
		mPremiumLinearLayout.setOnClickListener(this);
		
		mNormalLinearLayout = (LinearLayout) findViewById(R.id.ll_normal);
		mNormalLinearLayout.setOnClickListener(this);
		
	}
	
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, GiftDialog.class);
		// NEW_TASK lets the activity be started from a context that is not an Activity, which
		// Android requires for such contexts.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameHelper.getContext().startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeGiftDialog:
			finish();
			break;
		case R.id.ll_premium:
			
			if (UnityAds.isReady()) {
				// The DailyPremium flag is stored before the ad activity starts, and the check-in
				// time is written only on this branch, not when the ad is unready.
				UtilsPreferences.getInstance().setBoolean("DailyPremium", true);
				UnityAdsActivity.launch(GameHelper.getContext(), AdLoader.readyRewardZone);
				dailyCheckinRecord();
			} else {
				Toast.makeText(GameHelper.getContext(),
						GameHelper.getContext().getResources().getString(R.string.connect_netword_failed),
						Toast.LENGTH_SHORT).show();
			}
			// The dialog closes in both branches, so an unready ad shows the toast and closes
			// without recording a check-in.
			finish();
			break;
		case R.id.ll_normal:
			
			// The normal reward is granted immediately, with no network check; the sound plays
			// only when enabled, and the toast formats DAILY_NORMAL_REWARD into its message.
			PetStateStore.getInstance(GameHelper.getContext()).addInterval(
					DAILY_NORMAL_REWARD);
			if (StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
				SoundPlayer.getInstance(GameHelper.getContext()).playSound(108,
						0);
			}
			dailyCheckinRecord();
			Toast.makeText(this, String.format(getResources().getString(R.string.get_50_gold_coins), DAILY_NORMAL_REWARD), Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Records the time of today's check-in.
	 */
    private void dailyCheckinRecord() {

    	// Stored as epoch milliseconds from System.currentTimeMillis, so any comparison by day has
    	// to convert the value first.
    	UtilsPreferences.getInstance().setLong(
    			"dailyCheckinTime",
    			System.currentTimeMillis());
    }
}
