/*
 * Shows a level-up dialog while visible. It has a background, a rotating light behind an icon, the
 * best level drawn as one or two digit images, close and share buttons, and for levels up to 6 a
 * row of three progress slots. The constructor hides the dialog, loads the bitmaps from
 * RawBitmapCache and fixes the centres from the design-size ratios; setVisible opens it.
 * onTouchEvent tracks a press across down, move and up, and an up on a still-pressed button hides
 * the dialog and sends handler messages. On each visible draw, the best level is read from
 * PetStateStore and the light's angle advances.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

public class LevelUpView {
	private Handler handler;
	
	private static final float[] bgRatio = {
		0.5f, 0.475f
	};
	private static final float[] contentRatio = {
		0.5f, 0.5f
	};
	private static final float[] shareRatio = {
		0.5f, 0.64f
	};
	private static final String[] shareButtonImages = { "epm_dialog_button_share_up", "epm_dialog_button_share_down" };
	private static final String[] closeButtonImages = { "epm_dialog_button_close", "epm_dialog_button_close_press" };
	private static final float[] closeButtonRatio = { 0.77f, 0.36f };
	/**
	 * Indexes 0 through 9 are drawn as the digits of the level; index 10 takes the place of index
	 * 6 when the level is exactly 6.
	 */
	private static final String[] levelImages = {
		"lv_0", "lv_1", "lv_2", "lv_3", "lv_4",
		"lv_5", "lv_6", "lv_7", "lv_8", "lv_9",
		"lv_6_evolution"
	};
	private static final float[] iconRatio = {
		0.5f, 0.499f
	};
	private static final float[] bottomRatio = {
		0.5f, 0.6475f
	};
	
	private float[] bgPos = new float[2];
	private float[] contentPos = new float[2];
	private float[] shareButtonPos = new float[2];
	private float[] closeButtonPos = new float[2];
	private float[] iconPos = new float[2];
	private float[] bottomPos = new float[2];
	
	private Bitmap bgBitmap;
	private Bitmap contentBitmap;
	private Bitmap lightBitmap;
	private Bitmap iconBitmap;
	private Bitmap[] levelBitmaps;
	private Bitmap bottomBitmap;
	private Bitmap lv6Bitmap;
	private Bitmap iconBgBitmap;
	private Bitmap lvIconBitmap;
	private Bitmap[] closeButtonBitmaps;
	private Bitmap[] shareButtonBitmaps;
	private Bitmap shareTextBitmap;
	
	private int rotationAngle;
	
	private float touchDownX;
	private float touchDownY;
	/**
	 * Set by a down on close or share and cleared by the next up, cancel or too-far move; up and
	 * move events are claimed only while it is set.
	 */
	private boolean touchActive;
	private boolean closePressed;
	private boolean sharePressed;
	
	private boolean visible;
	
	public LevelUpView(Handler handler) {
		this.handler = handler;
		reset();
		loadBitmaps();
		updatePositions();
	}
	
	private void reset() {
		visible = false;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	private void updatePositions() {
		bgPos[0] = GameHelper.designWidth * bgRatio[0];
		bgPos[1] = GameHelper.designHeight * bgRatio[1];
		contentPos[0] = GameHelper.designWidth * contentRatio[0];
		contentPos[1] = GameHelper.designHeight * contentRatio[1];
		closeButtonPos[0] = GameHelper.designWidth * closeButtonRatio[0];
		closeButtonPos[1] = GameHelper.designHeight * closeButtonRatio[1];
		iconPos[0] = GameHelper.designWidth * iconRatio[0];
		iconPos[1] = GameHelper.designHeight * iconRatio[1];
		bottomPos[0] = GameHelper.designWidth * bottomRatio[0];
		bottomPos[1] = GameHelper.designHeight * bottomRatio[1];
		
		shareButtonPos[0] = GameHelper.designWidth * shareRatio[0];
		shareButtonPos[1] = GameHelper.designHeight * shareRatio[1];
	}
	
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			bgBitmap = cache.getBitmap("epm_dialog_bg");
			contentBitmap = cache.getBitmap("epm_dialog_content_lv_up");
			lightBitmap = cache.getBitmap("epm_dialog_content_lv_up_light");
			iconBitmap = cache.getBitmap("epm_dialog_content_lv_up_icon");
			closeButtonBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				closeButtonBitmaps[i] = cache.getBitmap(closeButtonImages[i]);
			}
			levelBitmaps = new Bitmap[11];
			for (int i = 0; i < 11; ++i) {
				levelBitmaps[i] = cache.getBitmap(levelImages[i]);
			}
			bottomBitmap = cache.getBitmap("epm_lv_up_dialog_bottom");
			lv6Bitmap = cache.getBitmap("epm_lv_up_dialog_bottom_lv6");
			iconBgBitmap = cache.getBitmap("epm_lv_up_dialog_bottom_lv_icon_bg");
			lvIconBitmap = cache.getBitmap("epm_lv_up_dialog_bottom_lv_icon");
			shareButtonBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				shareButtonBitmaps[i] = cache.getBitmap(shareButtonImages[i]);
			}
			shareTextBitmap = cache.getBitmap("epm_dialog_button_share_text");
		}
	}
	
	/**
	 * Adds 3 degrees per call and subtracts 360 only once the angle passes 360, so from 357 it
	 * goes to 360 and then to 3. The spin speed therefore depends on how often draw runs.
	 */
	private void advanceRotation() {
		rotationAngle += 3;
		if (rotationAngle > 360) {
			rotationAngle -= 360;
		}
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (visible) {
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPos[0], bgPos[1], 0.0f, 0.0f, false, 0);
			drawBitmap(canvas, paint, contentBitmap, 1.0f, 255, contentPos[0], contentPos[1], 0.0f, 0.0f, false, 0);
			
			advanceRotation();
			// Alpha 200 makes the light partly transparent, and isRotate spins it about its own
			// centre beneath the icon drawn next.
			drawBitmap(canvas, paint, lightBitmap, 1.0f, 200, contentPos[0], contentPos[1], 0.0f, 0.0f, true, rotationAngle);
			drawBitmap(canvas, paint, iconBitmap, 1.0f, 255, contentPos[0], contentPos[1], 0.0f, 0.0f, false, 0);
			
			// This is read on each draw, so the number shown follows the store rather than a value
			// captured when the dialog opened.
			int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
			if (level < 10) {
				if (level == 6) {
					drawBitmap(canvas, paint, levelBitmaps[10], 1.0f, 255, contentPos[0], contentPos[1], 0.0f, 0.0f, false, 0);
				} else {
					drawBitmap(canvas, paint, levelBitmaps[level], 1.0f, 255, contentPos[0], contentPos[1], 0.0f, 0.0f, false, 0);
				}
			} else if (level < 100) {
				// A two-digit level is split into digits; 47 gives 4 and 7, each drawn at 0.8
				// scale, 0.3 of a digit width either side of centre and 0.1 of its height lower.
				// Since drawBitmap scales after translating, each digit keeps its top-left corner,
				// so its visual centre moves 10% of its size up and left. A level of 100 or more
				// draws no number.
				int levelTens = level / 10;
				int levelOnes = level % 10;
				drawBitmap(canvas, paint, levelBitmaps[levelTens], 0.8f, 255, contentPos[0] - levelBitmaps[0].getWidth() * 0.3f, contentPos[1] + levelBitmaps[0].getHeight() * 0.1f, 0.0f, 0.0f, false, 0);
				drawBitmap(canvas, paint, levelBitmaps[levelOnes], 0.8f, 255, contentPos[0] + levelBitmaps[0].getWidth() * 0.3f, contentPos[1] + levelBitmaps[0].getHeight() * 0.1f, 0.0f, 0.0f, false, 0);
			}
			
			// Each button shows its second image while its press flag is set; this gives pressed
			// feedback until an up, a cancel or a drift clears the flag.
			int closeButtonIndex = closePressed ? 1 : 0;
			drawBitmap(canvas, paint, closeButtonBitmaps[closeButtonIndex], 1.0f, 255, closeButtonPos[0], closeButtonPos[1], 0.0f, 0.0f, false, 0);
			
			int shareButtonIndex = sharePressed ? 1 : 0;
			drawBitmap(canvas, paint, shareButtonBitmaps[shareButtonIndex], 1.0f, 255, shareButtonPos[0], shareButtonPos[1], 0.0f, 0.0f, false, 0);
			drawBitmap(canvas, paint, shareTextBitmap, 1.0f, 255, shareButtonPos[0], shareButtonPos[1], 0.0f, 0.0f, false, 0);
			
			// For levels up to 6, a row of three slots fills one icon per two levels. Level 2 or 3
			// fills the first, 4 or 5 the second and 6 the third, while 0 or 1 leaves all empty.
			// Level 6 also adds lv6Bitmap 0.325 of the bar's width to the right of its centre.
			if (level <= 6) {
				drawBitmap(canvas, paint, bottomBitmap, 1.0f, 255, bottomPos[0], bottomPos[1], 0.0f, 0.0f, false, 0);
				if (level == 6) {
					drawBitmap(canvas, paint, lv6Bitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.325f, bottomPos[1] - bottomBitmap.getHeight() * 0.06f, 0.0f, 0.0f, false, 0);
				}
				drawBitmap(canvas, paint, iconBgBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.12f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				drawBitmap(canvas, paint, iconBgBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.17f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				drawBitmap(canvas, paint, iconBgBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.22f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				if (level >= 2) {
					drawBitmap(canvas, paint, lvIconBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.12f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				}
				if (level >= 4) {
					drawBitmap(canvas, paint, lvIconBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.17f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				}
				if (level >= 6) {
					drawBitmap(canvas, paint, lvIconBitmap, 1.0f, 255, bottomPos[0] + bottomBitmap.getWidth() * 0.22f, bottomPos[1] - bottomBitmap.getHeight() * 0.025f, 0.0f, 0.0f, false, 0);
				}
			}
		}
	}
	
	/**
	 * Returns true only for events that belong to a press on close or share; while the dialog is
	 * hidden, every event returns false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventHandled = false;
		if (visible) {
			int action = event.getAction();
			float pointerX = event.getX();
			float pointerY = event.getY();
			// a touch outside both the dialog and the share button dismisses the dialog
			boolean hitContent = hitTest(bgBitmap, bgPos[0], bgPos[1], pointerX, pointerY) || hitTest(shareButtonBitmaps[0], shareButtonPos[0], shareButtonPos[1], pointerX, pointerY);
			// This is sent once per gesture, on a touch down outside the dialog and share button.
			if (action == MotionEvent.ACTION_DOWN && !hitContent) {
				handler.sendEmptyMessage(40004);
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = pointerX;
				touchDownY = pointerY;
				// The unpressed images set the hit areas, and each button is tested on its own, so
				// overlapping areas would mark both as pressed.
				closePressed = hitTest(closeButtonBitmaps[0], closeButtonPos[0], closeButtonPos[1], pointerX, pointerY);
				if (closePressed) {
					touchActive = true;
					eventHandled = true;
				}
				sharePressed = hitTest(shareButtonBitmaps[0], shareButtonPos[0], shareButtonPos[1], pointerX, pointerY);
				if (sharePressed) {
					touchActive = true;
					eventHandled = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			// CANCEL shares UP's path but only clears the press, so a cancelled press on a button
			// does not trigger that button.
			case MotionEvent.ACTION_CANCEL:
				if (touchActive) {
					eventHandled = true;
					// An up on a pressed close button hides the dialog and sends 40004; share
					// hides it and sends 40014 and then 40004, so 40004 goes out for either
					// button.
					if (closePressed && action == MotionEvent.ACTION_UP) {
						visible = false;
						handler.sendEmptyMessage(40004);
					}
					if(sharePressed && action == MotionEvent.ACTION_UP)
					{
						visible = false;
						handler.sendEmptyMessage(40014);
						handler.sendEmptyMessage(40004);
					}
				} else {
					eventHandled = false;
				}
				// Press state is cleared on up and cancel whether or not a button fired, so each
				// gesture starts fresh.
				touchActive = false;
				closePressed = false;
				sharePressed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchActive) {
					eventHandled = true;
					// The drift limit scales with the screen; uniformScale 1.5 gives 22.5 px. Past
					// it the press is dropped, the button image reverts and the later up does
					// nothing.
					if (Math.abs(pointerX - touchDownX) > GameHelper.uniformScale * 15.0f || Math.abs(pointerY - touchDownY) > GameHelper.uniformScale * 15.0f) {
						touchActive = false;
						closePressed = false;
						sharePressed = false;
					}
				} else {
					// A move that is not part of a press returns false at once and is not claimed.
					return false;
				}
				break;
			// getAction is compared unmasked, so any other action, including pointer actions
			// carrying an index, ends up here and is not claimed.
			default:
				eventHandled = false;
				break;
			}
		}
		return eventHandled;
	}
	
	/**
	 * The design-space centre and bitmap half-size are multiplied by uniformScale before comparing
	 * with the raw touch point; the edges count as hits, and a null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float xW, float yW, float x, float y) {
		return bitmap != null && Math.abs(xW * GameHelper.uniformScale - x) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(yW * GameHelper.uniformScale - y) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
	}
	
	/**
	 * Centres the bitmap on (xW, yW), then scales it and may rotate it about its own centre. Alpha
	 * is clamped to 0..255, and the shared Paint goes back to 255 once drawn.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float xW, float yW, float offsetX, float offsetY, boolean isRotate, int degree) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int count = canvas.save();
			canvas.translate(xW - bitmap.getWidth() / 2 + offsetX, yW - bitmap.getHeight() / 2 + offsetY);
			canvas.scale(scale, scale);
			if(isRotate)
			  canvas.rotate(degree, 0.5f * bitmap.getWidth(), 0.5f * bitmap.getHeight()); 
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			paint.setAlpha(255);
			canvas.restoreToCount(count);
		}
	}
}
