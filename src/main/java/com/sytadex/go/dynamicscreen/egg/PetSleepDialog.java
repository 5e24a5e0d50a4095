/*
 * Shows a modal dialog that offers to put the pet to sleep or wake it, depending on
 * PetStateStore.isPaused(), with a cancel button beside it. setVisible opens it; draw and
 * onTouchEvent do nothing while it is hidden. A press is followed from down to up. A finished
 * press on sleep or wake hides the dialog, sends the handler its messages and stores the new state
 * under "pet_is_sleep", while cancel only hides it and sends one message.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

public class PetSleepDialog {

	private Handler handler;

	private static final float[] bgPos = { 0.500F, 0.475F };
	private Bitmap background;
	private float[] bgPosition = new float[2];
	private boolean visible;
	
	/**
	 * Sleep and wake content share one spot, as do their buttons, because only one pair is drawn
	 * at a time.
	 */
	private static final float[] sleepPos = { 0.500F, 0.465F };
	private Bitmap sleepContent;
	private float[] sleepContentPos = new float[2];
	private static final float[] wakePos = { 0.500F, 0.465F };
	private Bitmap wakeContent;
	private float[] wakeContentPos = new float[2];
	
	private static final String[] sleepButtonNames = {
		"epm_dialog_button_sleep", 
		"epm_dialog_button_sleep_press",
	};
	private static final float[] sleepBtnPos = { 0.350F, 0.555F };
	private Bitmap[] sleepButtons;
	private float[] sleepBtnPosition = new float[2];
	
	private static final String[] wakeButtonNames = {
		"epm_dialog_button_wakeup", 
		"epm_dialog_button_wakeup_press",
	};
	private static final float[] wakeBtnPos = { 0.350F, 0.555F };
	private Bitmap[] wakeButtons;
	private float[] wakeBtnPosition = new float[2];
	
	private static final String[] cancelButtonNames = { 
		"epm_dialog_button_cancel", 
		"epm_dialog_button_cancel_press" 
	};
	private static final float[] cancelBtnPos = { 0.650F, 0.555F };
	private Bitmap[] cancelButtons;
	private float[] cancelBtnPosition = new float[2];
	
	private float touchDownX;
	private float touchDownY;
	
	private boolean sleepPressed;
	private boolean wakePressed;
	private boolean cancelPressed;
	/**
	 * True while the gesture began on a button and has not moved too far; presses act only while
	 * it is set.
	 */
	private boolean touching;
	
	public PetSleepDialog(Handler handler) {
		this.handler = handler;
		resetState();
		loadBitmaps();
		initPositions();
	}
	
	private void resetState() {
		visible = false;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Positions are computed once, from the design size GameHelper reports when the dialog is
	 * built.
	 */
	private void initPositions() {
		bgPosition[0] = GameHelper.designWidth * bgPos[0];
		bgPosition[1] = GameHelper.designHeight * bgPos[1];
		
		sleepContentPos[0] = GameHelper.designWidth * sleepPos[0];
		sleepContentPos[1] = GameHelper.designHeight * sleepPos[1];
		
		wakeContentPos[0] = GameHelper.designWidth * wakePos[0];
		wakeContentPos[1] = GameHelper.designHeight * wakePos[1];
		
		sleepBtnPosition[0] = GameHelper.designWidth * sleepBtnPos[0];
		sleepBtnPosition[1] = GameHelper.designHeight * sleepBtnPos[1];
		
		wakeBtnPosition[0] = GameHelper.designWidth * wakeBtnPos[0];
		wakeBtnPosition[1] = GameHelper.designHeight * wakeBtnPos[1];
		
		cancelBtnPosition[0] = GameHelper.designWidth * cancelBtnPos[0];
		cancelBtnPosition[1] = GameHelper.designHeight * cancelBtnPos[1];
	}
	
	/**
	 * With no cache every bitmap stays null; drawImage and isTouchInside skip null bitmaps, but
	 * draw indexes the button arrays, which are then null too.
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			background = cache.getBitmap("epm_dialog_bg");
			sleepContent = cache.getBitmap("epm_dialog_content_sleep");
			wakeContent = cache.getBitmap("epm_dialog_content_wakeup");
			sleepButtons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				sleepButtons[i] = cache.getBitmap(sleepButtonNames[i]);
			}
			wakeButtons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				wakeButtons[i] = cache.getBitmap(wakeButtonNames[i]);
			}
			cancelButtons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				cancelButtons[i] = cache.getBitmap(cancelButtonNames[i]);
			}
		}
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		if (visible) {
			drawImage(canvas, paint, background, 1.0f, 255, bgPosition[0], bgPosition[1], 0.0f, 0.0f, false, 0);
			
			// Read on every frame, so the dialog switches between its sleep and wake forms as soon
			// as the store changes.
			if (!PetStateStore.getInstance(GameHelper.getContext()).isPaused()) {
				// awake: offer sleep
				drawImage(canvas, paint, sleepContent, 1.0f, 255, sleepContentPos[0], sleepContentPos[1], 0.0f, 0.0f, false, 0);
				
				// Frame 1 is the pressed look, frame 0 the normal one.
				int index = sleepPressed ? 1 : 0;
				drawImage(canvas, paint, sleepButtons[index], 1.0f, 255, sleepBtnPosition[0], sleepBtnPosition[1], 0.0f, 0.0f, false, 0);
			} else {
				// asleep: offer wake-up
				drawImage(canvas, paint, wakeContent, 1.0f, 255, wakeContentPos[0], wakeContentPos[1], 0.0f, 0.0f, false, 0);
				
				int index = wakePressed ? 1 : 0;
				drawImage(canvas, paint, wakeButtons[index], 1.0f, 255, wakeBtnPosition[0], wakeBtnPosition[1], 0.0f, 0.0f, false, 0);
			}
			
			int index = cancelPressed ? 1 : 0;
			drawImage(canvas, paint, cancelButtons[index], 1.0f, 255, cancelBtnPosition[0], cancelBtnPosition[1], 0.0f, 0.0f, false, 0);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {

		boolean intercept = false;

		// While hidden the dialog returns false for every event, so touches pass through.
		if (visible) {
	
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
	
			// This is sent once per gesture, on a touch down outside the dialog, and it leaves
			// visible unchanged.
			if (action == MotionEvent.ACTION_DOWN && !isTouchInside(background, bgPosition[0], bgPosition[1], x, y)) {
				handler.sendEmptyMessage(40006);
			}

			// Read per event, so a release acts on the button that matches the pause state at that
			// moment, not at touch down.
			boolean isSleeping = PetStateStore.getInstance(GameHelper.getContext()).isPaused();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN: {

				touchDownX = x;
				touchDownY = y;
				
				// Hit boxes use frame 0 of each button; cancel is tested in both states, sleep or
				// wake only in the state where it is drawn.
				cancelPressed = isTouchInside(cancelButtons[0], cancelBtnPosition[0], cancelBtnPosition[1], x, y);
				if (!isSleeping) {
					sleepPressed = isTouchInside(sleepButtons[0], sleepBtnPosition[0], sleepBtnPosition[1], x, y);

					// A down that hits no button neither intercepts nor starts a press, so the
					// later moves and the up pass through.
					if (sleepPressed || cancelPressed) {
						intercept = true;
						touching = true;
					}
				} else {
					wakePressed = isTouchInside(wakeButtons[0], wakeBtnPosition[0], wakeBtnPosition[1], x, y);
					
					if (wakePressed || cancelPressed) {
						intercept = true;
						touching = true;
					}
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (touching) {
					intercept = true;

					// moving too far from the touch-down point cancels the press
					if (Math.abs(x - touchDownX) > 15 * GameHelper.uniformScale 
							|| Math.abs(y - touchDownY) > 15 * GameHelper.uniformScale) {
						touching = false;
						cancelPressed = false;
						sleepPressed = false;
						wakePressed = false;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (touching) {
					intercept = true;
					// Clearing the flags first means a cancelled gesture fires no button.
					if (action == MotionEvent.ACTION_CANCEL) {
						cancelPressed = false;
						sleepPressed = false;
						wakePressed = false;
					}
					// Cancel and the sleep or wake branch are checked independently; each one that
					// is set hides the dialog and messages the handler, which must not be null.
					if (cancelPressed) {
						visible = false;
						handler.sendEmptyMessage(40006);
					}
					if (!isSleeping) {
						if (sleepPressed) {
							//go to sleep
							visible = false;
							
							// Sleep sends its state message before the message also used on
							// closing, then stores true under "pet_is_sleep"; waking mirrors this
							// with another message and false.
							handler.sendEmptyMessage(20014);
							handler.sendEmptyMessage(40006);
							
							UtilsPreferences.getInstance().setBoolean("pet_is_sleep", true);
						}
					} else {
						if (wakePressed) {
							//wakeup
							visible = false;
							
							handler.sendEmptyMessage(20001);
							handler.sendEmptyMessage(40006);
							
							UtilsPreferences.getInstance().setBoolean("pet_is_sleep", false);
						}
					}
				}
				// Reset on every up or cancel, even when no press was followed, so the next
				// gesture starts clean.
				touching = false;
				cancelPressed = false;
				sleepPressed = false;
				wakePressed = false;
				break;
			}
			}
			
		}
		
		return intercept;
	}
	
	/**
	 * The box is the bitmap's half width and half height around its centre, all scaled by
	 * uniformScale into touch coordinates.
	 */
	public boolean isTouchInside(Bitmap bitmap, float x, float y, float xInTouch, float yInTouch) {
		if (bitmap != null
				&& Math.abs(GameHelper.uniformScale * x - xInTouch) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(GameHelper.uniformScale * y - yInTouch) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {

			return true;
		}

		return false;
	}
	
	/**
	 * Centres src on (x, y), scales from its top-left corner and rotates about its centre; alpha
	 * is clamped to 0..255 and reset to 255 afterwards.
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
