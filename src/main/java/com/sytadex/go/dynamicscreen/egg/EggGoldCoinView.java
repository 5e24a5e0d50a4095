/*
 * Draws the coin counter panel and treats a tap on it as a request sent to the handler. Each draw
 * re-reads the count from PetStateStore.getInterval. It also re-reads the shared-preference flags
 * key_is_after_shared and key_is_got_the_gift while they are still false; once true, they stay
 * true for the life of the object. onTouchEvent tracks one press on the panel bitmap with a
 * 15-unit slop. A release sends 40001 when the gift flag is set; otherwise it plays sound 110 if
 * StatusFlags has sound on and sends 40025.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;

public class EggGoldCoinView {
	private int goldCount;

	private static final String[] coinBgNames = {
			"epm_gold_coin_bg" };

	private static final float[] coinRatio = { 0.25f, 0.325f };
	/**
	 * countPos and iconPos come from these ratios, while draw places the count relative to
	 * coinPos.
	 */
	public static final float[] countRatio ={ 0.184f, 0.295f };
	private static final float[] iconRatio ={ 0.335f, 0.295f };
	private static final int countColor = Color.parseColor("#ffee7a");
	private float[] coinPos = new float[2];
	private float[] countPos = new float[2];
	private float[] iconPos = new float[2];
	private Bitmap[] coinBitmaps;
	private Bitmap goldIcon;
	private Bitmap addButton;

	private int state;

	/*
	 * Shared prefs
	 */
	private SharedPreferences prefs;
	/**
	 * Latched flags: draw reads each one from prefs only while it is still false.
	 */
	private boolean afterShared;
	private boolean gotGift;

	/*
	 * Touch interaction
	 */
	private boolean touchActive;
	private float downX, downY;

	/*
	 * Handler
	 */
	private Handler handler;

	public EggGoldCoinView(Handler handler) {
		super();
		
		this.handler = handler;
		loadPrefs();
		initPositions();
		loadBitmaps();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Only events inside the panel bitmap reach the switch; an event outside leaves
		// touchActive unchanged and returns false.
		if (isHit(coinBitmaps[0], coinPos[0], coinPos[1], x, y)) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				touchActive = isHit(coinBitmaps[0], coinPos[0], coinPos[1], x, y);
				if (touchActive) {
					handled = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchActive) {
					float dx = Math.abs(x - downX);
					float dy = Math.abs(y - downY);
					// Moving more than 15 design units, scaled to pixels, cancels the press; at
					// uniformScale 2 the limit is 30 px.
					if (dx > 15 * GameHelper.uniformScale || dy > 15 * GameHelper.uniformScale) {
						touchActive = false;
					}
					handled = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				touchActive = false;
				break;
			case MotionEvent.ACTION_UP:
				// handled is not set in this branch, so a release returns false even when it sends
				// a message.
				if (touchActive) {
					touchActive = false;
					// Once the gift flag is set, the tap sends 40001 instead of the sound and
					// 40025.
					if (gotGift) {
						handler.sendEmptyMessage(40001);
					} else {
						if (StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
							SoundPlayer.getInstance(GameHelper.getContext()).playSound(110, 0);
						}
						handler.sendEmptyMessage(40025);
					}
				} else {
					touchActive = false;
					handled = false;
				}
				break;
			default:
				break;
			}
		}
		return handled;
	}

	/*
	 * Loading region
	 */
	private void loadBitmaps() {
		RawBitmapCache rawBitmapCache = RawBitmapCache
				.getInstance(GameHelper.getContext());
		if (rawBitmapCache != null) {
			// Four slots are allocated; index 0 holds the panel background that draw and isHit
			// use.
			coinBitmaps = new Bitmap[4];
			coinBitmaps[0] = rawBitmapCache.getBitmap(coinBgNames[0]);
			goldIcon = rawBitmapCache.getBitmap("gold_coin_icon");
			addButton = rawBitmapCache.getBitmap("gold_coin_add_button");
		}
	}

	private void initPositions() {
		coinPos[0] = GameHelper.designWidth * coinRatio[0];
		coinPos[1] = GameHelper.designHeight * coinRatio[1];
		countPos[0] = GameHelper.designWidth * countRatio[0];
		countPos[1] = GameHelper.designHeight * countRatio[1];
		iconPos[0] = GameHelper.designWidth * iconRatio[0];
		iconPos[1] = GameHelper.designHeight * iconRatio[1];
	}

	private void loadPrefs() {
		prefs = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name",
				Context.MODE_PRIVATE);
		afterShared = prefs.getBoolean("key_is_after_shared", false);
		gotGift = prefs.getBoolean("key_is_got_the_gift", false);
		// The count shown comes from PetStateStore.getInterval, read here and again on every draw.
		goldCount = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
	}

	/*
	 * Drawing region
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		goldCount = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
		if (!afterShared) {
			afterShared = prefs.getBoolean("key_is_after_shared", false);
		}
		if (!gotGift) {
			gotGift = prefs.getBoolean("key_is_got_the_gift", false);
		}


		// state is 0 before sharing and 1 after sharing but before the gift; after that it is 2,
		// or 3 while a press is active.
		if (!afterShared) {
			state = 0;
		} else if (!gotGift) {
			state = 1;
		} else {
			if (!touchActive) {
				state = 2;
			} else {
				state = 3;
			}
		}
		
		drawImage(canvas, paint, coinBitmaps[0], 1f, 1f, 255, coinPos[0], coinPos[1],
				0, 0, false, 0);

		// The count is centred 0.1 panel widths right of the panel centre and half a height below
		// it; a 200 by 80 panel at (180, 416) centres the text at (200, 456).
		drawText(canvas, paint, "" + goldCount, 1f, 255, coinPos[0] + 0.1f * coinBitmaps[0].getWidth(),  coinPos[1] + 0.5f * coinBitmaps[0].getHeight(),
				0, 0, countColor, 30f, false);
	}

	private void drawText(Canvas canvas, Paint paint, String scoreText,
			float scale, int alpha, float x, float y, float offsetX,
			float offsetY, int color, float textSize, boolean anchorLeftTop) {
		// Color is set before alpha because setColor also replaces the paint's alpha, so the
		// clamped alpha below is the one drawn.
		int canvasState = canvas.save();
		// set color for drawing text
		paint.setColor(color);
		paint.setTextSize(textSize);
		// translate
		if (anchorLeftTop) {
			canvas.translate(x + offsetX, y + offsetY);
		} else {
			canvas.translate(
					x - paint.measureText(scoreText) / 2 + offsetX,
					y - getTextHeight(textSize) / 2 + offsetY);
		}
		// scaling
		canvas.scale(scale, scale);
		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		// drawing
		canvas.drawText(scoreText, 0, 0, paint);
		// restore to unmodified paint
		paint.setAlpha(255);

		canvas.restoreToCount(canvasState);
	}

	public float getTextHeight(float textSize) {
		Paint paint = new Paint();
		// set text size for measuring
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	// draw with center anchor
	private void drawImage(Canvas canvas, Paint paint, Bitmap bitmap,
			float xScale, float yScale, int alpha, float x, float y,
			float offsetX, float offsetY, boolean doRotate, int degree) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int canvasState = canvas.save();
			canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y
					- bitmap.getHeight() / 2 + offsetY);
			// Unlike the text helper, x and y scale separately, around the bitmap's top-left
			// corner.
			canvas.scale(xScale, yScale);
			if (doRotate) {
				canvas.rotate(degree, bitmap.getWidth() * 0.5f,
						bitmap.getHeight() * 0.5f);
			}
			// alpha
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// restore to unmodified paint
			paint.setAlpha(255);

			canvas.restoreToCount(canvasState);
		}
	}

	/*
	 * Public helper methods
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float pointX,
			float pointY) {
		if (bitmap == null) {
			return false;
		}
		// Scales the design position and half-size by uniformScale into touch pixels before
		// comparing.
		if (Math.abs(x * GameHelper.uniformScale - pointX) <= bitmap.getWidth()
				* GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - pointY) <= bitmap.getHeight()
						* GameHelper.uniformScale * 0.5f) {
			return true;
		} else {
			return false;
		}
	}
}
