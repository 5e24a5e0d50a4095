/*
 * Builds a long-duration toast whose view is a vertical LinearLayout holding one TextView that
 * shows the gameover_props drawable as its background. Its size and upward offset are design
 * values multiplied by ScreenInfo.scaleX.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;

/**
 * 游戏提示信息
 */
public class GameOverToast extends Toast {
	private Context context;

	public GameOverToast(Context context) {
		super(context);
		this.context = context;
		buildLayout();
	}

	private void buildLayout() {
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(android.view.Gravity.CENTER);
		// Both dimensions scale by scaleX, so with scaleX 1.5 the box is 961 by 580 px.
		android.widget.FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				(int) (641 * ScreenInfo.scaleX), (int) (387 * ScreenInfo.scaleX));
		main.setLayoutParams(mainParams);

		TextView view = new TextView(context);
		view.setBackgroundResource(R.drawable.gameover_props);
		main.addView(view, mainParams);

		setView(main);
		setDuration(Toast.LENGTH_LONG);
		setGravity(Gravity.CENTER, 0, (int) (-70 * ScreenInfo.scaleX));
	}
}
