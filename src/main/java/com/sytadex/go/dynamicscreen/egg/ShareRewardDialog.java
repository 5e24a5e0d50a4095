/*
 * Draws a modal prompt over a dimmed screen, with a wrapped message, labelled share and later
 * buttons, and a close button. A release on any of the three buttons hides the prompt and posts a
 * message to the supplied Handler. Construction loads bitmaps from RawBitmapCache, derives
 * design-space centres from ratio constants and reads localized strings; until setVisible(true) is
 * called, draw and onTouchEvent do nothing. Press state shared between down, move and up events
 * drives both the pressed images and the release actions. A release on share also saves the cached
 * share picture as a JPEG on external storage and starts the Intent that ShareIntents builds for
 * it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.game.util.ShareIntents;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareRewardDialog
{

	//bg
	private static final float[] BG_POS_RATIO = { 0.5f, 0.475f };

	//share button
	private static final String[] shareButtonImageNames = { "btn_green_unpress", "btn_green_pressed" };
	/**
	 * The share and later buttons sit on one row, at a third and at two thirds of the design
	 * width.
	 */
	private static final float[] SHARE_BTN_POS = { 0.33f, 0.555f };

	//later button
	private static final String[] laterButtonImageNames = { "shop_dialog_gold_btn", "shop_dialog_gold_btn_pressed" };
	private static final float[] LATER_BTN_POS = { 0.67f, 0.555f };

	//tip text
	private static final float[] TEXT_POS = { 0.5f, 0.4f };

	//close button
	private static final String[] closeButtonImageNames = { "epm_dialog_button_close", "epm_dialog_button_close_press" };
	private static final float[] CLOSE_BTN_POS = { 0.81f, 0.36f };

	//overlay color
	private static final int OVERLAY_COLOR = Color.parseColor("#77000000");
	//button text color
	private static final int TEXT_COLOR = Color.parseColor("#2b5285");

	//share picture storage path
	private static final String saveDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "DCIM" + File.separator;
	/**
	 * The file name under the DCIM folder of external storage is fixed, so each share overwrites
	 * the same file; the path is built once when the class loads.
	 */
	private static final String sharePicturePath = saveDir + "Eelctronic_Pet_Task_Share.jpg";

	/**
	 * Gates both draw and onTouchEvent; hide() in the constructor starts it false, and any button
	 * release sets it false again.
	 */
	private boolean visible;

	private float[] bgPos = new float[2];
	private Bitmap bgBitmap;

	/**
	 * For each button array, index 0 is the normal image and index 1 the pressed one; hit tests
	 * and label offsets always use index 0.
	 */
	private Bitmap[] shareButtonBitmaps;
	private float[] sharePos = new float[2];

	private Bitmap[] laterButtonBitmaps;
	private float[] laterPos = new float[2];

	private String contentText = "Would you like to share joy to your friend?";
	private float[] textPos = new float[2];

	private Bitmap[] closeButtonBitmaps;
	private float[] closePos = new float[2];

	private String shareText = "Share";
	private String laterText = "Later";

	private Handler handler;
	private TextPaint textPaint;

	public ShareRewardDialog(Handler handler)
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
		this.contentText = GameHelper.getContext().getString(R.string.task_dialog_after_get_reward_content);
		this.shareText = GameHelper.getContext().getString(R.string.button_share_content);
		this.laterText = GameHelper.getContext().getString(R.string.button_later_content);
	}

	public void setVisible(boolean param)
	{
		this.visible = param;
	}

	//load some bitmaps
	private void loadBitmaps()
	{
		// When the cache instance is null, every bitmap field keeps its null default.
		RawBitmapCache controlCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (controlCache != null)
		{
			//bg
			bgBitmap = controlCache.getBitmap("shop_dialog_bg");
			//share button
			shareButtonBitmaps = new Bitmap[2];
			for (int index = 0; index < shareButtonBitmaps.length; index++)
			{
				shareButtonBitmaps[index] = controlCache.getBitmap(shareButtonImageNames[index]);
			}
			//later button
			laterButtonBitmaps = new Bitmap[2];
			for (int index = 0; index < laterButtonBitmaps.length; index++)
			{
				laterButtonBitmaps[index] = controlCache.getBitmap(laterButtonImageNames[index]);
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
		bgPos[0] = BG_POS_RATIO[0] * GameHelper.designWidth;
		bgPos[1] = BG_POS_RATIO[1] * GameHelper.designHeight;
		textPos[0] = TEXT_POS[0] * GameHelper.designWidth;
		textPos[1] = TEXT_POS[1] * GameHelper.designHeight;
		// With designWidth 720, the share button centre x is 237.6 and the later button centre x
		// is 482.4, both at 0.555 of the design height.
		sharePos[0] = SHARE_BTN_POS[0] * GameHelper.designWidth;
		sharePos[1] = SHARE_BTN_POS[1] * GameHelper.designHeight;
		laterPos[0] = LATER_BTN_POS[0] * GameHelper.designWidth;
		laterPos[1] = LATER_BTN_POS[1] * GameHelper.designHeight;
		closePos[0] = CLOSE_BTN_POS[0] * GameHelper.designWidth;
		closePos[1] = CLOSE_BTN_POS[1] * GameHelper.designHeight;
	}

	/**
	 * Each flag is set by a down inside that button and cleared on up, cancel or drift; while it
	 * is set, draw shows the pressed image.
	 */
	private boolean sharePressed;
	private boolean laterPressed;
	private boolean closePressed;

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			//draw overlay
			int saveCount = canvas.save();
			// Dims everything drawn before the dialog by filling the clip with translucent black.
			canvas.drawColor(OVERLAY_COLOR);
			canvas.restoreToCount(saveCount);
			//draw background
			drawImage(canvas, paint, bgBitmap, 1f, 255, bgPos[0], bgPos[1], 0, 0, false, 0);
			//draw content text
			drawMultilineText(canvas, paint, contentText, 1f, 255, bgPos[0] - 235, bgPos[1] - 110, 0, 0, Color.WHITE, 40, bgBitmap
					.getWidth() - 20);
			//draw share button
			int flag = sharePressed ? 1 : 0;
			drawImage(canvas, paint, shareButtonBitmaps[flag], 1f, 255, sharePos[0], sharePos[1], 0, 0, false, 0);
			// Labels sit 0.3 of the button height below each centre at size 36; drawText then
			// centres each one on x.
			drawText(canvas, paint, shareText, 1f, 255, sharePos[0], sharePos[1] + shareButtonBitmaps[0].getHeight() * 0.3f, 0, 0,
					TEXT_COLOR, 36, false);
			//draw later button
			flag = laterPressed ? 1 : 0;
			drawImage(canvas, paint, laterButtonBitmaps[flag], 1f, 255, laterPos[0], laterPos[1], 0, 0, false, 0);
			drawText(canvas, paint, laterText, 1f, 255, laterPos[0], laterPos[1] + laterButtonBitmaps[0].getHeight() * 0.3f, 0, 0,
					TEXT_COLOR, 36, false);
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
	 * Returns true for events of a tracked button gesture; every event while hidden, and any
	 * cancel, returns false.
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
				// Sent once per gesture, on a touch down outside the background, whether or not a
				// button was pressed.
				handler.sendEmptyMessage(40057);
			}
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:
				{
					//remember the touch down x,y
					touchDownX = x;
					touchDownY = y;
					//check according to touch position
					laterPressed = hitTest(laterButtonBitmaps[0], laterPos[0], laterPos[1], x, y);
					sharePressed = hitTest(shareButtonBitmaps[0], sharePos[0], sharePos[1], x, y);
					closePressed = hitTest(closeButtonBitmaps[0], closePos[0], closePos[1], x, y);
					// The three areas are tested independently, so every flag whose area holds the
					// point is set.
					if (laterPressed || sharePressed || closePressed)
					{
						touchActive = true;
						flag = true;
					}
				}
				break;
				// A cancel clears the press state like an up, but runs no button action.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				{
					// A cancel, or an up with no tracked press, takes the else branch and reports
					// false.
					if (touchActive && action == MotionEvent.ACTION_UP)
					{
						//do something if touch up on share button
						if (sharePressed)
						{
							//hide the dialog, then share the picture
							visible = false;
							handler.sendEmptyMessage(40057);
							shareImage();
						}
						//do something if touch up on later button
						if (laterPressed)
						{
							visible = false;
							// Later and close only hide the dialog and post the message; neither
							// writes a file.
							handler.sendEmptyMessage(40057);
						}
						//do something if touch up on close button
						if (closePressed)
						{
							visible = false;
							handler.sendEmptyMessage(40057);
						}
						flag = true;
					}
					else
					{
						flag = false;
					}
					//reset status
					touchActive = false;
					sharePressed = false;
					laterPressed = false;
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
							sharePressed = false;
							laterPressed = false;
							closePressed = false;
						}
						// This move is still reported as handled; later moves return false because
						// touchActive is now off.
						flag = true;
					}
				}
				break;
			}
		}
		return flag;
	}

	/**
	 * Compares in screen units by multiplying the centre and half-size by uniformScale. At
	 * uniformScale 1.5, a centre y of 700 becomes 1050 and a 90-high bitmap gives a half-height of
	 * 67.5, so a touch at y 1000 (50 away) hits. A null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float x, float y, float tx, float ty)
	{
		return (bitmap != null
				&& Math.abs(x * GameHelper.uniformScale - tx) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(y
				* GameHelper.uniformScale - ty) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f);
	}

	/**
	 *
	 * 尝试分享照片
	 *
	 */
	private void shareImage()
	{
		// Runs after the dialog has already been hidden, so its toasts appear over the game rather
		// than over the prompt.
		Context context = GameHelper.getContext();
		//检查SD存储卡是否准备好
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(context, "Need SD card to save share picture.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			//title and content
			String shareTitle = GameHelper.getContext().getString(R.string.share_title);
			String shareContent = GameHelper.getContext().getString(R.string.task_after_get_reward_share_content);
			//share picture
			Bitmap shareBitmap = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("task_share");
			// A null path means the file could not be created, opened or flushed.
			String imagePath = saveBitmap(shareBitmap, sharePicturePath);
			if (imagePath == null)
			{
				Toast.makeText(context, "Could not save share picture.", Toast.LENGTH_SHORT).show();
				return;
			}
			//set the share data
			ShareIntents.setShareData(context, shareTitle, shareContent, "");
			Intent shareIntent = ShareIntents.getGenericShareIntent(context, imagePath);
			try
			{
				// Failures to start the activity, such as no app accepting the intent, are caught
				// and only printed.
				context.startActivity(shareIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * 保存图片到指定路径
	 *
	 * @param bitmaps
	 *
	 */
	private String saveBitmap(Bitmap bitmaps, String targetPath)
	{
		// filePath stays null unless the file is opened and flushed, so a null return tells
		// shareImage to stop.
		String filePath = null;
		File saveFile = null;
		try
		{
			saveFile = new File(targetPath);
			// createNewFile returns false without error when the file already exists, so an
			// earlier picture is simply overwritten below.
			saveFile.createNewFile();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// isFile is false when creation failed, which skips the write.
		if (saveFile != null && saveFile.isFile())
		{
			FileOutputStream fileos = null;
			try
			{
				fileos = new FileOutputStream(saveFile);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			if (fileos != null)
			{
				// Writes a quality-85 JPEG straight into the stream; success is judged by the
				// flush below, not by the value compress returns.
				bitmaps.compress(Bitmap.CompressFormat.JPEG, 85, fileos);
				try
				{
					fileos.flush();
					filePath = saveFile.getAbsoluteFile().toString();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					// Close runs whether or not the flush succeeded, and a close failure does not
					// clear a path that is already set.
					fileos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}

	//draw image
	private void drawImage(Canvas canvas, Paint paint, Bitmap image, float scale, int alpha, float x, float y, float tx, float ty,
			boolean rotate, int degree)
	{
		if (image != null && !image.isRecycled())
		{
			int saveCount = canvas.save();
			// Moves to the top-left corner so that (x, y) is the image centre at scale 1; the
			// scale then grows the image from that corner.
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
			// Resets the shared paint so this alpha does not carry into later draws.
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
		// Uses a fresh default Paint, so only the size matters; ascent is negative, so -30 and 8
		// give a height of 38.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	private void drawMultilineText(Canvas canvas, Paint paint, String textString, float scale, int alpha, float x, float y, float tx,
			float ty, int color, float size, int width)
	{
		// Null or empty text draws nothing and leaves the canvas untouched.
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
		// Wraps the text to width units, the background width minus 20 here, with each line
		// centred and line spacing at 1.3 times the font height.
		StaticLayout layout = new StaticLayout(textString, textPaint, width, Layout.Alignment.ALIGN_CENTER, (float) 1.3, 0, false);
		layout.draw(canvas);
		textPaint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

}
