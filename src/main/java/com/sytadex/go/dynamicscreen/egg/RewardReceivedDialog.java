/*
 * Draws a modal notice over a dimmed screen, with a wrapped message, a labelled confirm button and
 * a close button, and turns a release on either button into a hide plus a message to the supplied
 * Handler. The constructor loads bitmaps from RawBitmapCache, turns ratio constants into
 * design-space centres and reads localized strings. Until setVisible(true) is called, draw and
 * onTouchEvent do nothing. Press state shared between down, move and up events drives both the
 * pressed images in draw and the release actions in onTouchEvent.
 */
package com.sytadex.go.dynamicscreen.egg;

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

public class RewardReceivedDialog
{

	//bg
	private static final float[] BG_POS_RATIO = { 0.5f, 0.475f };

	//ok button
	private static final String[] okButtonImageNames = { "shop_dialog_btn_big", "shop_dialog_btn_big_pressed" };
	/**
	 * Centres are fractions of the design width and height, which computePositions turns into
	 * design units.
	 */
	private static final float[] OK_BTN_POS = { 0.5f, 0.555f };

	//close button
	private static final String[] closeButtonImageNames = { "epm_dialog_button_close", "epm_dialog_button_close_press" };
	private static final float[] CLOSE_BTN_POS = { 0.81f, 0.36f };

	//overlay color
	private static final int OVERLAY_COLOR = Color.parseColor("#77000000");

	/**
	 * Gates both draw and onTouchEvent; hide() in the constructor starts it false, and a confirm
	 * or close release sets it false again.
	 */
	private boolean visible;

	private float[] bgPos = new float[2];
	private Bitmap bgBitmap;

	/**
	 * Index 0 holds the normal image and index 1 the pressed one; draw picks by okPressed, while
	 * hit tests and the label offset always use index 0.
	 */
	private Bitmap[] okButtonBitmaps;
	private float[] okPos = new float[2];

	private String contentText = "Do not worry, it can be receive tomorrow.";

	private Bitmap[] closeButtonBitmaps;
	private float[] closePos = new float[2];

	private String buttonText = "Got it";

	private Handler handler;
	private TextPaint textPaint;

	public RewardReceivedDialog(Handler handler)
	{
		this.handler = handler;
		this.textPaint = new TextPaint();
		this.textPaint.setFilterBitmap(true);
		SceneUtils.applyGameFont(this.textPaint, GameHelper.getContext());
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStrokeWidth(2);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.hide();
		this.loadBitmaps();
		this.computePositions();
		this.loadStrings();
	}

	private void hide()
	{
		this.visible = false;
	}

	private void loadStrings()
	{
		this.contentText = GameHelper.getContext().getString(R.string.task_dialog_reward_geted_content);
		this.buttonText = GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_button_got_it_content);
	}

	public void setVisible(boolean param)
	{
		this.visible = param;
	}

	//load some bitmaps
	private void loadBitmaps()
	{
		RawBitmapCache controlCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (controlCache != null)
		{
			//bg
			bgBitmap = controlCache.getBitmap("shop_dialog_bg");
			//ok button
			okButtonBitmaps = new Bitmap[2];
			for (int index = 0; index < okButtonBitmaps.length; index++)
			{
				okButtonBitmaps[index] = controlCache.getBitmap(okButtonImageNames[index]);
			}
			//close button
			closeButtonBitmaps = new Bitmap[2];
			for (int index = 0; index < closeButtonBitmaps.length; index++)
			{
				closeButtonBitmaps[index] = controlCache.getBitmap(closeButtonImageNames[index]);
			}
		}
	}

	private void computePositions()
	{
		// Each ratio times the design size gives a centre: with a 720 by 1280 design, the
		// background centre is (360, 608) and the OK button centre is (360, 710.4).
		bgPos[0] = BG_POS_RATIO[0] * GameHelper.designWidth;
		bgPos[1] = BG_POS_RATIO[1] * GameHelper.designHeight;
		okPos[0] = OK_BTN_POS[0] * GameHelper.designWidth;
		okPos[1] = OK_BTN_POS[1] * GameHelper.designHeight;
		closePos[0] = CLOSE_BTN_POS[0] * GameHelper.designWidth;
		closePos[1] = CLOSE_BTN_POS[1] * GameHelper.designHeight;
	}

	private boolean okPressed;
	private boolean closePressed;

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			//draw overlay
			int saveCount = canvas.save();
			// Covers the whole clip with translucent black, dimming whatever was drawn before the
			// dialog.
			canvas.drawColor(OVERLAY_COLOR);
			canvas.restoreToCount(saveCount);
			//draw background
			drawImage(canvas, paint, bgBitmap, 1f, 255, bgPos[0], bgPos[1], 0, 0, false, 0);
			//draw content text
			drawMultilineText(canvas, paint, contentText, 1f, 255, bgPos[0] - 220, bgPos[1] - 110, 0, 0, Color.WHITE, 40, bgBitmap
					.getWidth() - 40);
			//draw ok button
			int flag = okPressed ? 1 : 0;
			drawImage(canvas, paint, okButtonBitmaps[flag], 1f, 255, okPos[0], okPos[1], 0, 0, false, 0);
			// The label anchor is 0.3 of the button height below the button centre, 30 units for a
			// 100-high button; drawText then centres the string on x and lifts it by half the text
			// height.
			drawText(canvas, paint, buttonText, 1f, 255, okPos[0], okPos[1] + okButtonBitmaps[0].getHeight() * 0.3f, 0, 0,
					Color.parseColor("#2b5285"), 28, false);
			//draw close button
			flag = closePressed ? 1 : 0;
			drawImage(canvas, paint, closeButtonBitmaps[flag], 1f, 255, closePos[0], closePos[1], 0, 0, false, 0);
		}
	}

	private float touchDownX;
	private float touchDownY;
	/**
	 * True only while a down that hit a button has neither ended nor drifted; it gates the up and
	 * move branches.
	 */
	private boolean touchActive;

	/**
	 * Returns true only for events that belong to a tracked button gesture, and false whenever the
	 * dialog is hidden.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean flag = false;
		if (visible)
		{
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// hide the dialog when the touch is outside the background
			if (action == MotionEvent.ACTION_DOWN && !hitTest(bgBitmap, bgPos[0], bgPos[1], x, y))
			{
				// Fires once per gesture, on a touch down outside the background.
				handler.sendEmptyMessage(40059);
			}
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
				{
					//remember the touch down x,y
					touchDownX = x;
					touchDownY = y;
					//check according to touch position
					okPressed = hitTest(okButtonBitmaps[0], okPos[0], okPos[1], x, y);
					closePressed = hitTest(closeButtonBitmaps[0], closePos[0], closePos[1], x, y);
					// A down that misses both buttons does not set touchActive, so the event is
					// reported as unhandled.
					if (okPressed || closePressed)
					{
						touchActive = true;
						flag = true;
					}
				}
				break;
				// A cancel only resets the press; the pressed button's action runs on an up.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					if (touchActive)
					{
						//do something if touch up on ok button
						if (okPressed && action == MotionEvent.ACTION_UP)
						{
							// Confirm and close both hide the dialog and post the same message
							// code that an outside touch posts.
							visible = false;
							handler.sendEmptyMessage(40059);
						}
						//do something if touch up on close button
						if (closePressed && action == MotionEvent.ACTION_UP)
						{
							visible = false;
							handler.sendEmptyMessage(40059);
						}
						flag = true;
					}
					else
					{
						flag = false;
					}
					//reset status
					touchActive = false;
					okPressed = false;
					closePressed = false;
				}
				break;
				case MotionEvent.ACTION_MOVE:
				{
					if (touchActive)
					{
						//check if moved too far
						if (Math.abs(x - touchDownX) > 15 * GameHelper.uniformScale || Math.abs(y - touchDownY) > 15
								* GameHelper.uniformScale)
						{
							touchActive = false;
							okPressed = false;
							closePressed = false;
						}
						flag = true;
					}
				}
				break;
			}
		}
		return flag;
	}

	/**
	 * Multiplies the design-space centre and half-size by uniformScale before comparing them with
	 * the screen touch point. With uniformScale 2, a centre x of 360 becomes 720 and a 200-wide
	 * bitmap gives a half-width of 200, so a touch at x 900 (180 away) hits and one at 930 misses.
	 * A null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float x, float y, float tx, float ty)
	{
		return (bitmap != null
				&& Math.abs(x * GameHelper.uniformScale - tx) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(y
				* GameHelper.uniformScale - ty) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f);
	}

	//draw image
	private void drawImage(Canvas canvas, Paint paint, Bitmap image, float scale, int alpha, float x, float y, float tx, float ty,
			boolean rotate, int degree)
	{
		if (image != null && !image.isRecycled())
		{
			int saveCount = canvas.save();
			// Moves to the top-left corner so that (x, y) is the image centre at scale 1; integer
			// halving puts a 101-wide image 50 left of x, and scale then grows the image from that
			// corner.
			canvas.translate(x - (int) (image.getWidth() / 2) + tx, y - (int) (image.getHeight() / 2) + ty);
			canvas.scale(scale, scale);
			if (rotate)
			{
				canvas.rotate(degree, image.getWidth() * 0.5f, image.getHeight() * 0.5f);
			}
			if (alpha < 0)
			{
				paint.setAlpha(0);
			}
			else if (alpha > 255)
			{
				paint.setAlpha(255);
			}
			else
			{
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(image, 0, 0, paint);
			// Resets the shared paint so the alpha used here does not carry into later draws.
			paint.setAlpha(255);
			canvas.restoreToCount(saveCount);
		}
	}

	private void drawText(Canvas canvas, Paint paint, String str, float scale, int alpha, float x, float y, float tx, float ty,
			int color, float size, boolean center)
	{
		int saveCount = canvas.save();
		paint.setTextSize(size);
		if (center)
		{
			canvas.translate(x + tx, y + ty);
		}
		else
		{
			// With center false, the string is centred on x by its measured width and raised by
			// half the text height; with center true, it starts at (x, y).
			canvas.translate(x - paint.measureText(str) / 2 + tx, y - getTextHeight(size) / 2 + ty);
		}
		canvas.scale(scale, scale);
		if (alpha < 0)
		{
			paint.setAlpha(0);
		}
		else if (alpha > 255)
		{
			paint.setAlpha(255);
		}
		else
		{
			paint.setAlpha(alpha);
		}
		paint.setColor(color);
		canvas.drawText(str, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

	public float getTextHeight(float textSize)
	{
		// Uses a fresh default Paint, so only the size affects the result; ascent is negative, so
		// an ascent of -30 and a descent of 8 give 38.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	private void drawMultilineText(Canvas canvas, Paint paint, String textString, float scale, int alpha, float x, float y, float tx,
			float ty, int color, float size, int width)
	{
		if (textString == null || textString.length() == 0)
		{
			return;
		}

		int saveCount = canvas.save();
		if (textPaint == null)
		{
			textPaint = new TextPaint();
			textPaint.setFilterBitmap(true);
			textPaint.setTypeface(paint.getTypeface());
			textPaint.setAntiAlias(true);
			textPaint.setStrokeWidth(2);
			textPaint.setStyle(Paint.Style.FILL);
		}
		textPaint.setTextSize(size);
		canvas.translate(x + tx, y + ty);
		canvas.scale(scale, scale);
		if (alpha < 0)
		{
			textPaint.setAlpha(0);
		}
		else if (alpha > 255)
		{
			textPaint.setAlpha(255);
		}
		else
		{
			textPaint.setAlpha(alpha);
		}
		textPaint.setColor(color);
		// Wraps the text to width units with each line centred in that width, line spacing at 1.3
		// times the font height and no added spacing; the layout is rebuilt on every call.
		StaticLayout layout = new StaticLayout(textString, textPaint, width, Layout.Alignment.ALIGN_CENTER, (float) 1.3, 0, false);
		layout.draw(canvas);
		textPaint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

}
