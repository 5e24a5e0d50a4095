/*
 * Hosts one ScoreboardFragment, supplied to its single-fragment base activity through
 * createFragment.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.support.v4.app.Fragment;

public class ScoreboardActivity extends AbsSingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ScoreboardFragment();
	}

}
