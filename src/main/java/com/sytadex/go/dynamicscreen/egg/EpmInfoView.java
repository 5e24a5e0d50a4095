/*
 * Draws one background image from the raw bitmap cache, centred at a fixed fraction of the design
 * size. One lazily created instance holds the bitmap and its pixel position, and both are fixed
 * when that instance is built.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Epm information view
 * 
 */
public class EpmInfoView {
	
	private static EpmInfoView instance;
	
	/**
	 * Synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized EpmInfoView getInstance() {
		if (instance == null) {
			instance = new EpmInfoView();
		}
		
		return instance;
	}
	
	private EpmInfoView() {
		init();
		
		loadBitmap();
		updatePosition();
	}
	
	/**
	 * Fractions of the design width and height; on a 720x1280 design this gives (360, 614.4) px.
	 */
	private static final float[] positionRatio = new float[] {0.5f, 0.48f};//epm info显示位置
	private float[] position = new float[2];//epm info显示实际位置(px)
	
	private Bitmap infoBg;

	private void init() {
		
	}
	
	/**
	 * 更新位置
	 */
	private void updatePosition() {
		position[0] = GameHelper.designWidth * positionRatio[0];
		position[1] = GameHelper.designHeight * positionRatio[1];
	}
	
	/**
	 * If the cache is unavailable, infoBg stays null and draw then paints nothing.
	 */
	private void loadBitmap() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache == null)
			return ;
		
		infoBg = cache.getBitmap("epm_info_bg");//背景图
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		drawScaledBitmap(canvas, paint, infoBg, 1.0f, 255, position[0], position[1], 0.0f, 0.0f, false, 0);
	}
	
	/**
	 * Draw scaled and alphified bitmap
	 */
	private void drawScaledBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha,
			float x, float y, float pivotX, float pivotY, boolean needRotate,
			int rotateInDegrees) {
		if (bitmap == null || bitmap.isRecycled()) {
			return ;
		}
		
		int status = canvas.save();
		
		// Shifts left and up by half the bitmap size so (x, y) becomes its centre; a 200x100
		// bitmap at (360, 614.4) gets its top-left at (260, 564.4).
		canvas.translate(x - (bitmap.getWidth() / 2) + pivotX, y - (bitmap.getHeight() / 2) + pivotY);
		canvas.scale(scale, scale);
		if (needRotate)
			canvas.rotate(rotateInDegrees, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		// Resets the shared paint so later draws with it are not faded.
		paint.setAlpha(255);
		
		canvas.restoreToCount(status);
	}

}
