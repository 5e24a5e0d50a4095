/*
 * Shows a row of three tab icons at 25%, 50% and 75% of the design width, along with the panel of
 * the selected tab: UpdateInfoView, TaskView or FacebookQuestionView. The selected flags keep one
 * tab chosen, the task tab at start and after reset. Touches go first to the selected panel, and
 * only when it does not consume the event does ACTION_DOWN hit-test the tabs and switch the
 * selection. Each panel is built with the handler this object receives.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

public class StatusButtonPanel implements DialogCallback {

	/**
	 * Tab centres as fractions of the design size; all share y 0.6725, e.g. 672.5 for a design
	 * height of 1000.
	 */
	private static final float[] LEFT_POS = new float[] { 0.2500f, 0.6725f };
	private static final float[] CENTER_POS = new float[] { 0.5000f, 0.6725f };
	private static final float[] RIGHT_POS = new float[] { 0.75f, 0.6725f };

	private FacebookQuestionView questionPanel;
	private Bitmap questionBitmap;

	private TaskView taskPanel;
	private Bitmap taskBitmap;
	private float[] taskPos = new float[2];
	private boolean taskTouched;
	private UpdateInfoView updatePanel;

	private Bitmap updateBitmap;

	private float[] updatePos = new float[2];
	private boolean updateTouched;
	private boolean taskSelected;
	private boolean updateSelected;

	private boolean questionSelected;
	private Bitmap selectedBitmap;

	private float[] questionPos = new float[2];
	private boolean questionTouched;

	private Handler handler;

	public StatusButtonPanel(Handler inHandler) {
		handler = inHandler;
		initPanels();
		loadBitmaps();
		computePositions();

	}

	private void initPanels() {
		updatePanel = new UpdateInfoView(handler);
		taskPanel = new TaskView(handler);
		questionPanel = new FacebookQuestionView(handler);
		// The task tab starts selected, the same default that reset restores.
		taskSelected = true;
	}

	/**
	 * Positions depend only on the design size, not on bitmap sizes, so this step has no ordering
	 * requirement with loadBitmaps.
	 */
	private void computePositions() {
		updatePos[0] = GameHelper.designWidth * LEFT_POS[0];
		updatePos[1] = GameHelper.designHeight * LEFT_POS[1];

		taskPos[0] = GameHelper.designWidth * CENTER_POS[0];
		taskPos[1] = GameHelper.designHeight * CENTER_POS[1];

		questionPos[0] = GameHelper.designWidth * RIGHT_POS[0];
		questionPos[1] = GameHelper.designHeight * RIGHT_POS[1];
	}

	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		if (cache != null) {
			updateBitmap = cache.getBitmap("button_info_update");
			taskBitmap = cache.getBitmap("button_status_task");
			questionBitmap = cache.getBitmap("button_status_question");
			selectedBitmap = cache.getBitmap("button_status_selected");
		}
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

		// Draw selected bases
		if (updateSelected) {
			drawBitmapAt(canvas, paint, selectedBitmap, 1.0f, 255, updatePos[0],
					updatePos[1], 0, 0, false, 0);
		} else if (taskSelected) {
			drawBitmapAt(canvas, paint, selectedBitmap, 1.0f, 255, taskPos[0],
					taskPos[1], 0, 0, false, 0);
		} else if (questionSelected) {
			drawBitmapAt(canvas, paint, selectedBitmap, 1.0f, 255,
					questionPos[0], questionPos[1], 0, 0, false, 0);
		}

		// Draw icons
		drawBitmapAt(canvas, paint, updateBitmap, 1.0f, 255, updatePos[0],
				updatePos[1], 0, 0, false, 0);
		drawBitmapAt(canvas, paint, taskBitmap, 1.0f, 255, taskPos[0],
				taskPos[1], 0, 0, false, 0);
		drawBitmapAt(canvas, paint, questionBitmap, 1.0f, 255, questionPos[0],
				questionPos[1], 0, 0, false, 0);

		// Draw panels
		if (updateSelected && updatePanel != null) {
			updatePanel.draw(camera, matrix, canvas, paint);
		}

		if (taskSelected && taskPanel != null) {
			taskPanel.draw(camera, matrix, canvas, paint);
		}

		if (questionSelected && questionPanel != null) {
			questionPanel.draw(camera, matrix, canvas, paint);
		}
	}

	/**
	 * Returns the selection to the task tab, whatever the argument.
	 */
	public void reset(boolean inGame) {
		updateSelected = false;
		taskSelected = true;
		questionSelected = false;
	}

	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = false;

		// The selected panel gets the event first and wins whenever it returns true, so a tab
		// under a consuming panel never sees that touch.
		if (updateSelected) {
			ret |= updatePanel.onTouchEvent(event);

			if (ret) {
				return ret;
			}
		}

		if (taskSelected) {
			ret |= taskPanel.onTouchEvent(event);

			if (ret) {
				return ret;
			}
		}

		if (questionSelected) {
			ret |= questionPanel.onTouchEvent(event);

			if (ret) {
				return ret;
			}
		}

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			updateTouched = hitTest(updateBitmap, updatePos[0], updatePos[1], x,
					y);
			taskTouched = hitTest(taskBitmap, taskPos[0], taskPos[1], x, y);
			questionTouched = hitTest(questionBitmap, questionPos[0],
					questionPos[1], x, y);

			// If icons overlap, later checks win: question over task over update. The selection
			// changes on press, not on release.
			if (updateTouched || taskTouched || questionTouched) {
				if (updateTouched) {
					updateSelected = true;
					taskSelected = false;
					questionSelected = false;
				}

				if (taskTouched) {
					updateSelected = false;
					taskSelected = true;
					questionSelected = false;
				}

				if (questionTouched) {
					updateSelected = false;
					taskSelected = false;
					questionSelected = true;
				}

				ret = true;
			}

			break;

		// Move, up and cancel change nothing here and return false unless the selected panel
		// consumed them.
		case MotionEvent.ACTION_MOVE:

			break;

		case MotionEvent.ACTION_UP:

			break;

		case MotionEvent.ACTION_CANCEL:

			break;
		}

		return ret;
	}

	/**
	 * Same centred-box test as the leaderboard dialog: the centre and half-size in design units
	 * are scaled by uniformScale, edges count as hits, and a null bitmap returns false.
	 */
	public boolean hitTest(Bitmap bmp, float bmpX, float bmpY, float x, float y) {
		if (bmp == null) {
			return false;
		}

		if ((Math.abs(bmpX * GameHelper.uniformScale - x) <= GameHelper.uniformScale
				* (bmp.getWidth() * 0.5f))
				&& (Math.abs(bmpY * GameHelper.uniformScale - y) <= GameHelper.uniformScale
						* (bmp.getHeight() * 0.5f))) {
			return true;
		}

		return false;
	}

	@Override
	public void onConfirm() {

	}

	@Override
	public void onCancel() {

	}

	/**
	 * Draws a bitmap at a given spot (centered).
	 * 
	 * @param canvas
	 *            Canvas
	 * @param paint
	 *            Paint
	 * @param bmp
	 *            Bitmap
	 * @param scale
	 *            float
	 * @param alpha
	 *            int
	 * @param posX
	 *            float
	 * @param posY
	 *            float
	 * @param offX
	 *            float
	 * @param offY
	 *            float
	 * @param rotate
	 *            boolean
	 * @param rotAngle
	 *            int
	 */
	private void drawBitmapAt(Canvas canvas, Paint paint, Bitmap bmp,
			float scale, int alpha, float posX, float posY, float offX,
			float offY, boolean rotate, int rotAngle) {

		if (bmp != null && !bmp.isRecycled()) {
			final int save = canvas.save();

			// The centre becomes the top-left corner by integer halving of the size, so scaling
			// acts about that corner while rotation pivots on the bitmap centre.
			posX = posX - bmp.getWidth() / 2 + offX;
			posY = posY - bmp.getHeight() / 2 + offY;

			canvas.translate(posX, posY);
			canvas.scale(scale, scale);

			if (rotate) {
				canvas.rotate(rotAngle, bmp.getWidth() * 0.5f,
						bmp.getHeight() * 0.5f);
			}
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bmp, 0, 0, paint);
			paint.setAlpha(255);
			canvas.restoreToCount(save);
		}
	}

	/**
	 * Reports whether the task panel has an active task, whichever tab is selected; false when
	 * there is no task panel.
	 */
	public boolean isTaskShowing() {

		return taskPanel != null ? taskPanel.hasActiveTask() : false;

	}
}
