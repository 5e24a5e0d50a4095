/*
 * Keeps one lazily created shell image and draws it centred at a fixed fraction of the design
 * canvas. The constructor loads the bitmap from the shared raw bitmap cache and turns the
 * fractional position into design pixels once. GameHelper's context and design size must therefore
 * be ready before the first getInstance call, and draw only reuses those stored values.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class EggShell {

	private static EggShell instance;

	/**
	 * Fractions of the design width and height; both are 0.5, so on a 720x1280 design the shell
	 * centre lands at (360, 640).
	 */
	private static final float[] SHELL_POS = new float[] { 360f / 720, 640f / 1280 };

	private Bitmap shellBitmap;

	private float[] shellPos = new float[2];

	/**
	 * Synchronized so two threads calling first cannot each build an instance; later calls return
	 * the same object, whose position is never recomputed.
	 */
	public static synchronized EggShell getInstance() {
		if (instance == null) {
			instance = new EggShell();
		}
		return instance;
	}

	private void initDefaults() {
	}

	private EggShell() {
		initDefaults();
		loadBitmap();

		computePositions();
	}

	private void computePositions() {
		shellPos[0] = GameHelper.designWidth * SHELL_POS[0];
		shellPos[1] = GameHelper.designHeight * SHELL_POS[1];
	}

	private void loadBitmap() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		// With no cache the bitmap stays null and draw silently does nothing.
		if (cache != null) {
			shellBitmap = cache.getBitmap("epm_shell");
		}
	}

	public void draw(Camera camera, Matrix matrix,
			Canvas canvas, Paint paint) {
		drawBitmap(canvas, paint, shellBitmap, 1.0f, 255, shellPos[0],
				shellPos[1], 0f, 0f, false, 0);
	}

	/**
	 * Centres the bitmap on (x, y) by moving the origin to its top-left corner, e.g. a 200x100
	 * bitmap at (360, 640) is drawn from (260, 590).
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float x, float y, float pivotOffsetX,
			float pivotOffsetY, boolean enableRotation, int rotate) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		// The saved count lets restoreToCount undo translate, scale and rotate together.
		int tmpLayerCount = canvas.save();

		// move to bitmap position
		canvas.translate(x - (bitmap.getWidth() / 2) + pivotOffsetX, y
				- bitmap.getHeight() / 2 + pivotOffsetY);

		// scale
		canvas.scale(scale, scale);

		// rotate
		if (enableRotation) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f,
					bitmap.getHeight() * 0.5f);
		}

		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}

		// draw...
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// reset to default alpha
		paint.setAlpha(255);

		canvas.restoreToCount(tmpLayerCount);
	}

}
