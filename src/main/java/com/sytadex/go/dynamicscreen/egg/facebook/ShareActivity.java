package com.sytadex.go.dynamicscreen.egg.facebook;

import android.support.v4.app.Fragment;

/**
 * Single-fragment host that shares on Facebook in a ShareFragment.
 */
public class ShareActivity extends AbsSingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ShareFragment();
	}

}
