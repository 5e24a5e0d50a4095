/*
 * Shows a popup over a dimmed screen with three text lines and play, gold and close buttons, and
 * reports button taps as Handler messages. The constructor must run after GameHelper's context and
 * design size are ready. It loads bitmaps from the raw bitmap cache, turns fractional positions
 * into design pixels, and replaces the inline default strings with strings from the context's
 * resources. When visible, draw paints the dim layer, background, text and buttons in that order.
 * onTouchEvent tracks one press from DOWN to UP, drops it if the finger moves too far, and on
 * release hides the dialog and sends the pressed button's message.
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

/**
 * Dialog dislplaying when buying a item but gold not enough.
 * 
 */
public class ShopNotEnoughGoldDialog {

	/**
	 * (x, y) fractions of the design size; the two main buttons sit side by side at 0.33 and 0.67
	 * of the width, at the same height.
	 */
	private static final float[] BG_POS = new float[] { 360f / 720, 608f / 1280 };

	private static final String GAME_BTN_IMAGE_NAMES[] = {
			"shop_dialog_game_btn",
			"shop_dialog_game_btn_pressed"
	};

	private static final float[] GAME_BTN_POS = new float[] { 0.33f, 0.555f };

	private static final String GOLD_BTN_IMAGE_NAMES[] = {
			"shop_dialog_gold_btn",
			"shop_dialog_gold_btn_pressed"
	};

	private static final float[] GOLD_BTN_POS = new float[] { 0.67f, 0.555f };

	private static final float[] NOT_ENOUGH_TEXT_POS = new float[] { 0.5f,
			0.4f };

	private static final float[] HINT_TEXT_POS = new float[] { 0.5f,
			0.46f };

	private static final float[] PLAY_TEXT_POS = new float[] { 0.5f,
			0.52f };

	private static final String CLOSE_BTN_IMAGE_NAMES[] = {
			"epm_dialog_button_close",
			"epm_dialog_button_close_press"
	};

	private static final float[] CLOSE_BTN_POS = new float[] { 0.81f, 0.36f };

	/**
	 * ARGB black with alpha 0x77 (119 of 255), so the screen behind shows through darkened.
	 */
	private static final int DIM_COLOR = Color.parseColor("#77000000");

	private Handler handler;

	// ---------------------------------------------------

	private boolean visible;

	// ------------- Resources

	// bitmaps
	private Bitmap bgBitmap;
	private Bitmap[] gameBtnBitmaps;
	private Bitmap[] goldBtnBitmaps;
	private Bitmap[] closeBtnBitmaps;

	// ------------- Position

	// positions
	private float[] bgPos = new float[2];
	private float[] gameBtnPos = new float[2];
	private float[] goldBtnPos = new float[2];
	private float[] closeBtnPos = new float[2];
	/**
	 * Fallback text that is used only until loadTexts runs at the end of the constructor.
	 */
	private String notEnoughLine1 = "No enough coins.";
	private float[] notEnoughTextPos = new float[2];
	private String notEnoughLine2 = "Go to play mini games";
	private float[] hintTextPos = new float[2];
	private String notEnoughLine3 = "to earn some.";
	private float[] playTextPos = new float[2];
	private String playButtonLabel = "Play Games";
	private String getGoldLabel = "Get the gold";

	// ------------- State

	private boolean gameBtnPressed;
	private boolean goldBtnPressed;
	private boolean closeBtnPressed;
	private boolean touching;
	private float touchDownX;
	private float touchDownY;

	// ---------------------------------------------------

	public ShopNotEnoughGoldDialog(Handler handler) {
		this.handler = handler;

		// loadTexts comes last and overwrites the field defaults; bitmaps and positions do not
		// depend on each other.
		reset();
		loadBitmaps();
		computePositions();
		loadTexts();
	}

	private void reset() {
		visible = false;
	}

	private void loadTexts() {
		notEnoughLine1 = GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_1);
		notEnoughLine2 = GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_2);
		notEnoughLine3 = GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_3);

		playButtonLabel = GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_button_play_game_content);
		getGoldLabel = GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_button_get_the_gold_content);
	}

	/**
	 * Sets visibility only; any press state is left as is.
	 */
	public void setVisible(boolean v) {
		visible = v;
	}

	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		// Without a cache, all bitmaps and arrays stay null.
		if (cache != null) {
			bgBitmap = cache.getBitmap("shop_dialog_bg");

			gameBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				gameBtnBitmaps[i] = cache.getBitmap(GAME_BTN_IMAGE_NAMES[i]);
			}

			goldBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				goldBtnBitmaps[i] = cache.getBitmap(GOLD_BTN_IMAGE_NAMES[i]);
			}
			closeBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				closeBtnBitmaps[i] = cache
						.getBitmap(CLOSE_BTN_IMAGE_NAMES[i]);
			}
		}
	}

	private void computePositions() {
		bgPos[0] = GameHelper.designWidth * BG_POS[0];
		bgPos[1] = GameHelper.designHeight * BG_POS[1];
		
		notEnoughTextPos[0] = GameHelper.designWidth * NOT_ENOUGH_TEXT_POS[0];
		notEnoughTextPos[1] = GameHelper.designHeight * NOT_ENOUGH_TEXT_POS[1];

		hintTextPos[0] = GameHelper.designWidth * HINT_TEXT_POS[0];
		hintTextPos[1] = GameHelper.designHeight * HINT_TEXT_POS[1];

		playTextPos[0] = GameHelper.designWidth * PLAY_TEXT_POS[0];
		playTextPos[1] = GameHelper.designHeight * PLAY_TEXT_POS[1];
		
		gameBtnPos[0] = GameHelper.designWidth * GAME_BTN_POS[0];
		gameBtnPos[1] = GameHelper.designHeight * GAME_BTN_POS[1];
		
		goldBtnPos[0] = GameHelper.designWidth * GOLD_BTN_POS[0];
		goldBtnPos[1] = GameHelper.designHeight * GOLD_BTN_POS[1];
		
		closeBtnPos[0] = GameHelper.designWidth * CLOSE_BTN_POS[0];
		closeBtnPos[1] = GameHelper.designHeight * CLOSE_BTN_POS[1];
		

	}

	/**
	 * The dim fill covers the whole clip before anything else is drawn, so the dialog appears over
	 * a darkened screen.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (visible) {
			// dim
			int tmpLayerCount = canvas.save();
			canvas.drawColor(DIM_COLOR);
			canvas.restoreToCount(tmpLayerCount);

			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPos[0], bgPos[1],
					0f, 0f, false, 0);

			drawText(canvas, paint, notEnoughLine1, 1.0f, 255, notEnoughTextPos[0], notEnoughTextPos[1], 0f, 0f, 
					Color.WHITE, 40f, false);
			
			drawText(canvas, paint, notEnoughLine2, 1.0f, 255, hintTextPos[0], hintTextPos[1], 0f, 0f, 
					Color.WHITE, 40f, false);
			
			drawText(canvas, paint, notEnoughLine3, 1.0f, 255, playTextPos[0], playTextPos[1], 0f, 0f, 
					Color.WHITE, 40f, false);
			// game btn
			int tmpIndex = gameBtnPressed ? 1 : 0;
			drawBitmap(canvas, paint, gameBtnBitmaps[tmpIndex], 1.0f, 255,
					gameBtnPos[0], gameBtnPos[1], 0f, 0f, false, 0);
			
			// The label centre sits 0.3 of the button's unpressed height below the button centre,
			// e.g. 30 px lower for a 100 px button, and keeps that offset while pressed.
			drawText(canvas, paint, playButtonLabel, 1.0f,
					255, gameBtnPos[0], gameBtnPos[1] + gameBtnBitmaps[0].getHeight() * 0.3f, 0f, 0f, Color.parseColor("#2b5285"), 28f,
					false);
			
			// gold btn
			tmpIndex = goldBtnPressed ? 1 : 0;
			drawBitmap(canvas, paint, goldBtnBitmaps[tmpIndex], 1.0f, 255,
					goldBtnPos[0], goldBtnPos[1], 0f, 0f, false, 0);
			
			drawText(canvas, paint, getGoldLabel, 1.0f,
					255, goldBtnPos[0], goldBtnPos[1] + goldBtnBitmaps[0].getHeight() * 0.3f, 0f, 0f, Color.parseColor("#2b5285"), 28f,
					false);
			// close btn
			tmpIndex = closeBtnPressed ? 1 : 0;
			drawBitmap(canvas, paint, closeBtnBitmaps[tmpIndex], 1.0f, 255,
					closeBtnPos[0], closeBtnPos[1], 0f, 0f, false, 0);
		}
	}

	/**
	 * Returns true only for a touch that began on a button and for that touch's later MOVE, UP or
	 * CANCEL, so touches elsewhere reach other handlers after the outside-tap message.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (visible) {
			int action = event.getAction();
			float touchX = event.getX();
			float touchY = event.getY();

			// A touch down outside the background sends this message, and the event still goes on
			// to the switch below.
			if(action == MotionEvent.ACTION_DOWN && !isHit(bgBitmap, bgPos[0], bgPos[1], touchX, touchY)) {
				handler.sendEmptyMessage(40017);
			}
			
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				touchDownX = touchX;
				touchDownY = touchY;
				// All three buttons are tested; if their boxes overlapped, more than one could be
				// marked, and each would then fire on UP.
				goldBtnPressed = isHit(goldBtnBitmaps[0], goldBtnPos[0], goldBtnPos[1], touchX, touchY);
				gameBtnPressed = isHit(gameBtnBitmaps[0], gameBtnPos[0], gameBtnPos[1], touchX,
						touchY);
				closeBtnPressed = isHit(closeBtnBitmaps[0], closeBtnPos[0], closeBtnPos[1], touchX, touchY);
				
				if (gameBtnPressed || goldBtnPressed || closeBtnPressed) {
					touching = true;
					handled = true;
				}
				break;
			}

			// CANCEL clears the press like UP but fires no button. On UP, each
			// held button hides the dialog and sends its own message.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (touching) {
					if (action == MotionEvent.ACTION_UP && gameBtnPressed) {
						visible = false;

						handler.sendEmptyMessage(40015);
					}
					if (action == MotionEvent.ACTION_UP && goldBtnPressed) {
						visible = false;

						handler.sendEmptyMessage(40001);
					}
					
					if(action == MotionEvent.ACTION_UP && closeBtnPressed) {
						visible = false;
						
						handler.sendEmptyMessage(40017);
					}
					handled = true;
				} else {
					handled = false;
				}
				// Reset after every UP or CANCEL so the next gesture starts clean.
				touching = false;
				gameBtnPressed = false;
				goldBtnPressed = false;
				closeBtnPressed = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (touching) {
					// The slop is 15 scaled units; e.g. at uniformScale 1.5 a 23 px drag drops the
					// press, and the following UP then fires nothing.
					if (Math.abs(touchX - touchDownX) > 15
							* GameHelper.uniformScale
							|| Math.abs(touchY - touchDownY) > 15
									* GameHelper.uniformScale) {
						// consider the touch as moved if the finger moved a
						// little
						touching = false;
						gameBtnPressed = false;
						goldBtnPressed = false;
						closeBtnPressed = false;
					}
					handled = true;
				}
				break;
			}
			}
		}

		return handled;
	}

	/**
	 * Centred box test in touch coordinates: the design position and the half-size are both
	 * multiplied by uniformScale; edges count as hits and a null bitmap never hits.
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float touchX,
			float touchY) {
		if (bitmap == null) {
			return false;
		}

		return Math.abs(x * GameHelper.uniformScale - touchX) <= bitmap.getWidth()
				* GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - touchY) <= bitmap
						.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	// ---------------------------------------------------

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float x, float y, float pivotOffsetX,
			float pivotOffsetY, boolean enableRotation, int rotate) {
		// Returns before touching the canvas for a null or recycled bitmap; otherwise the saved
		// canvas state and alpha 255 are restored afterwards.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		int tmpLayerCount = canvas.save();

		// move to bitmap position
		canvas.translate(x - (bitmap.getWidth() / 2) + pivotOffsetX, y
				- bitmap.getHeight() / 2 + pivotOffsetY);

		// scale
		canvas.scale(scale, scale);

		// rotate
		if (enableRotation) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f,
					bitmap.getHeight() * 0.5f);
		}

		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}

		// draw...
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// reset to default alpha
		paint.setAlpha(255);

		canvas.restoreToCount(tmpLayerCount);
	}

	/**
	 * With hasset false, centres the text on (x, y) using its measured width and the font height;
	 * with true, (x, y) is used as the baseline start. Text size and colour stay set on the shared
	 * paint after return, and only alpha is reset.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, float scale,
			int alpha, float x, float y, float pivotOffsetX, float pivotOffsetY,
			int color, float textSize, boolean hasset) {
		// save state
		int tmpLayerCount = canvas.save();

		paint.setTextSize(textSize);

		if (hasset) {
			// move to position
			canvas.translate(x + pivotOffsetX, y + pivotOffsetY);
		} else {
			// The y shift uses the full font height, e.g. a 40 px height puts the baseline 20 px
			// above y.
			canvas.translate(
					x - paint.measureText(text) / 2.0f + pivotOffsetX,
					y - measureTextHeight(textSize) / 2.0f + pivotOffsetY);
		}

		// scale
		canvas.scale(scale, scale);

		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}

		// set color
		paint.setColor(color);

		// draw...
		canvas.drawText(text, 0, 0, paint);

		// reset to default alpha
		paint.setAlpha(255);

		// restore state
		canvas.restoreToCount(tmpLayerCount);
	}

	/**
	 * Measures with a fresh Paint, so the result depends only on the size and the default
	 * typeface, not on the shared paint, and is rounded up to a whole pixel.
	 */
	public float measureTextHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}

}
