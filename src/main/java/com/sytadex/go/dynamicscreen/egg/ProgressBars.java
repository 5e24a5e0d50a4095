/*
 * Draws a background strip and three horizontal bars whose widths follow the pet state's energy,
 * satiety and health values. Bar positions are fractions of the design size, turned into pixels
 * once at construction, and the bitmaps come from the raw bitmap cache. Each draw call rereads the
 * three values from the state store and stretches each bar horizontally by its value over a fixed
 * maximum.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

/**
 * Food, clean and health progress bars
 * 
 */
public class ProgressBars {
	
	/**
	 * The three bar positions are offsets from this base point, and all share one x so the bars
	 * line up in a column.
	 */
	private static final float[] basePos = new float[] {0.25f, 0.38f};//基准点
	/**
	 * Works out to (0.264, 0.356), which is (190.08, 455.68) px on a 720x1280 design.
	 */
	private static final float[] foodPos = new float[] {basePos[0] + 0.014f, basePos[1] - 0.024f};//饥饿进度条
	private static final float[] cleanPos = new float[] {basePos[0] + 0.014f, basePos[1] + 0.0023f};//清洁进度条
	private static final float[] healthPos = new float[] {basePos[0] + 0.014f, basePos[1] + 0.02725f};//健康进度条

	private float[] basePx = new float[2];//像素点(px)
	private float[] foodPx = new float[2];//饥饿progress
	private float[] cleanPx = new float[2];//清洁progress
	private float[] healthPx = new float[2];//健康progress
	
	private Handler handler;
	private PetStateStore status;
	private int foodValue;
	private int cleanValue;
	private int healthValue;
	
	private Bitmap homeBarBg;
	private Bitmap foodBar;
	private Bitmap cleanBar;
	private Bitmap healthBar;
	
	public ProgressBars(Handler handler) {
		this.handler = handler;
		
		initialize();
	}
	
	private void updatePositions() {
		basePx[0] = GameHelper.designWidth * basePos[0];
		basePx[1] = GameHelper.designHeight * basePos[1];
		
		foodPx[0] = GameHelper.designWidth * foodPos[0];
		foodPx[1] = GameHelper.designHeight * foodPos[1];
		
		cleanPx[0] = GameHelper.designWidth * cleanPos[0];
		cleanPx[1] = GameHelper.designHeight * cleanPos[1];
		
		healthPx[0] = GameHelper.designWidth * healthPos[0];
		healthPx[1] = GameHelper.designHeight * healthPos[1];
	}
	
	private void initialize() {
		updatePositions();
		
		loadBitmaps();
		
		// The store is kept so that draw can reread the current values on every call.
		status = PetStateStore.getInstance(GameHelper.getContext());
		foodValue = status.getEnergy();
		cleanValue = status.getSatiety();
		healthValue = status.getHealth();
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// Rereading on each call keeps the bars in step with the latest stored state.
		foodValue = status.getEnergy();
		cleanValue = status.getSatiety();
		healthValue = status.getHealth();
		
		drawScaledBitmap(canvas, paint, homeBarBg, 1.0f, 1.0f, 255, basePx[0], basePx[1], 0.0f, 0.0f, false, 0);
		// The horizontal scale is the value over 24, so an energy of 12 draws the bar at half
		// width; the other bars divide by 12 and 6.
		drawScaledBitmap(canvas, paint, foodBar, foodValue / 24.0f, 1.0f, 255, foodPx[0], foodPx[1], 0.0f, 0.0f, false, 0);
		drawScaledBitmap(canvas, paint, cleanBar, cleanValue / 12.0f, 1.0f, 255, cleanPx[0], cleanPx[1], 0.0f, 0.0f, false, 0);
		drawScaledBitmap(canvas, paint, healthBar, healthValue / 6.0f, 1.0f, 255, healthPx[0], healthPx[1], 0.0f, 0.0f, false, 0);
	}
	
	/**
	 * Load bitmaps for this progress bars view
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache == null)
			return ;
		
		homeBarBg = cache.getBitmap("home_progress_bar_bg");
		foodBar = cache.getBitmap("progress_bar_food_current");
		cleanBar = cache.getBitmap("progress_bar_clean_current");
		healthBar = cache.getBitmap("progress_bar_health_current");
	}
	
	/**
	 * Draw scaled and alphified bitmap
	 */
	private void drawScaledBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, float yScale, int alpha,
			float x, float y, float pivotX, float pivotY, boolean needRotate,
			int rotateInDegrees) {
		if (bitmap == null || bitmap.isRecycled()) {
			return ;
		}
		
		int status = canvas.save();
		
		// Centring uses the unscaled size, and the scale is applied after the translate about the
		// bitmap's top-left. A smaller value therefore shrinks the bar toward a fixed left edge.
		canvas.translate(x - (bitmap.getWidth() / 2) + pivotX, y - (bitmap.getHeight() / 2) + pivotY);
		canvas.scale(scale, yScale);
		if (needRotate)
			canvas.rotate(rotateInDegrees, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		
		// Alpha is clamped to 0..255 before drawing, and the shared paint is reset to opaque
		// afterward.
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		paint.setAlpha(255);
		
		canvas.restoreToCount(status);
	}

}
