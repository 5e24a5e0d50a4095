package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

/**排行榜图标*/
public class LeaderboardButton {

	private static final float[] buttonRatio = {0.75f, 0.22f};
	
	/**
	 * Both entries name the same image, so the pressed and normal looks are identical.
	 */
	private static final String[] buttonImageNames = {"button_googleplay", "button_googleplay"};
	
	private Handler handler;
	
	private Bitmap[] buttonBitmaps;
	
	private float[] buttonPosition = new float[2];
	
	
	public LeaderboardButton(Handler handler) {
		this.handler = handler;
		
		reset();
		loadBitmaps();
		computePosition();
	}
	
	private void reset() {
		
	}
	
	/**
	 * The position is the button centre in design coordinates.
	 */
	private void computePosition() {
		buttonPosition[0] = GameHelper.designWidth * buttonRatio[0];
		buttonPosition[1] = GameHelper.designHeight * buttonRatio[1];
	}
	
	private void loadBitmaps() {
		RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {
			
			buttonBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				buttonBitmaps[i] = bitmapCache.getBitmap(buttonImageNames[i]);
			}
			
		}	
	}
	
	/**
	 * commit() writes synchronously, so the type is on disk when this returns, at the cost of
	 * blocking the caller.
	 */
	public static void saveLeaderboardType(int type) {
		SharedPreferences preferences = GameHelper.getContext().getSharedPreferences("com.sytadex.go.dynamicscreen.egg_leaderboard", Context.MODE_PRIVATE);
		preferences.edit().putInt("key_leaderboard_type", type).commit();
	}
}
