/*
 * Builds a full-screen FrameLayout as the content view and places in it the fragment that
 * subclasses supply through createFragment, then reports app activation to the Facebook SDK on
 * each resume.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.appevents.AppEventsLogger;
import com.sytadex.go.dynamicscreen.egg.R;

/**
 * FragmentActivity that hosts a single fragment in a full-screen container.
 */
public abstract class AbsSingleFragmentActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The container gets a fixed resource ID so the fragment manager can find a fragment it
		// restored into it after the activity is recreated.
		frameLayout.setId(R.id.fragmentContainer);
		setContentView(frameLayout);

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

		// A new fragment is created only when none is attached; without this check a restored
		// activity would add a second fragment over the first.
		if (fragment == null) {
			fragment = createFragment();
			fm.beginTransaction()
					.add(R.id.fragmentContainer, fragment).commit();
		}
	}

	/**
	 * @return 显示为当前Activity的下internal fiews，即显示的真正View,不是ContentView
	 */
	abstract Fragment createFragment();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as active for Facebook app events, using the app ID held by
		// FacebookContext.
		AppEventsLogger.activateApp(AbsSingleFragmentActivity.this, FacebookContext.getInstance().getFBAppID());
	}
}
