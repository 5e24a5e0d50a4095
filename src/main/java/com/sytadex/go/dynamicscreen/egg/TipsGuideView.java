/*
 * Draws a four-page tips overlay on a dimmed canvas and turns the pages from taps on its button.
 * step selects the page: pages 0 to 2 show a Next button and one text each, and page 3 shows an
 * icon and a Got it button. Once step passes 3, every draw call sends message 400091 to the
 * handler instead of drawing. Positions are fixed in design units at construction, and
 * isTouchOnBitmap scales them by uniformScale to compare them with touch coordinates. Touch stays
 * ignored until setTouchEnabled(true) is called.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

public class TipsGuideView {
	private int step = 0;
	private Handler handler;
	private float[] basePosition = new float[2];
	private float[] buttonPosition = new float[2];
	
	private float downX;
	private float downY;
	
	private boolean touchEnabled;
	private boolean nextPressed;
	private boolean gotItPressed;
	/**
	 * Fractions of the design size. On a 720x1280 design, the base sits at (360, 616.96) and the
	 * button at (554.4, 768).
	 */
	private static final float[] basePositionRatio = { 0.500f, 0.482f };
	private static final float[] buttonPositionRatio = { 0.77f, 0.6f };
	private Bitmap tipsBackground;
	private Bitmap nextButton;
	private Bitmap gotItButton;
	private Bitmap tipsIcon;
	
	public TipsGuideView(Handler handler) {
		this.handler = handler;
		disableTouch();
		loadBitmaps();
		// Reads GameHelper's design size as it is now and never recomputes it, so a later
		// orientation change does not move anything.
		computePositions();
	}
	
	private void disableTouch() {
		touchEnabled = false;
	}
	
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
	
	private void computePositions() {
		basePosition[0] = GameHelper.designWidth * basePositionRatio[0];
		basePosition[1] = GameHelper.designHeight * basePositionRatio[1];
		buttonPosition[0] = GameHelper.designWidth * buttonPositionRatio[0];
		buttonPosition[1] = GameHelper.designHeight * buttonPositionRatio[1];
	}
	
	/**
	 * A bitmap missing from the cache stays null; drawBitmap then skips it and isTouchOnBitmap
	 * reports no hit.
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if(cache != null) {
			tipsBackground = cache.getBitmap("status_tipsguide_bg");
			nextButton = cache.getBitmap("status_tipsguide_next");
			gotItButton = cache.getBitmap("status_tipsguide_gotit");
			tipsIcon = cache.getBitmap("status_tipsguide_icon");
		}
	}
	
	public void draw(Camera cam, Matrix matrix, Canvas canvas, Paint paint) {
		if(step > 3) {
			handler.sendEmptyMessage(400091);
		} else {
			// The save and restore keep the canvas state unchanged; the semi-transparent black
			// tints everything already drawn beneath the overlay.
			int count = canvas.save();
			canvas.drawColor(0x78000000);
			canvas.restoreToCount(count);
			
			// draw tips bg
			drawBitmap(canvas, paint, tipsBackground, 1, 255, 
					basePosition[0], basePosition[1], 0, 0,
					false, 0);
			
			// draw next button
			if(step < 3) {
				// A pressed button is drawn at 1.1 scale. drawBitmap scales after moving to the
				// top-left corner, so the button grows right and down rather than around its
				// centre.
				if(nextPressed) {
					drawBitmap(canvas, paint, nextButton, 1.1f, 255,
							buttonPosition[0], buttonPosition[1], 0, 0,
							false, 0);
				} else {
					drawBitmap(canvas, paint, nextButton, 1, 255,
							buttonPosition[0], buttonPosition[1], 0, 0,
							false, 0);
				}
				// The x is the button centre minus half the label's bounds width and 33, and
				// drawText centres the label again on that point, which places it left of the
				// button centre.
				drawText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_nextpage)
						, 1, 255, buttonPosition[0] - getTextWidth(28, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_nextpage)) / 2
						- 33, buttonPosition[1] + 28,
						0, 0, 0xFF757067, 28, false);
			} else {
				drawBitmap(canvas, paint, tipsIcon, 1, 255,
						basePosition[0], basePosition[1] - 125, 0, 0,
						false, 0);
				
				// draw got it
				if(gotItPressed) {
					drawBitmap(canvas, paint, gotItButton, 1.1f, 255,
							buttonPosition[0], buttonPosition[1], 0, 0,
							false, 0);
				} else {
					drawBitmap(canvas, paint, gotItButton, 1, 255,
							buttonPosition[0], buttonPosition[1], 0, 0,
							false, 0);
				}
				drawText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_gotit)
						, 1, 255, buttonPosition[0] - getTextWidth(28, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_gotit)) / 2
						- 28, buttonPosition[1] + 28,
						0, 0, 0xFF757067, 28, false);
			}
			
			
			// draw tips text
			if(step == 0) {
				// Each text block starts 218 units left of and 145 above the base point and wraps
				// at 422 units.
				drawWrappedText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_text1)
						, 1, 255, basePosition[0] - 218, basePosition[1] - 145,
						0, 0, 0xFF757067, 36, 422);
			} else if(step == 1) {
				drawWrappedText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_text2)
						, 1, 255, basePosition[0] - 218, basePosition[1] - 145,
						0, 0, 0xFF757067, 36, 422);
			} else if(step == 2) {
				drawWrappedText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_text3)
						, 1, 255, basePosition[0] - 218, basePosition[1] - 145,
						0, 0, 0xFF757067, 36, 422);
			} else if (step == 3) {
				// Starts at the base point's height rather than 145 above it, below the icon drawn
				// at 125 above.
				drawWrappedText(canvas, paint, GameHelper.getContext().getResources().getString(R.string.status_tipsguide_text4)
						, 1, 255, basePosition[0] - 218, basePosition[1],
						0, 0, 0xFF757067, 36, 422);
			}
		}
	}
	
	/**
	 * Centres the image on (x, y) plus the offsets, then scales and optionally rotates it about
	 * its own centre. Alpha is clamped to 0..255 and reset to 255 afterwards because the paint is
	 * shared across calls.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap image, float scale, int alpha,
			float x, float y, float offsetX, float offsetY, boolean rotate, int rotateDegree) {
		if(image == null || image.isRecycled()) {
			return;
		}

		int count = canvas.save();

		canvas.translate(x - (image.getWidth() / 2) + offsetX, y - (image.getHeight() / 2) + offsetY);
		canvas.scale(scale, scale);
		if(rotate) {
			canvas.rotate(rotateDegree, 0.5f * image.getWidth(), 0.5f * image.getHeight());
		}
		
		if(alpha < 0) {
			paint.setAlpha(0);
		} else if(alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}

		canvas.drawBitmap(image, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	}
	
	private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha,
			float x, float y, float offsetX, float offsetY, int color, float pixelSize, boolean noXOffset) {

		int count = canvas.save();

		paint.setTextSize(pixelSize);
		if(noXOffset) {
			canvas.translate(x + offsetX, y + offsetY);
		} else {
			// Centres the text on x at the current text size and lifts the baseline by half the
			// default font's line height.
			canvas.translate(x - (paint.measureText(text) / 2) + offsetX, y - getTextHeight(pixelSize) / 2 + offsetY);
		}
		canvas.scale(scale, scale);

		if(alpha < 0) {
			paint.setAlpha(0);
		} else if(alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		paint.setColor(color);
		canvas.drawText(text, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	}
	
	private void drawWrappedText(Canvas canvas, Paint globalPaint, String text, float scale, int alpha,
			float x, float y, float offsetX, float offsetY, int color, float pixelSize, int width) {

		int count = canvas.save();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(pixelSize);
		textPaint.setTypeface(globalPaint.getTypeface());

		canvas.translate(x + offsetX, y + offsetY);
		canvas.scale(scale, scale);

		if(alpha < 0) {
			textPaint.setAlpha(0);
		} else if(alpha > 255) {
			textPaint.setAlpha(255);
		} else {
			textPaint.setAlpha(alpha);
		}
		
		textPaint.setColor(color);

		// Each wrapped line is centred within the given width, starting from the translated
		// origin.
		StaticLayout layout = new StaticLayout(text, textPaint, width, 
				Layout.Alignment.ALIGN_CENTER, 1, 0.0f, false);
		layout.draw(canvas);
		textPaint.setAlpha(255);
		canvas.restoreToCount(count);
	}
	
	/**
	 * Uses a new default Paint, so the result reflects the default typeface, not the drawing
	 * paint's.
	 */
	public float getTextHeight(float pixelSize) {
		Paint paint = new Paint();
		paint.setTextSize(pixelSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}
	
	/**
	 * Returns the tight glyph bounds in the default typeface, which can be narrower than the
	 * advance width from measureText.
	 */
	private int getTextWidth(int pixelSize, String text) {
		Paint paint = new Paint();
		paint.setTextSize(pixelSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(!touchEnabled) {
			return false;
		}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		// A down anywhere is consumed so the rest of the gesture arrives here; only a down on the
		// current page's button marks it pressed.
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			if(step < 3) {
				nextPressed = isTouchOnBitmap(nextButton, buttonPosition[0], buttonPosition[1], x, y);
				if(nextPressed) {
				}
			} else {
				gotItPressed = isTouchOnBitmap(gotItButton, buttonPosition[0], buttonPosition[1], x, y);
				if(gotItPressed) {
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if(nextPressed || gotItPressed) {
				// set not pressed if moved more than 15 scaled pixels
				float distanceX = Math.abs(x - downX);
				float distanceY = Math.abs(y - downY);
				// The threshold scales with the screen: at uniformScale 1.5, a move of more than
				// 22.5 pixels on either axis drops the press.
				if(distanceX > 15 * GameHelper.uniformScale || distanceY > 15 * GameHelper.uniformScale) {
					nextPressed = false;
					gotItPressed = false;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL only clears the press and does not advance the page. After a press is released
			// or cancelled the method returns false.
			if(nextPressed || gotItPressed) {
				if(action == MotionEvent.ACTION_UP) {
					step++;
				}
				if(step > 3) {
				}
				nextPressed = false;
				gotItPressed = false;
			} else {
				return true;
			}
			break;
		}
		return false;
	}
	
	/**
	 * Treats the bitmap as a rectangle centred on the design point scaled to screen pixels. At
	 * uniformScale 1.5 the button centre maps to (831.6, 1152). For a 200-pixel-wide bitmap the
	 * half width is 150, so a touch at x 700 counts as a hit (131.6 ≤ 150).
	 */
	public boolean isTouchOnBitmap(Bitmap image, float x, float y, float tx, float ty) {
		if(image == null) {
			return false;
		}
		return (Math.abs(GameHelper.uniformScale * x - tx)) <= image.getWidth() * GameHelper.uniformScale * 0.5f
				&& (Math.abs(GameHelper.uniformScale * y - ty)) <= image.getHeight() * GameHelper.uniformScale * 0.5f;
	}
}
