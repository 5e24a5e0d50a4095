package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;

/**
 * 激励页的宿主 Activity（AwardManager.openAwardPage 启动，extras：view_type、AUTO_SIGN、SHOW_INSUFFICIENT）。
 * It shows the award page view, hands it the activity's lifecycle and keys, and opens the tab asked for.
 */
public class IntegralwallAwardActivity extends FragmentActivity {
	private IntegralwallAwardView awardView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		awardView = new IntegralwallAwardView(this, getSupportFragmentManager());
		awardView.initialize(savedInstanceState);
		setContentView(awardView);

		// view_type is the ordinal of the tab; without it no tab is asked for.
		Intent intent = getIntent();
		AwardViewType viewType = null;
		if (intent.hasExtra("view_type")) {
			viewType = AwardViewType.values()[intent.getIntExtra("view_type", 0)];
		}
		awardView.showAwardView(viewType, intent.getBooleanExtra("AUTO_SIGN", false),
				intent.getBooleanExtra("SHOW_INSUFFICIENT", false));
	}

	@Override
	protected void onStart() {
		super.onStart();
		awardView.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		awardView.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		awardView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		awardView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		awardView.onStop();
	}

	@Override
	protected void onDestroy() {
		awardView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		awardView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The page keeps back while a slot spins, to close its menu, or to show the shop guide once.
		if (awardView.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
