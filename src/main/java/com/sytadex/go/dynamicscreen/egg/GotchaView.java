/*
 * A canvas-drawn reward popup that the pet screen drives by calling draw each frame and
 * onTouchEvent for input, both gated by visible. setPetId must run before showing, because it
 * loads the icon and builds the content text that draw uses. draw turns the background light a
 * step on each visible frame. onTouchEvent acts on UP over the share or close button.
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

import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;

/**
 * Shows the prop the gotcha box gave (message 40034 with the prop's id): its icon and name over
 * the turning light of GotchaDialog. Share posts the gotcha success to Facebook; share and close
 * both send 40035.
 */
public class GotchaView
{
	private static final float[] titleRatio = new float[] { 0.5f, 0.36f };
	private static final float[] iconRatio = new float[] { 0.5f, 0.47f };
	private static final float[] textRatio = new float[] { 0.5f, 0.58f };
	private static final float[] shareRatio = new float[] { 0.5f, 0.66f };
	/**
	 * Each ratio is a fraction of the design width and height giving an element's centre. The
	 * close button sits at the top right, level with the title.
	 */
	private static final float[] closeRatio = new float[] { 0.81f, 0.36f };

	private static final String[] shareImageNames = new String[] { "epm_dialog_button_share_up", "epm_dialog_button_share_down" };
	private static final String[] closeImageNames = new String[] { "epm_dialog_button_close", "epm_dialog_button_close_press" };

	private Handler handler;
	private boolean visible;
	/**
	 * Kept so that a share can report which prop was won.
	 */
	private int petId;

	private Bitmap backgroundBitmap;
	private Bitmap iconBitmap;
	private Bitmap[] shareBitmaps = new Bitmap[2];
	private Bitmap[] closeBitmaps = new Bitmap[2];

	private float[] titlePosition = new float[2];
	private float[] iconPosition = new float[2];
	private float[] textPosition = new float[2];
	private float[] sharePosition = new float[2];
	private float[] closePosition = new float[2];

	private String titleText;
	private String shareText;
	/**
	 * Empty until setPetId runs, so no content line appears before it.
	 */
	private String contentText = "";

	// Turns 10 degrees a frame, as GotchaDialog's light does.
	private int rotation;

	private boolean sharePressed;
	private boolean closePressed;
	private float downX;
	private float downY;

	public GotchaView(Handler handler)
	{
		this.handler = handler;
		visible = false;
		titleText = GameHelper.getContext().getString(R.string.gotcha_title);
		shareText = GameHelper.getContext().getString(R.string.button_share_content);

		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		backgroundBitmap = cache.getBitmap("gotcha_bg_light");
		for (int i = 0; i < 2; i++)
		{
			shareBitmaps[i] = cache.getBitmap(shareImageNames[i]);
			closeBitmaps[i] = cache.getBitmap(closeImageNames[i]);
		}

		setPosition(titlePosition, titleRatio);
		setPosition(iconPosition, iconRatio);
		setPosition(textPosition, textRatio);
		setPosition(sharePosition, shareRatio);
		setPosition(closePosition, closeRatio);
	}

	private void setPosition(float[] position, float[] ratio)
	{
		position[0] = GameHelper.designWidth * ratio[0];
		position[1] = GameHelper.designHeight * ratio[1];
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		sharePressed = false;
		closePressed = false;
	}

	/**
	 * The prop that was won: its icon and name are looked up here.
	 */
	public void setPetId(int petId)
	{
		this.petId = petId;
		// A null icon is simply not drawn by drawBitmap.
		iconBitmap = PetBitmapProvider.getInstance().getGotchaSuccessIcon(petId);
		String name = PropCache.getPropName(GameHelper.getContext(), petId);
		// A missing name becomes an empty string, so the formatted text does not read "null".
		contentText = GameHelper.getContext().getString(R.string.gotcha_success_content, name == null ? "" : name);
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (!visible)
		{
			return;
		}
		// 0x77 is the alpha byte: the screen behind is dimmed by a half-transparent black.
		canvas.drawColor(0x77000000);

		if (backgroundBitmap != null)
		{
			int count = canvas.save();
			// The light turns around the icon's centre, so it spins behind the icon; save and
			// restore keep the other elements upright.
			canvas.rotate(rotation, iconPosition[0], iconPosition[1]);
			drawBitmap(canvas, paint, backgroundBitmap, iconPosition[0], iconPosition[1]);
			canvas.restoreToCount(count);
		}
		// The light steps 10 degrees on each visible frame, whether or not a background is drawn.
		// The modulo keeps it at 0..350, so a full turn takes 36 frames.
		rotation = (rotation + 10) % 360;

		drawText(canvas, paint, titleText, titlePosition[0], titlePosition[1], Color.WHITE, 60f);
		// Drawn after the light, so the icon sits on top of it.
		drawBitmap(canvas, paint, iconBitmap, iconPosition[0], iconPosition[1]);
		drawText(canvas, paint, contentText, textPosition[0], textPosition[1], Color.WHITE, 36f);

		drawBitmap(canvas, paint, shareBitmaps[sharePressed ? 1 : 0], sharePosition[0], sharePosition[1]);
		// The label is drawn 12 units below the button centre so it sits on the button.
		drawText(canvas, paint, shareText, sharePosition[0], sharePosition[1] + 12, 0xFF2A4F83, 36f);

		drawBitmap(canvas, paint, closeBitmaps[closePressed ? 1 : 0], closePosition[0], closePosition[1]);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if (!visible)
		{
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// Both flags are set from the unpressed images' sizes; a touch on neither button
				// is not consumed.
				sharePressed = hitTest(shareBitmaps[0], sharePosition[0], sharePosition[1], x, y);
				closePressed = hitTest(closeBitmaps[0], closePosition[0], closePosition[1], x, y);
				return sharePressed || closePressed;
			case MotionEvent.ACTION_MOVE:
				boolean tracking = sharePressed || closePressed;
				// Moving more than 15 design units drops the press.
				if (tracking && (Math.abs(x - downX) > GameHelper.uniformScale * 15.0f || Math.abs(y - downY) > GameHelper.uniformScale * 15.0f))
				{
					sharePressed = false;
					closePressed = false;
				}
				// The result is whether a press was tracked before this move, so the move that
				// drops it is still consumed.
				return tracking;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL only clears the presses; only an UP on a button still pressed acts.
				boolean share = sharePressed && event.getAction() == MotionEvent.ACTION_UP;
				boolean close = closePressed && event.getAction() == MotionEvent.ACTION_UP;
				sharePressed = false;
				closePressed = false;
				if (share)
				{
					// Share posts first, then closes with the same 40035 that close sends.
					GameHelper.shareGotchaSuccess(petId);
				}
				if (share || close)
				{
					handler.sendEmptyMessage(40035);
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Design coordinates times uniformScale are compared with raw touch coordinates.
	 */
	private boolean hitTest(Bitmap image, float x, float y, float hitX, float hitY)
	{
		// At uniformScale 1.5, a share image 300 wide accepts touches up to 225 px left or right
		// of its scaled centre.
		return image != null && Math.abs(GameHelper.uniformScale * x - hitX) <= image.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(GameHelper.uniformScale * y - hitY) <= image.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap image, float x, float y)
	{
		if (image != null && !image.isRecycled())
		{
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2, paint);
		}
	}

	private void drawText(Canvas canvas, Paint paint, String text, float x, float y, int color, float textSize)
	{
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, x, y, paint);
		// The caller's paint goes back to LEFT alignment for whatever draws next.
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
