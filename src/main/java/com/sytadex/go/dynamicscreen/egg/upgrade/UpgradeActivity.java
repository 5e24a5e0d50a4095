package com.sytadex.go.dynamicscreen.egg.upgrade;

import android.app.Activity;
import android.os.Bundle;

/**
 * 升级（购买）页面
 * <br>instance is the page while it is open, so the purchase broadcast can close it once the
 * purchase is recorded.
 */
public class UpgradeActivity extends Activity {
	public static UpgradeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
