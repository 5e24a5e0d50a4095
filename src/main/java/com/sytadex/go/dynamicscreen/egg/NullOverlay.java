package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * A task row on the info page's task list (TaskView): drawn every frame, offered touches in list
 * order, and "enabled" while it has a reward to claim.
 */
public abstract class NullOverlay {

	public abstract void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint);

	/**
	 * Returns true when the event is used, so later tasks do not see it.
	 */
	public abstract boolean handleTouch(MotionEvent event);

	public abstract boolean isEnabled();
}
