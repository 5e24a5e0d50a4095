/*
 * Draws a header near the upper left made of an icon and an outlined label, both chosen by
 * screenState, which starts at 10001 and is replaced through setScreenState. The constructor
 * computes the icon centre from GameHelper's design size, loads the icon bitmaps and reads the pet
 * name once from PetStateStore. In draw, 10001 shows the home icon with the pet name, 10003 shows
 * the shop icon with a fixed label, and 10002 and 10004 show the same status icon with labelText.
 * Any other state draws nothing.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

public class CurrentScreenView {
	private Handler handler;
	
	private static final float[] posRatio = {
		0.2f, 0.2f
	};
	
	private static final String[] homeImageNames = { "main_current_screen_home_1", "main_current_screen_home_1" };
	private static final String[] statusImageNames = {
		"main_current_screen_status_1", "main_current_screen_status_2"
	};
	private static final String[] shopImageNames = {
		"main_current_screen_shop"
	};
	/**
	 * The outline colour passed to drawText as edgeColor; the fill drawn over it is white.
	 */
	private static final int textColor = Color.parseColor("#3882db");
	private float[] iconPos = new float[2];
	private Bitmap[] homeBitmaps;
	private Bitmap[] shopBitmaps;
	private Bitmap[] statusBitmaps;
	private int screenState;
	private String defaultLabel;
	private String labelText;
	private String shopLabel;
	
	public CurrentScreenView(Handler handler) {
		this.handler = handler;
		initState();
	}
	
	private void updatePositions() {
		iconPos[0] = GameHelper.designWidth * posRatio[0];
		iconPos[1] = GameHelper.designHeight * posRatio[1];
	}
	
	/**
	 * The label is read from PetStateStore once, here. labelText is assigned only here, so it always
	 * equals the default label.
	 */
	private void initState() {
		updatePositions();
		loadBitmaps();
		defaultLabel = PetStateStore.getInstance(GameHelper.getContext()).getPetName();
		labelText = defaultLabel;
		shopLabel = "Shop";
		screenState = 10001;
	}
	
	public void setScreenState(int state) {
		screenState = state;
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		switch (screenState) {
		case 10001:
			drawBitmap(canvas, paint, homeBitmaps[0], 1.0f,1.0f, 255, iconPos[0], iconPos[1], 0.0f, 0.0f, false, 0);
			// The label anchor sits half the home icon's width to the right of the icon centre and
			// 18% of its height below it. Every case measures from homeBitmaps[0], so all labels
			// share one anchor whatever icon is shown.
			drawText(canvas, paint, defaultLabel, 1.0f, 255, iconPos[0] + homeBitmaps[0].getWidth() * 0.5f, iconPos[1] + homeBitmaps[0].getHeight() * 0.18f, 0.0f, 0.0f, Color.WHITE, 60f, true, 4.0f,textColor);
			break;
		case 10003:
			drawBitmap(canvas, paint, shopBitmaps[0], 1.0f,1.0f, 255, iconPos[0], iconPos[1], 0.0f, 0.0f, false, 0);
			drawText(canvas, paint, shopLabel, 1.0f, 255, iconPos[0] + homeBitmaps[0].getWidth() * 0.5f, iconPos[1] + homeBitmaps[0].getHeight() * 0.18f, 0.0f, 0.0f, Color.WHITE, 60f, true, 4.0f,textColor);
			break;
		case 10002:
			drawBitmap(canvas, paint, statusBitmaps[0], 1.0f,1.0f, 255, iconPos[0], iconPos[1], 0.0f, 0.0f, false, 0);
			drawText(canvas, paint, labelText, 1.0f, 255, iconPos[0] + homeBitmaps[0].getWidth() * 0.5f, iconPos[1] + homeBitmaps[0].getHeight() * 0.18f, 0.0f, 0.0f, Color.WHITE, 60f, true, 4.0f, textColor);
			break;
		case 10004:
			drawBitmap(canvas, paint, statusBitmaps[0], 1.0f,1.0f, 255, iconPos[0], iconPos[1], 0.0f, 0.0f, false, 0);
			drawText(canvas, paint, labelText, 1.0f, 255, iconPos[0] + homeBitmaps[0].getWidth() * 0.5f, iconPos[1] + homeBitmaps[0].getHeight() * 0.18f, 0.0f, 0.0f, Color.WHITE, 60f, true, 4.0f, textColor);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The arrays are sized to match the name tables, and drawBitmap skips any entry left null.
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {			
			homeBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				homeBitmaps[i] = cache.getBitmap(homeImageNames[i]);
			}
			statusBitmaps = new Bitmap[2];
			for(int i=0;i<2;++i)
			{
				statusBitmaps[i] = cache.getBitmap(statusImageNames[i]);
			}
			shopBitmaps = new Bitmap[1];
			for(int i=0;i<1;++i)
			{
				shopBitmaps[i] = cache.getBitmap(shopImageNames[i]);
			}
		}
	}
	
	/**
	 * Translates so the bitmap is centred on (xW, yW), then passes hscale and wscale to
	 * canvas.scale as x then y. Because scaling comes after the translate, a factor other than 1
	 * grows the image from its top-left corner, not its centre.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float hscale, float wscale,int alpha, float xW, float yW, float offsetX, float offsetY, boolean isRotate, int degree) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int count = canvas.save();
			canvas.translate(xW - bitmap.getWidth() / 2 + offsetX, yW - bitmap.getHeight() / 2 + offsetY);
			canvas.scale(hscale, wscale);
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
	
	// draws the text eight times shifted around in edgeColor for an outline, then once in mainColor
	private void drawText(Canvas canvas, Paint paint, String string, float scale, int alpha, float xW, float yW, float offsetX, float offsetY, int mainColor, float textSize,boolean isAlignCenter, float paintWidth, int edgeColor) {
		// With isAlignCenter true the text origin is placed exactly at (xW, yW); with false it is
		// moved left by half the measured width and up by half the font height. Alpha is reset to
		// 255 on exit, but the Paint keeps mainColor and textSize for the caller's next draw.
		int count = canvas.save();
		paint.setTextSize(textSize);
		if(isAlignCenter)
			canvas.translate(xW + offsetX,  yW + offsetY);
		else
			canvas.translate(xW - paint.measureText(string) / 2.0f + offsetX,  yW - measureTextHeight(textSize) / 2.0f + offsetY);
		canvas.scale(scale, scale);
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		paint.setColor(edgeColor);
		// With paintWidth 4, the eight copies sit 4 px off along each axis and diagonal, so the
		// edge colour shows as a ring about 4 px wide around the fill drawn last.
		canvas.drawText(string, 0.0f, -paintWidth, paint);
		canvas.drawText(string, 0.0f, paintWidth, paint);
		canvas.drawText(string, -paintWidth, 0.0f, paint);
		canvas.drawText(string, paintWidth, 0.0f, paint);
		canvas.drawText(string, paintWidth, paintWidth, paint);
		canvas.drawText(string, paintWidth, -paintWidth, paint);
		canvas.drawText(string, -paintWidth, paintWidth, paint);
		canvas.drawText(string, -paintWidth, -paintWidth, paint);
		paint.setColor(mainColor);
		canvas.drawText(string, 0.0f, 0.0f, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	}
	
	/**
	 * Uses a fresh default Paint, so only textSize affects the result and the caller's typeface
	 * does not; an ascent of -55.7 and a descent of 14.6 give ceil(70.3) = 71.
	 */
	public float measureTextHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent); 
	}
}
