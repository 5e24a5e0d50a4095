/*
 * Draws a modal info panel over a dimmed screen and reports its dismissal to the owner's Handler.
 * The panel shows a background, one of two level images chosen by a numeric variant, a centred
 * wrapped message and a close button. Every position is a fixed fraction of the design size,
 * computed once in the constructor. draw and onTouchEvent share the visible, touching and
 * closePressed flags: a down on the close button arms it, drifting more than 15 scaled pixels
 * disarms it, and an up while still armed hides the panel and sends message 40044. setVariant
 * picks the image and rewrites the message; until it is called the variant is 30033 but the
 * message is the resource string as loaded.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

public class EggGoodsInfoDialog 
{
	private Handler handler;
	
	private Bitmap bgBitmap;	
	private Bitmap lv6Bitmap;
	private Bitmap lv16Bitmap;
	private Bitmap[] closeBitmaps;
	/**
	 * Gates both drawing and touch handling; while false, draw does nothing and onTouchEvent
	 * returns false.
	 */
	private boolean visible;	
	/**
	 * True only from a down on the close button until the next up, cancel or drift past the
	 * tolerance.
	 */
	private boolean touching;	
	private boolean closePressed;
	private float downX;
	private float downY;
	/**
	 * Only 30033 and 30034 draw a level image; any other value draws the background, text and
	 * close button alone.
	 */
	private int variant;
	
	/**
	 * Fractions of design width and height for the background's centre; with a 720×1280 design the
	 * centre is (360, 608).
	 */
	private static final float[] bgRatio = {0.5f, 0.475f};
	private float[] bgPos = new float[2];
	
	private static final float[] lv6ImageRatio = {0.52f, 0.550f};
	private float[] lv6ImagePos = new float[2];
	private static final float[] lv16ImageRatio = {0.50f, 0.550f};
	private float[] lv16ImagePos = new float[2];
	
	/**
	 * Placeholder only; the constructor replaces it through loadMessage.
	 */
	private String message = "The magic pill will bring Pululu to level XX instantly.";
	
	private static final String[] closeButtonImages = {"epm_dialog_button_close", "epm_dialog_button_close_press"};
	private static final float[] closeButtonRatio = {0.810f, 0.360f};
	private float[] closeButtonPos = new float[2];
	
	/**
	 * ARGB black with alpha 0x77, i.e. 119 of 255, so the scene behind stays partly visible.
	 */
	private static final int overlayColor = Color.parseColor("#77000000");
	private TextPaint textPaint;
	
	/**
	 * initPaint must run first, since it sets visible and the default variant; positions read the
	 * design size once, so later changes to it are not picked up.
	 */
	public EggGoodsInfoDialog(Handler handler)
	{
		this.handler = handler;
		initPaint();
		loadBitmaps();
		initPositions();
		loadMessage();
	}
	
	private void initPaint()
	{
		visible = false;
		variant = 30033;
		
		textPaint = new TextPaint();
		textPaint.setFilterBitmap(true);
		// Because textPaint is built here, the fallback branch in drawText does not run while this
		// field stays set.
		SceneUtils.applyGameFont(textPaint, GameHelper.getContext());
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(2f);
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	private void loadMessage()
	{
		Context context = GameHelper.getContext();
		// The string still holds its XX marker here; setVariant substitutes the level number.
		message = context.getString(R.string.goods_info_lv6_lv16);
	}
	
	public void setVisible(boolean bVisible)
	{
		visible = bVisible;
	}
	
	private void loadBitmaps()
	{
		// With no cache every bitmap stays null; drawBitmap skips null bitmaps and hitTest treats
		// them as missed.
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null)
		{
			bgBitmap = cache.getBitmap("shop_dialog_bg");
			lv6Bitmap = cache.getBitmap("goods_info_dialog_lv6");
			lv16Bitmap = cache.getBitmap("goods_info_dialog_lv16");
			closeBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i)
			{
				closeBitmaps[i] = cache.getBitmap(closeButtonImages[i]);
			}
		}
	}
	
	private void initPositions()
	{		
		bgPos[0] = GameHelper.designWidth * bgRatio[0];
		bgPos[1] = GameHelper.designHeight * bgRatio[1];
		
		lv6ImagePos[0] = GameHelper.designWidth * lv6ImageRatio[0];
		lv6ImagePos[1] = GameHelper.designHeight * lv6ImageRatio[1];
		
		lv16ImagePos[0] = GameHelper.designWidth * lv16ImageRatio[0];
		lv16ImagePos[1] = GameHelper.designHeight * lv16ImageRatio[1];
		
		closeButtonPos[0] = GameHelper.designWidth * closeButtonRatio[0];
		closeButtonPos[1] = GameHelper.designHeight * closeButtonRatio[1];
	}
	
	/**
	 * Layers are painted overlay, background, level image, text, then close button, so each later
	 * one covers the earlier ones.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			drawEliminatedBBBackground(canvas);
			
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPos[0], bgPos[1], 0, 0, false, 0);
				
			switch (variant)
			{
				case 30033:
					drawBitmap(canvas, paint, lv6Bitmap, 1.0f, 255, lv6ImagePos[0], lv6ImagePos[1], 0, 0, false, 0);
					break;
				case 30034:
					drawBitmap(canvas, paint, lv16Bitmap, 1.0f, 255, lv16ImagePos[0], lv16ImagePos[1], 0, 0, false, 0);
					break;					
			}
			
			// The text block's top-left corner sits 215 design units left of and 140 above the
			// background centre, and lines are centred within the background width minus 50.
			float textX = bgPos[0] - 215;
			float textY = bgPos[1] - 140; 
			drawText(canvas, paint, message, 1.0f, 255, textX, textY, 0, 0, Color.WHITE, 36, bgBitmap.getWidth() - 50);
			// Index 1 is the pressed image, shown only while the close button is armed.
			int index = closePressed ? 1 : 0;
			drawBitmap(canvas, paint, closeBitmaps[index], 1.0f, 255, closeButtonPos[0], closeButtonPos[1], 0, 0, false, 0);		
		}
	} 
	
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (visible)
		{
			int action = event.getAction();
			boolean result = false;    	
			float tempX = event.getX();
			float tempY = event.getY();
			
			// a touch outside the dialog background dismisses it
			if (!hitTest(bgBitmap, bgPos[0], bgPos[1], tempX, tempY))
			{
				// Any action outside the background, including MOVE and UP, is consumed before the
				// switch, leaving touching and closePressed unchanged; only a touch down sends the
				// dismiss message.
				if (action == MotionEvent.ACTION_DOWN)
					handler.sendEmptyMessage(40044);	            
				return true;
			}
			
			// Reached only for touches inside the background.
			switch (action) 
			{
				case MotionEvent.ACTION_DOWN:
				{              
					downX = tempX;
					downY = tempY;
	    	    	
					// Hit-tested against the unpressed image, so both images are assumed to share
					// one size.
					closePressed = hitTest(closeBitmaps[0], closeButtonPos[0], closeButtonPos[1], tempX, tempY);
					
					if (closePressed)
					{
						touching = true;
						result = true;
					}  
				}
				break;                   
            
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					if (touching)
					{	
						// CANCEL clears the press without dismissing; only an UP while still armed
						// closes the panel.
						if (closePressed && action == MotionEvent.ACTION_UP)
						{
							visible = false;
							handler.sendEmptyMessage(40044);
						}
						
						result = true;
					} 
					else
					{
						// A release that never armed the button is not consumed.
						result = false;
					}
                
					touching = false;
					closePressed = false;
				}
				break;                   
                
				case MotionEvent.ACTION_MOVE:		
				{
					if (touching)
					{
						// The tolerance scales with the screen: at uniformScale 1.5 the limit is
						// 22.5 pixels, so a 23-pixel drift disarms the button and the later UP
						// returns false.
						if ((Math.abs(tempX - downX) > 15 * GameHelper.uniformScale 
							|| Math.abs(tempY - downY) > 15 * GameHelper.uniformScale))
						{
							touching = false;
							closePressed = false;
						}

						result = true;
					}                
				}
				break;                    
			}

			return result;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Variants other than 30033 and 30034 keep the previous message text.
	 */
	public void setVariant(int variant)
	{
		this.variant = variant;
		
		switch (this.variant)
		{
			case 30033:
				// The fresh resource string is reread each time, so switching variants back and
				// forth never compounds replacements.
				message = GameHelper.getContext().getString(R.string.goods_info_lv6_lv16).replace("XX", "6");
				break;
			case 30034:
				message = GameHelper.getContext().getString(R.string.goods_info_lv6_lv16).replace("XX", "16");
				break;
		}
	}
	
	/**
	 * Builds a box centred at (x, y) × uniformScale, half the bitmap's size × uniformScale on each
	 * side, edges inclusive; with x 360, scale 1.5 and width 100, touches at 465 to 615 hit and
	 * 616 misses.
	 */
	public boolean hitTest(Bitmap bitmap, float x, float y, float touchX, float touchY) 
	{
		if (bitmap == null)
		{
			return false;
		}
		
		if (Math.abs(x * GameHelper.uniformScale - touchX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
			&& Math.abs(y * GameHelper.uniformScale - touchY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	/**
	 * (x, y) is the bitmap's centre; the half width uses integer division, and scaling and
	 * rotation apply about the bitmap's top-left after the translate, so a scale other than 1
	 * shifts the centre.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, 
								  float offsetX, float offsetY, boolean needRotate, int rotateAngle)
	{
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		
		int newSC = canvas.save();		
		canvas.translate(x - bitmap.getWidth() / 2 + offsetX,
							 y - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (needRotate)
		{
			canvas.rotate(rotateAngle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		// Alpha is clamped to 0–255 and restored to 255 afterwards because the caller's paint is
		// shared with later draws.
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(newSC);
	}	
	/**
	 * (x, y) is the top-left of the text block; StaticLayout wraps the text to maxWidth, centres
	 * each line and spaces lines at 1.3 times their height.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, 
								  float offsetX, float offsetY, int textColor, float textSize, int maxWidth)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		
		int newSC = canvas.save();
		if (textPaint == null)
		{
			textPaint = new TextPaint();
			textPaint.setFilterBitmap(true);
			// The caller's paint supplies only the typeface, and only when textPaint had to be
			// rebuilt.
			textPaint.setTypeface(paint.getTypeface());
			textPaint.setAntiAlias(true);
			textPaint.setStrokeWidth(2f);
			textPaint.setStyle(Paint.Style.FILL);
		}
		
		textPaint.setTextSize(textSize);
		canvas.translate(x + offsetX, y + offsetY);
		canvas.scale(scale, scale);
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		textPaint.setAlpha(alpha);
		textPaint.setColor(textColor);
		
		StaticLayout layout = new StaticLayout(text, textPaint, maxWidth, 
				Layout.Alignment.ALIGN_CENTER, 1.3f, 0, false);
		layout.draw(canvas);
		textPaint.setAlpha(255);
		canvas.restoreToCount(newSC);
	}	
	
	/**
	 * Fills the whole current clip with the translucent overlay before the panel is drawn.
	 */
	private void drawEliminatedBBBackground(Canvas canvas)
	{
		int savedSC = canvas.save();
		canvas.drawColor(overlayColor);
		canvas.restoreToCount(savedSC);
	}
}
