/*
 * Draws a white 270 degree arc that turns 8 degrees per frame. startLoading posts a runnable that
 * advances the angle, redraws and reposts itself every 16 ms while loading is set. stopLoading
 * clears the flag and removes the pending runnable, and detaching from the window stops it too.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中的转圈：startLoading 开始转动，stopLoading 停止。
 */
public class LoadingProgress extends View {
	private static final long FRAME_DELAY = 16;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	private float angle;
	private boolean loading;

	private Runnable spin = new Runnable() {
		@Override
		public void run() {
			// The modulo keeps the angle below 360; for example, 356 becomes 4.
			angle = (angle + 8) % 360;
			invalidate();
			if (loading) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public LoadingProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	public void startLoading() {
		// The guard stops a second runnable from being posted, which would double the speed.
		if (!loading) {
			loading = true;
			post(spin);
		}
	}

	public void stopLoading() {
		loading = false;
		removeCallbacks(spin);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopLoading();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the smaller side, at least 2 px; a 60x40 view gets 4 px.
		// Insetting the bounds by the whole stroke keeps the thick line inside the view.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		paint.setStrokeWidth(stroke);
		bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(bounds, angle, 270, false, paint);
	}
}
