/*
 * Shows a single leaderboard button at a fixed fraction of the design area and turns a release on
 * it into message 40027 to the handler. It loads its image from the shared bitmap cache in the
 * constructor, draws it centred on its position each frame, and tests touches by scaling that
 * position and the image size to screen pixels. A static helper stores the chosen leaderboard type
 * in private shared preferences.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

/**排行榜图标*/
public class LeaderboardButton {

	private static final float[] buttonRatio = {0.75f, 0.22f};
	
	/**
	 * Both entries name the same image, and only index 0 is used for drawing and hit testing.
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
	
	/** Drawn centred on its position, beside the setting button. */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// With no cache or a missing image nothing is drawn and no touch is claimed.
		Bitmap bitmap = buttonBitmaps != null ? buttonBitmaps[0] : null;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, buttonPosition[0] - bitmap.getWidth() / 2f, buttonPosition[1] - bitmap.getHeight() / 2f, paint);
		}
	}

	/** A touch on the button is claimed; its release opens the leaderboard dialog (message 40027). */
	public boolean onTouchEvent(MotionEvent event) {
		Bitmap bitmap = buttonBitmaps != null ? buttonBitmaps[0] : null;
		boolean hit = bitmap != null
				&& Math.abs(buttonPosition[0] * GameHelper.uniformScale - event.getX()) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(buttonPosition[1] * GameHelper.uniformScale - event.getY()) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
		// Every action inside the button, down and move included, returns true, but only ACTION_UP
		// sends the message; a release outside it is not claimed.
		if (hit && event.getAction() == MotionEvent.ACTION_UP) {
			handler.sendEmptyMessage(40027);
		}
		return hit;
	}

	public static void saveLeaderboardType(int type) {
		SharedPreferences preferences = GameHelper.getContext().getSharedPreferences("com.sytadex.go.dynamicscreen.egg_leaderboard", Context.MODE_PRIVATE);
		// commit() writes the value synchronously, before this method returns.
		preferences.edit().putInt("key_leaderboard_type", type).commit();
	}
}
