/*
 * A render thread for a live wallpaper. Each pass locks the holder's canvas, clears it, scales it
 * by GameHelper.uniformScale and draws the cached background centred in design units, then posts
 * the canvas. After each frame it waits on its own monitor while paused. pause, unpause,
 * terminate, setSurfaceSize and onTouch each change state and then notify to wake it. The thread
 * starts paused, so run draws one frame and then blocks until one of these calls arrives.
 */
package com.sytadex.go.dynamicscreen.egg.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.RawBitmapCache;
import com.tortetix.health.plugin.log.Logger;

public class WallpaperThread extends Thread {

	/**
	 * Set to true in the constructor. While it is true and running is true, run waits after each
	 * frame.
	 */
	private boolean paused;
	private Paint paint;
	private Bitmap background;
	private Context context;

	private SurfaceHolder holder;
	private boolean running;

	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * Half of the design width and height, so the background is centred in design units before the
	 * uniform scale maps them onto the surface.
	 */
	private float centerX;
	private float centerY;

	private long lastFrameTime;
	private long frameStartTime;

	public WallpaperThread(SurfaceHolder holder, Context context) {
		init();
		this.holder = holder;
		this.context = context;
		paused = true;
	}

	private void init() {
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		loadBackground();
		centerX = GameHelper.designWidth * 0.5f;
		centerY = GameHelper.designHeight * 0.5f;
	}

	private void loadBackground() {
		// The bitmap comes from the cache under the key "wallpaper". If there is no cache,
		// background stays null and drawBitmapWithTransform draws nothing.
		RawBitmapCache rbc = RawBitmapCache.getInstance(GameHelper.getContext());
		if (null != rbc) {
			background = rbc.getBitmap("wallpaper");
		}
	}

	public void pause() {
		paused = true;
		synchronized (this) {
			this.notify();
		}
	}

	public void unpause() {
		paused = false;
		synchronized (this) {
			this.notify();
		}
	}

	/**
	 * Once running is false, the loop ends after the current frame. A wait already in progress is
	 * woken by the notify, and a wait not yet begun is skipped by the check below.
	 */
	public void terminate() {
		running = false;
		synchronized (this) {
			this.notify();
		}
	}

	@Override
	public void run() {
		Canvas canvas = null;
		running = true;

		while (running) {
			try {
				// lockCanvas can return null. In that case drawFrame returns early and the finally
				// block skips posting.
				canvas = holder.lockCanvas(null);

				synchronized (holder) {
					frameStartTime = System.currentTimeMillis();

					updateFrame();
					
					drawFrame(canvas);

					lastFrameTime = frameStartTime;
					
				}
			} finally {
				if (canvas != null) {
					try {
						// Posting inside finally unlocks the canvas even if drawing throws. An
						// IllegalArgumentException here is logged and does not stop the thread.
						holder.unlockCanvasAndPost(canvas);
					} catch (IllegalArgumentException ile) {
						Logger.log("异常：" + ile);
					}
				}
			}

			// While paused, sleep until pause/resume/terminate/touch wakes the thread
			synchronized (this) {
				// The flags are checked once, not in a loop. Any notify while still paused, such
				// as from setSurfaceSize, draws exactly one more frame and then waits again.
				if (paused && running) {
					try {
						wait();
					} catch (Exception e) {}
				}
			}
		}
	}

	private void updateFrame() {
		
	}
	
	public void setSurfaceSize(int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		synchronized (this) {
			this.notify();
		}
	}
	
	/**
	 * The event itself is never read. Any touch simply unpauses drawing.
	 */
	public void onTouch(MotionEvent event) {
		paused = false;
		synchronized (this) {
			this.notify();
		}
	}

	private void drawFrame(Canvas canvas) {
		if (null == canvas) {
			return;
		}

		canvas.save();
		canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);

		// The canvas is cleared to transparent so that earlier frames do not show where the bitmap
		// leaves gaps.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		drawBitmapWithTransform(canvas, paint, background, 1.0f, 255,
				centerX, centerY, 0, 0, false, 0);

		canvas.restore();
	}

	private void drawBitmapWithTransform(Canvas canvas, Paint paint,
			Bitmap bitmap, float scale, int alpha, float centerX,
			float centerY, float offsetX, float offsetY, boolean withRotate,
			int rotateDegree) {
		if (null != bitmap && !bitmap.isRecycled()) {
			int saveCount = canvas.save();
			// This places the bitmap's centre on the centre plus the offset. For example, a
			// 200x100 bitmap at (360,640) gets its top-left corner at (260,590). The halves use
			// integer division, and the scale after it works around that corner.
			canvas.translate(
					(centerX - bitmap.getWidth() / 2 + offsetX),
					(centerY - bitmap.getHeight() / 2 + offsetY));
			canvas.scale(scale, scale);
			if (withRotate) {
				canvas.rotate(rotateDegree, bitmap.getWidth() * 0.5f,
						bitmap.getHeight() * 0.5f);
			}
			// Alpha is clamped to the range 0..255.
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);

			// The shared paint's alpha is reset to opaque so later draws are not left translucent.
			paint.setAlpha(255);

			canvas.restoreToCount(saveCount);
		}
	}

}
