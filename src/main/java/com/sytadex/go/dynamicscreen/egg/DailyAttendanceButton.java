/*
 * Draws one daily check-in row on the status screen and turns a tap on its button into a reward
 * claim. The constructor reads the claim state, loads bitmaps from RawBitmapCache and places the
 * row by state. draw lays out the icon, coin amount, caption and button relative to the
 * background's size, and it re-reads whether a claim is due on each frame. handleTouch follows one
 * press from down to up, and a finished tap while a claim is due records the time in PetStateStore
 * and preferences and reports to the handler.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.core.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

public class DailyAttendanceButton extends NullOverlay {

	private Handler handler;
	
	/**
	 * Centre of the row in design units; it stays at (0, 0) unless setState receives 1, 2 or 3.
	 */
	private float[] position = new float[2];
	
	private static final float[][] buttonPositions = {
		{ 0.500F, 0.405F },
		{ 0.500F, 0.475F },
		{ 0.500F, 0.545F }
	};
	
	/**
	 * Button frames by index: 0 normal, 1 pressed, 2 already claimed.
	 */
	private static final String[] buttonFrameNames = {
		"epm_status_task_get",
		"epm_status_task_get_press",
		"epm_status_task_geted"
	};
	private Bitmap[] buttonBitmaps;
	private int state;
	
	private Bitmap background;
	private Bitmap registIcon;
	private Bitmap goldCoinBg;
	private Bitmap addIcon;
	private int goldAmount = 500;
	private String tipText = "Daily Attendance";
	private static final int textColor = Color.parseColor("#126261");
	
	private boolean pressed;
	private float touchDownX;
	private float touchDownY;

	private boolean tapped;
	
	/**
	 * Mirrors PetStateStore.isDailyDue(); it picks the button frame, decides what a tap does and
	 * is what isEnabled reports.
	 */
	private boolean canClaim;
	
	public DailyAttendanceButton(Handler handler, int state) {
		this.handler = handler;
		
		initData();
		loadBitmaps();
		setState(state);
	}

	/**
	 * Runs from the constructor and again after a claim, so it also clears the press and resets
	 * goldAmount to 500.
	 */
	private void initData() {
		pressed = false;
		goldAmount = 500;
		tipText = GameHelper.getContext().getString(R.string.task_tip_daily_attendance);
		
		canClaim = PetStateStore.getInstance(GameHelper.getContext()).isDailyDue();
	}

	/**
	 * Maps states 1 to 3 onto rows of buttonPositions; e.g. with a design size of 720 by 1280,
	 * state 2 gives (360, 608). Any other value leaves position unchanged.
	 */
	private void setState(int state) {
		this.state = state;
		switch (this.state) {
		case 1: {
			position[0] = GameHelper.designWidth * buttonPositions[0][0];
			position[1] = GameHelper.designHeight * buttonPositions[0][1];
			break;
		}
		case 2: {
			position[0] = GameHelper.designWidth * buttonPositions[1][0];
			position[1] = GameHelper.designHeight * buttonPositions[1][1];
			break;
		}
		case 3: {
			position[0] = GameHelper.designWidth * buttonPositions[2][0];
			position[1] = GameHelper.designHeight * buttonPositions[2][1];
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * With no cache every bitmap stays null; drawImage skips null bitmaps, but draw and
	 * handleTouch still read background's size and buttonBitmaps, so loading must succeed before
	 * either runs.
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			background = cache.getBitmap("epm_status_task_bg");
			registIcon = cache.getBitmap("epm_status_task_regist_icon");
			goldCoinBg = cache.getBitmap("task_gold_coin_bg");
			addIcon = cache.getBitmap("task_add_icon");
			buttonBitmaps = new Bitmap[3];
			for (int i = 0; i < 3; i++) {
				buttonBitmaps[i] = cache.getBitmap(buttonFrameNames[i]);
			}
		}
	}

	@Override
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

		// Re-read each frame so a claim made or reset elsewhere changes the button without
		// rebuilding this object.
		canClaim = PetStateStore.getInstance(GameHelper.getContext()).isDailyDue();
		
		drawImage(canvas, paint, background, 1.0f, 255, position[0], position[1], 0.0f, 0.0f, false, 0);
		
		// Every offset is a fraction of the background's width or height taken from the row
		// centre, so the layout follows the background bitmap's size.
		drawImage(canvas, paint, registIcon, 1.0f, 255, position[0] - background.getWidth() * 0.400F, position[1], 0.0f, 0.0f, false, 0);
		
		drawImage(canvas, paint, addIcon, 1.0f, 255, position[0] - background.getWidth() * 0.275F, position[1] - background.getHeight() * 0.250F, 0.0f, 0.0f, false, 0);
		
		drawImage(canvas, paint, goldCoinBg, 1.0f, 255, position[0] - background.getWidth() * 0.150F, position[1] - background.getHeight() * 0.225F, 0.0f, 0.0f, false, 0);
		
		drawText(canvas, paint, "" + goldAmount, 1.0f, 255, position[0] - background.getWidth() * 0.175F, position[1] - background.getHeight() * 0.105F, 0.0f, 0.0f, Color.WHITE, 22.5f, true);
		
		if (StatusFlags.initialized) {
			tipText = GameHelper.getContext().getString(R.string.task_tip_daily_attendance);
		}
		drawText(canvas, paint, tipText, 1.0f, 255, position[0] - background.getWidth() * 0.300F, position[1] + background.getHeight() * 0.300F, 0.0f, 0.0f, textColor, 30.0f, true);
		
		if (canClaim) {
			if (!pressed) {
				drawImage(canvas, paint, buttonBitmaps[0], 1.0f, 255, position[0] + background.getWidth() * 0.400F, position[1], 0.0f, 0.0f, false, 0);
			} else {
				drawImage(canvas, paint, buttonBitmaps[1], 1.0f, 255, position[0] + background.getWidth() * 0.400F, position[1], 0.0f, 0.0f, false, 0);
			}
		} else {
			drawImage(canvas, paint, buttonBitmaps[2], 1.0f, 255, position[0] + background.getWidth() * 0.400F, position[1], 0.0f, 0.0f, false, 0);
		}
		
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		boolean intercept = false;

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			touchDownX = x;
			touchDownY = y;
			pressed = isTouchInside(buttonBitmaps[0], position[0] + background.getWidth() * 0.400F, position[1], x, y);
			if (pressed) {
				intercept = true;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (pressed) {
				intercept = true;
				// moving too far from the touch-down point cancels the press
				if (Math.abs(x - touchDownX) > 15 * GameHelper.uniformScale 
						|| Math.abs(y - touchDownY) > 15 * GameHelper.uniformScale) {
					pressed = false;
				}
			}
			break;
		}
		// Both ACTION_UP and ACTION_CANCEL finish the gesture. Only ACTION_UP counts as a tap if
		// the press survived.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// ACTION_CANCEL still reaches the reset below, so a cancelled gesture never counts as
			// a tap.
			if (pressed && action == MotionEvent.ACTION_UP) {
				intercept = true;
				tapped = true;
				// The claim time goes to PetStateStore, goldAmount to addInterval and the check-in
				// time to preferences before initData re-reads canClaim from the store.
				if (canClaim) {
					canClaim = false;
					
					PetStateStore.getInstance(GameHelper.getContext()).setLastDailyTime(System.currentTimeMillis());
					PetStateStore.getInstance(GameHelper.getContext()).addInterval(goldAmount);
					saveCheckinTime();
				
					initData();
					
					EggPreferences taskPreferences = new EggPreferences(GameHelper.getContext());
					// Counts claims in cycles of three; e.g. a stored 2 becomes 3, the handler is
					// told and the counter goes back to 0, while a stored 0 or 1 is just
					// incremented. The reset happens even when handler is null.
					int receivedDays = taskPreferences.getInt("receive_gold_coins", 0) + 1;
					if (receivedDays >= 3) {
						if (handler != null) {
							if (com.sytadex.go.dynamicscreen.egg.data.StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
								SoundPlayer.getInstance(GameHelper.getContext()).playSound(108, 0);
							}
							handler.sendEmptyMessage(40056);
						}
						taskPreferences.putInt("receive_gold_coins", 0);
					} else {
						taskPreferences.putInt("receive_gold_coins", receivedDays);
					}
					
				} else {
					if (handler != null) {
						handler.sendEmptyMessage(40058);
					}
				}
			}
			pressed = false;
			break;
		}
		}
		
		return intercept;
	}

	private void saveCheckinTime() {
		UtilsPreferences.getInstance().setLong("dailyCheckinTime", System.currentTimeMillis());
	}
	
	/**
	 * Positions are in design units and scaled by uniformScale into touch coordinates; e.g. a
	 * 100-pixel-wide bitmap at x = 360 with scale 1.5 accepts touches from 465 to 615. A null
	 * bitmap never matches.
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
	 * Centres src on (x, y); the half size uses integer division, so a 101-pixel width shifts by
	 * 50. Scale is applied after the translate and grows from the top-left corner, while rotation
	 * turns about the bitmap's centre.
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
		// Alpha is clamped to 0..255 and put back to 255 after drawing, and restoreToCount undoes
		// the translate, scale and rotate.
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
	
	/**
	 * Text is drawn with its baseline at the translated point. When centeredHorizontal is true the
	 * text starts at (x, y) unshifted; when false it moves left by half its measured width and up
	 * by half of getTextHeight. Colour and size stay on the shared paint afterwards.
	 */
	private void drawText(Canvas canvas, Paint paint, 
			String text, float scale, int alpha, 
			float x, float y,
			float offsetX, float offsetY, 
			int color, float textSize, boolean centeredHorizontal) {
		
		int count = canvas.save();
		paint.setColor(color);
		paint.setTextSize(textSize);

		if (centeredHorizontal) {
			canvas.translate(x + offsetX, y + offsetY);
		} else {
			canvas.translate(x - paint.measureText(text) / 2 + offsetX, y - getTextHeight(textSize) / 2 + offsetY);
		}
		canvas.scale(scale, scale);

		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawText(text, 0.0f, 0.0f, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	
	}
	
	/**
	 * Uses a fresh Paint with the default typeface, so the caller's paint is ignored; ascent is
	 * negative, so descent minus ascent is the full line height, rounded up.
	 */
	public float getTextHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float)Math.ceil(fm.descent - fm.ascent);
	}

	@Override
	public boolean isEnabled() {
		return canClaim;
	}
	
}
