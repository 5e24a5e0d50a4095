package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * The shop's video button: a tap plays a Unity video ad whose reward is gold (message 60009).
 */
public class VideoAdButton {
	private static final float[] POSITION_RATIO = { 0.42f, 0.335f };

	private Handler handler;
	private Bitmap iconBitmap;
	private float[] position = new float[2];

	private boolean pressed;
	private float downX;
	private float downY;

	public VideoAdButton(Handler handler) {
		this.handler = handler;
		iconBitmap = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("button_home_ads_video");
		position[0] = GameHelper.designWidth * POSITION_RATIO[0];
		position[1] = GameHelper.designHeight * POSITION_RATIO[1];
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (iconBitmap != null) {
			canvas.drawBitmap(iconBitmap, position[0] - iconBitmap.getWidth() / 2, position[1] - iconBitmap.getHeight() / 2, paint);
		}
	}

	/**
	 * Returns true while a press that began on the icon is tracked.
	 */
	public boolean handleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			pressed = iconBitmap != null
					&& Math.abs(position[0] * GameHelper.uniformScale - x) <= iconBitmap.getWidth() * GameHelper.uniformScale * 0.5f
					&& Math.abs(position[1] * GameHelper.uniformScale - y) <= iconBitmap.getHeight() * GameHelper.uniformScale * 0.5f;
			return pressed;
		case MotionEvent.ACTION_MOVE:
			boolean tracking = pressed;
			// Moving more than 15 design units drops the press.
			if (pressed && (Math.abs(x - downX) > 15 * GameHelper.uniformScale || Math.abs(y - downY) > 15 * GameHelper.uniformScale)) {
				pressed = false;
			}
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean tapped = pressed;
			pressed = false;
			if (tapped) {
				handler.sendEmptyMessage(60009);
			}
			return tapped;
		}
		return false;
	}
}
