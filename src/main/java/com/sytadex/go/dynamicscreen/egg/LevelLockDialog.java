/*
 * Shows a modal notice with the required level over a dimmed screen, and turns a finished tap on
 * its confirm or close button into one handler message. The constructor fixes every position once
 * from ratios of the design size. draw centres the bitmaps at those design-unit points, while
 * onTouchEvent compares raw touch pixels against them after scaling by uniformScale. setLevel
 * should be called before the dialog is shown so the text carries the right level. While hidden,
 * it draws nothing and consumes no touches.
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

/**
 * Notice shown when a shop good above the pet's level is bought (message 40021, arg1 = the level
 * needed). "Got it" and close both send 40022.
 */
public class LevelLockDialog
{
	/**
	 * Fractions of designWidth and designHeight for each centre; with a 720 by 1280 design size
	 * the background centre becomes 360, 608.
	 */
	private static final float[] BG_POS_RATIO = { 0.5f, 0.475f };
	private static final float[] OK_BTN_POS = { 0.5f, 0.555f };
	private static final float[] CLOSE_BTN_POS = { 0.81f, 0.36f };
	private static final String[] okButtonImageNames = { "shop_dialog_btn_big", "shop_dialog_btn_big_pressed" };
	private static final String[] closeButtonImageNames = { "epm_dialog_button_close", "epm_dialog_button_close_press" };
	/**
	 * ARGB colour filled over the whole canvas before the panel, so it dims whatever the frame
	 * drew earlier; the dialog therefore has to be drawn after the scene.
	 */
	private static final int OVERLAY_COLOR = 0x77000000;

	private Handler handler;
	private boolean visible;
	private int level;

	private Bitmap bgBitmap;
	/**
	 * Index 0 is the normal image and index 1 the pressed one; draw picks by the press flag, while
	 * hit testing always measures index 0.
	 */
	private Bitmap[] okButtonBitmaps = new Bitmap[2];
	private Bitmap[] closeButtonBitmaps = new Bitmap[2];
	private float[] bgPos = new float[2];
	private float[] okPos = new float[2];
	private float[] closePos = new float[2];

	private String buttonText;

	/**
	 * True only from a down on that button until the up, a cancel, or a move past the slop; draw
	 * reads them to show the pressed images.
	 */
	private boolean okPressed;
	private boolean closePressed;
	/**
	 * Raw pixel position of the down, used only for the move slop test.
	 */
	private float touchDownX;
	private float touchDownY;

	public LevelLockDialog(Handler handler)
	{
		this.handler = handler;
		visible = false;
		buttonText = GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_button_got_it_content);

		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		bgBitmap = cache.getBitmap("shop_dialog_bg");
		for (int i = 0; i < 2; i++)
		{
			okButtonBitmaps[i] = cache.getBitmap(okButtonImageNames[i]);
			closeButtonBitmaps[i] = cache.getBitmap(closeButtonImageNames[i]);
		}

		// These are copied once, so later changes to the design size do not move the dialog.
		bgPos[0] = BG_POS_RATIO[0] * GameHelper.designWidth;
		bgPos[1] = BG_POS_RATIO[1] * GameHelper.designHeight;
		okPos[0] = OK_BTN_POS[0] * GameHelper.designWidth;
		okPos[1] = OK_BTN_POS[1] * GameHelper.designHeight;
		closePos[0] = CLOSE_BTN_POS[0] * GameHelper.designWidth;
		closePos[1] = CLOSE_BTN_POS[1] * GameHelper.designHeight;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		// Clearing the flags means a press cut off by hiding neither shows as pressed nor fires on
		// the next up.
		okPressed = false;
		closePressed = false;
	}

	/**
	 * The level the good needs, shown in the message.
	 */
	public void setLevel(int level)
	{
		this.level = level;
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (!visible)
		{
			return;
		}
		canvas.drawColor(OVERLAY_COLOR);
		drawImage(canvas, paint, bgBitmap, bgPos[0], bgPos[1]);

		String content = GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_content, level);
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(40);
		textPaint.setColor(Color.WHITE);
		// Wrap width is the background width less 20 on each side, so a 500-wide background gives
		// 460; 440 is used when the background bitmap is missing.
		int width = bgBitmap != null ? bgBitmap.getWidth() - 40 : 440;
		int count = canvas.save();
		// Puts the layout's top-left corner at the left edge of a box centred on the background,
		// 110 units above its centre; width / 2 is integer division.
		canvas.translate(bgPos[0] - width / 2, bgPos[1] - 110);
		new StaticLayout(content, textPaint, width, Layout.Alignment.ALIGN_CENTER, 1.3f, 0, false).draw(canvas);
		// Undoes the translate so the buttons below are drawn in the unshifted frame.
		canvas.restoreToCount(count);

		drawImage(canvas, paint, okButtonBitmaps[okPressed ? 1 : 0], okPos[0], okPos[1]);
		// The paint is shared with the caller: alignment is put back to LEFT afterwards, but the
		// text size and colour set here remain on it.
		paint.setTextSize(28);
		paint.setColor(Color.parseColor("#2b5285"));
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits 10 units below the button centre so the label lies across the middle
		// of the button.
		canvas.drawText(buttonText, okPos[0], okPos[1] + 10, paint);
		paint.setTextAlign(Paint.Align.LEFT);

		drawImage(canvas, paint, closeButtonBitmaps[closePressed ? 1 : 0], closePos[0], closePos[1]);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (!visible)
		{
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;
				// A down that misses both buttons returns false, leaving the touch to the caller.
				okPressed = hitTest(okButtonBitmaps[0], okPos[0], okPos[1], x, y);
				closePressed = hitTest(closeButtonBitmaps[0], closePos[0], closePos[1], x, y);
				return okPressed || closePressed;
			case MotionEvent.ACTION_MOVE:
				// Captured before the slop test, so the move that cancels a press is still
				// reported as consumed.
				boolean tracking = okPressed || closePressed;
				// Moving more than 15 design units drops the press.
				if (tracking && (Math.abs(x - touchDownX) > 15 * GameHelper.uniformScale || Math.abs(y - touchDownY) > 15 * GameHelper.uniformScale))
				{
					okPressed = false;
					closePressed = false;
				}
				return tracking;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Read before the flags are cleared; a cancel ends the press without a message,
				// and either button sends the same 40022.
				boolean pressed = okPressed || closePressed;
				okPressed = false;
				closePressed = false;
				if (pressed && event.getAction() == MotionEvent.ACTION_UP)
				{
					handler.sendEmptyMessage(40022);
				}
				return pressed;
		}
		return false;
	}

	/**
	 * Positions are design units; touches are screen pixels, compared after uniformScale.
	 */
	private boolean hitTest(Bitmap bitmap, float x, float y, float tx, float ty)
	{
		// Example: a centre at 360 design units with scale 1.5 lies at 540 pixels, and a 200-wide
		// bitmap gives a 150-pixel half-width, so x from 390 to 690 hits; a null bitmap never
		// hits.
		return bitmap != null && Math.abs(x * GameHelper.uniformScale - tx) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - ty) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	private void drawImage(Canvas canvas, Paint paint, Bitmap image, float x, float y)
	{
		if (image != null && !image.isRecycled())
		{
			// Centres the bitmap on the point; with integer halving an odd width sits half a pixel
			// left.
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2, paint);
		}
	}
}
