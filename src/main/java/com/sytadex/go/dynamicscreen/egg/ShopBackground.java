/*
 * Draws one background bitmap centred at a fixed fraction of the design size. A lazily created,
 * synchronized singleton loads the bitmap from RawBitmapCache and computes the centre once, in its
 * constructor. Later changes to GameHelper's design size are therefore not picked up. draw ignores
 * its Camera and Matrix arguments and paints the bitmap unscaled and fully opaque.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ShopBackground {
	private static ShopBackground instance = null;

	// 中心位置占屏幕宽高的比例
	private final static float[] POSITION_RATIO = { 0.5f, 0.48f };

	// Bitmaps
	private Bitmap background;

	// 实际位置
	private float[] position = new float[2];

	private ShopBackground() {
		// 初始化
		initDefaults();

		// 加载图片
		loadBitmap();

		// 计算真实位置
		computePosition();
	}

	public static synchronized ShopBackground getInstance() {
		if (instance == null) {
			instance = new ShopBackground();
		}
		return instance;
	}

	private void initDefaults() {
	}

	// 计算真实位置
	private void computePosition() {
		// Example: a design size of 720 x 1280 puts the centre at (360, 614.4).
		position[0] = GameHelper.designWidth * POSITION_RATIO[0];
		position[1] = GameHelper.designHeight * POSITION_RATIO[1];
	}

	// 加载图片
	private void loadBitmap() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		// If the cache is unavailable, background stays null and draw paints nothing.
		if (null != cache) {
			background = cache.getBitmap("epm_shop_bg");
		}
	}

	public void draw(Camera c, Matrix m, Canvas canvas, Paint p) {
		drawBitmapScaled(canvas, p, background, 1.0f, 255, position[0], position[1], 0f, 0f, false, 0);
	}

	private void drawBitmapScaled(Canvas canvas, Paint p, Bitmap bitmap, float percent, int alpha, float x, float y,
			float shiftx, float shifty, boolean needRotate, int angle) {

		// A null or recycled bitmap is skipped without error. The save/restoreToCount pair undoes
		// the translate, scale and rotate, so the caller's canvas matrix is left as it was.
		if (null != bitmap && !bitmap.isRecycled()) {

			// save canvas
			int saveCount = canvas.save();
			// getWidth() / 2 is integer division, so a 101-pixel-wide bitmap is shifted left by
			// 50, not 50.5.
			canvas.translate(x - bitmap.getWidth() / 2 + shiftx, y - bitmap.getHeight() / 2 + shifty);
			canvas.scale(percent, percent);

			if (needRotate) {
				canvas.rotate(angle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}

			if (alpha < 0) {
				p.setAlpha(0);
			} else if (alpha > 255) {
				p.setAlpha(255);
			} else {
				p.setAlpha(alpha);
			}

			canvas.drawBitmap(bitmap, 0, 0, p);
			// The Paint is shared with the caller, so its alpha is put back to 255 after drawing.
			p.setAlpha(255);

			// restore canvas
			canvas.restoreToCount(saveCount);
		}
	}
}
