/*
 * A canvas-drawn modal that the pet screen drives by calling draw each frame and onTouchEvent for
 * input. The visible flag gates both methods. setFadeIn picks the mode and the starting alpha, and
 * draw raises the alpha frame by frame while dimming the screen in step with it. onTouchEvent
 * tracks a press on the video or close button and acts only on UP, by sending handler messages.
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

import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.unity3d.ads.UnityAds;

/**
 * Shown when the share that unlocks the gotcha box failed or was cancelled (message 40036; 40037
 * closes it). setFadeIn(true) brings it in fading, with a button that plays a Unity video ad for
 * the prop instead: a watched video gives the prop (40034, as UnlockConditionDrawer's video does),
 * no ready ad opens the ad-failed notice (40051). Closing it the first time offers another try at
 * the box for gold (40049). setFadeIn(false), used on the way back from those two dialogs, shows
 * only the message and the close button.
 */
public class FailDialogView
{
	/**
	 * Each ratio is a fraction of the design width and height. Background, video and close ratios
	 * give the centre of their image; textRatio gives the top-left corner of the message block,
	 * because the canvas is translated there.
	 */
	private static final float[] bgRatio = new float[] { 0.5f, 0.475f };
	private static final float[] textRatio = new float[] { 0.2f, 0.38f };
	private static final float[] videoRatio = new float[] { 0.5f, 0.6f };
	private static final float[] closeRatio = new float[] { 0.813f, 0.335f };

	private static final String[] videoImageNames = new String[] { "shop_dialog_btn_big", "shop_dialog_btn_big_pressed" };
	private static final String[] closeImageNames = new String[] { "epm_dialog_button_close", "epm_dialog_button_close_press" };

	/**
	 * Every action of the dialog leaves through this handler as a message number.
	 */
	private Handler handler;
	private boolean visible;
	private boolean fadeIn;
	// 0..255, raised each frame while fading in.
	private int alpha = 255;

	private Bitmap backgroundBitmap;
	private Bitmap[] videoBitmaps = new Bitmap[2];
	private Bitmap[] closeBitmaps = new Bitmap[2];

	private float[] backgroundPosition = new float[2];
	private float[] textPosition = new float[2];
	private float[] videoPosition = new float[2];
	private float[] closePosition = new float[2];

	private String messageText;
	private String videoText;

	private boolean videoPressed;
	private boolean closePressed;
	private float downX;
	private float downY;

	public FailDialogView(Handler handler)
	{
		this.handler = handler;
		visible = false;
		messageText = GameHelper.getContext().getString(R.string.gotcha_unlock_failed_content);
		videoText = GameHelper.getContext().getString(R.string.text_watch_video);

		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		backgroundBitmap = cache.getBitmap("unlockcondition_bg");
		for (int i = 0; i < 2; i++)
		{
			videoBitmaps[i] = cache.getBitmap(videoImageNames[i]);
			closeBitmaps[i] = cache.getBitmap(closeImageNames[i]);
		}

		setPosition(backgroundPosition, bgRatio);
		setPosition(textPosition, textRatio);
		setPosition(videoPosition, videoRatio);
		setPosition(closePosition, closeRatio);
	}

	private void setPosition(float[] position, float[] ratio)
	{
		position[0] = GameHelper.designWidth * ratio[0];
		position[1] = GameHelper.designHeight * ratio[1];
	}

	/**
	 * True: fade in and offer the video. False: appear at once, without the video button.
	 */
	public void setFadeIn(boolean fadeIn)
	{
		this.fadeIn = fadeIn;
		// Fade-in mode starts fully transparent; the other mode is opaque at once.
		alpha = fadeIn ? 0 : 255;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		// Clearing the presses means a press left over from an earlier showing neither draws
		// pressed nor fires.
		videoPressed = false;
		closePressed = false;
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (!visible)
		{
			return;
		}
		if (alpha < 255)
		{
			// Alpha rises 51 a frame: 0, 51, 102, 153, 204, 255, so it is fully opaque after five
			// frames.
			alpha = Math.min(255, alpha + 51);
		}
		// The black backdrop's alpha goes up to 0x77 (119) as alpha rises. At alpha 102 it is 119
		// * 102 / 255 = 47 after integer division.
		canvas.drawColor(Color.argb(0x77 * alpha / 255, 0, 0, 0));
		paint.setAlpha(alpha);
		drawBitmap(canvas, paint, backgroundBitmap, backgroundPosition[0], backgroundPosition[1]);

		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(32);
		textPaint.setColor(0xFF723B0B);
		// The alpha is applied again after setColor, because setColor also sets the alpha to the
		// colour's own 0xFF.
		textPaint.setAlpha(alpha);
		int count = canvas.save();
		canvas.translate(textPosition[0], textPosition[1]);
		// The message is wrapped to 425 units wide and centred. A new layout is built each frame
		// from the translated origin.
		new StaticLayout(messageText, textPaint, 425, Layout.Alignment.ALIGN_CENTER, 1F, 0F, false).draw(canvas);
		// Restoring undoes the translate, so later bitmaps keep their design positions.
		canvas.restoreToCount(count);

		// The video button and its label exist only in fade-in mode, matching the fadeIn check in
		// the touch code.
		if (fadeIn)
		{
			drawBitmap(canvas, paint, videoBitmaps[videoPressed ? 1 : 0], videoPosition[0], videoPosition[1]);
			paint.setTextSize(32);
			paint.setColor(Color.WHITE);
			paint.setAlpha(alpha);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(videoText, videoPosition[0], videoPosition[1] + 12, paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}

		drawBitmap(canvas, paint, closeBitmaps[closePressed ? 1 : 0], closePosition[0], closePosition[1]);
		// The caller's paint is left opaque for whatever draws after this dialog.
		paint.setAlpha(255);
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
				// The video button can be pressed only in fade-in mode. If both images were under
				// the finger, both flags would be set.
				videoPressed = fadeIn && hitTest(videoBitmaps[0], videoPosition[0], videoPosition[1], x, y);
				closePressed = hitTest(closeBitmaps[0], closePosition[0], closePosition[1], x, y);
				return videoPressed || closePressed;
			case MotionEvent.ACTION_MOVE:
				boolean tracking = videoPressed || closePressed;
				// Moving more than 15 design units drops the press.
				if (tracking && (Math.abs(x - downX) > GameHelper.uniformScale * 15.0f || Math.abs(y - downY) > GameHelper.uniformScale * 15.0f))
				{
					videoPressed = false;
					closePressed = false;
				}
				return tracking;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL only clears the presses; an action needs an UP on a button that is still
				// pressed.
				boolean video = videoPressed && event.getAction() == MotionEvent.ACTION_UP;
				boolean close = closePressed && event.getAction() == MotionEvent.ACTION_UP;
				videoPressed = false;
				closePressed = false;
				if (video)
				{
					// 40037 closes this dialog before the video is tried.
					handler.sendEmptyMessage(40037);
					watchVideo();
					return true;
				}
				if (close)
				{
					handler.sendEmptyMessage(40037);
					// Only fade-in mode offers the gold retry; in the other mode close just
					// closes.
					if (fadeIn)
					{
						handler.sendEmptyMessage(40049);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void watchVideo()
	{
		// When no ad is ready, the ad-failed notice is shown instead of launching.
		if (UnityAds.isReady())
		{
			// The reward arrives through the "watchVideo" flag when the pet screen resumes.
			UtilsPreferences.getInstance().setBoolean("watchVideo", true);
			UnityAdsActivity.launch(GameHelper.getContext(), AdLoader.readyVideoZone);
			// Once the video has been watched, the scene is marked not ready and 40034 hands out
			// the prop.
			ElectronicPetMachineActivity.setShareCallback(new ElectronicPetMachineActivity.ShareCallback()
			{
				@Override
				public void onShareSuccess()
				{
					SceneUtils.isSceneReady = false;
					handler.sendEmptyMessage(40034);
				}
			});
		} else
		{
			// The dialog is already closed by 40037, so this message opens the ad-failed notice in
			// its place.
			handler.sendEmptyMessage(40051);
		}
	}

	/**
	 * Design coordinates times uniformScale are compared with raw touch coordinates.
	 */
	private boolean hitTest(Bitmap image, float x, float y, float hitX, float hitY)
	{
		// At uniformScale 2, a close image 60 wide accepts touches up to 60 px left or right of
		// twice its design x.
		return image != null && Math.abs(GameHelper.uniformScale * x - hitX) <= image.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(GameHelper.uniformScale * y - hitY) <= image.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap image, float x, float y)
	{
		if (image != null && !image.isRecycled())
		{
			// Null or recycled images are skipped. Otherwise the image is drawn centred on (x, y).
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2, paint);
		}
	}
}
