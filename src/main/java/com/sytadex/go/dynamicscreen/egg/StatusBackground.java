/*
 * Draws the status screen's background bitmap centred at a fixed fraction of the design size,
 * through one lazily created shared instance.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StatusBackground {
	
	/**
	 * {x, y} as fractions of the design width and height.
	 */
	private static final float[] bgPos = { 0.500F, 0.480F };
	
	private static StatusBackground instance;

	private float[] position;

	private Bitmap background;

	/**
	 * initConstants must allocate position before initPosition writes into it.
	 */
	private StatusBackground() {
		initConstants();
		loadBitmap();
		initPosition();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the position is fixed then
	 * from GameHelper's design size.
	 */
	public synchronized static StatusBackground getInstance() {
		if (instance == null) {
			instance = new StatusBackground();
		}
		return instance;
	}

	private void initConstants() {
		position = new float[2];
	}

	private void initPosition() {
		position[0] = GameHelper.designWidth * bgPos[0];
		position[1] = GameHelper.designHeight * bgPos[1];
	}
	
	private void loadBitmap() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			background = cache.getBitmap("epm_status_bg");
		}
	}
	
	/**
	 * Draws nothing while the bitmap is null or recycled.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		drawImage(canvas, paint, background, 1.0f, 255, position[0], position[1], 0.0f, 0.0f, false, 0);
		
	}
	
	/**
	 * Centres src on (x, y) and clamps alpha to 0..255, resetting it to 255 afterwards.
	 */
	private void drawImage(Canvas canvas, Paint paint, Bitmap src, float scale, int alpha, 
			float x, float y, 
			float offsetX, float offsetY, 
			boolean rotate, int rotation) {
		if (src == null || src.isRecycled()) {
			return;
		}
		
		int count = canvas.save();
		canvas.translate(x - src.getWidth() / 2 + offsetX, y - src.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (rotate) {
			canvas.rotate(rotation, src.getWidth() * 0.5f, src.getHeight() * 0.5f);
		}
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawBitmap(src, 0.0f, 0.0f, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	}
	
}
