package com.sytadex.go.dynamicscreen.egg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

/**
 * <br>类描述:负责引导布局与其他快捷方式的展现
 */
public class ShortcutActivity extends Activity {

	private ImageView guideImage;
	private TextView guideText;
	/**
	 * These static fields hold the views of the most recently created instance. Each getter
	 * returns null until the first onCreate.
	 */
	private static TextView exitView;
	private static TextView homeView;
	private static TextView hideView;

	public static TextView getExitView() {
		return exitView;
	}

	public static TextView getHideView() {
		return hideView;
	}

	public static TextView getHomeView() {
		return homeView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut);
		// Registered so that DynamicScreenApplication.finishActivities can close this activity
		// when the side pet is released.
		DynamicScreenApplication.getInstance().addActivity(this);
		guideImage = (ImageView) findViewById(R.id.guide_IV);
		guideText = (TextView) findViewById(R.id.guide_TV);
		exitView = (TextView) findViewById(R.id.iv_exit);
		homeView = (TextView) findViewById(R.id.iv_home);
		hideView = (TextView) findViewById(R.id.iv_hide);
		// The guide is shown until "shortcut_guide" becomes true. The side pet handler sets it on
		// messages 7, 8 and 9.
		if(!UtilsPreferences.getInstance().getBoolean("shortcut_guide", false)){
			guideText.setVisibility(View.VISIBLE);
			guideImage.setVisibility(View.VISIBLE);
		}
		
	}
}
