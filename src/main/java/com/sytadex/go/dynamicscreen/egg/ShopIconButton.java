package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * An icon button in the shop's top row: it draws its icon at its place, and a tap on the icon sends its message.
 */
public class ShopIconButton {
	private Handler handler;
	private int messageId;
	protected Bitmap iconBitmap;
	protected float[] position = new float[2];

	private boolean pressed;
	private float downX;
	private float downY;

	/**
	 * @param xRatio where the icon's centre stands across the design width; the row is at 0.335 of its height
	 */
	protected ShopIconButton(Handler handler, Bitmap iconBitmap, float xRatio, int messageId) {
		this.handler = handler;
		this.iconBitmap = iconBitmap;
		this.messageId = messageId;
		position[0] = GameHelper.designWidth * xRatio;
		position[1] = GameHelper.designHeight * 0.335f;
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
			if (tapped && event.getAction() == MotionEvent.ACTION_UP) {
				handler.sendEmptyMessage(messageId);
			}
			return tapped;
		}
		return false;
	}
}
