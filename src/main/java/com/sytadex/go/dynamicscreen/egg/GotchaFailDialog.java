/*
 * Draws a static retry dialog over the scene and turns taps on its two buttons into handler
 * messages. Layout fractions become centers once in the constructor. draw renders the background,
 * a message, a share button carrying a coin icon and price label, and a close button. onTouchEvent
 * tracks a press from DOWN to UP and cancels it on a drag. Releasing close posts 40050 then 40036.
 * Releasing share posts 40050, then either spends 800 from PetStateStore and posts 40032, or posts
 * 40016 when the balance is short. There is no intro, so taps are accepted as soon as the dialog
 * is visible.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

public class GotchaFailDialog
{

	// 屏幕相对位置坐标
	private static final float[] bgRatio = new float[] { 0.5f, 0.475f };
	/**
	 * The coin sits 0.055 of the width left of the share button center and the price text 0.045
	 * right of it, so icon and number sit side by side on the button.
	 */
	private static final float[] coinRatio = new float[] { 0.445f, 0.545f };
	private static final float[] shareRatio = new float[] { 0.5f, 0.55f };
	private static final float[] textRatio = new float[] { 0.545f, 0.55f };
	/**
	 * Each pair is {x, y} as fractions of the design width and height, marking an element's
	 * center.
	 */
	private static final float[] closeRatio = new float[] { 0.81f, 0.36f };
	private static final float[] titleRatio = new float[] { 0.5f, 0.38f };

	// 背景图
	private Bitmap backgroundBitmap;
	// 金币
	private Bitmap coinBitmap;
	// 分享按钮
	private Bitmap[] shareBitmaps;
	// 关闭按钮
	private Bitmap[] closeBitmaps;

	// 位置
	private float[] backgroundPosition = new float[2];
	private float[] coinPosition = new float[2];
	private float[] sharePosition = new float[2];
	private float[] textPosition = new float[2];
	private float[] closePosition = new float[2];
	private float[] titlePosition = new float[2];

	private boolean visible;

	// 图片名字
	private static final String[] shareImageNames = new String[] { "epm_dialog_button_share_up", "epm_dialog_button_share_down" };
	private static final String[] closeImageNames = new String[] { "epm_dialog_button_close", "epm_dialog_button_close_press" };

	// 消息
	private Handler handler;
	// 信息文字
	private String messageText;
	// 重试文字
	private String retryText;

	/**
	 * All positions, bitmaps and strings are fixed here for the instance's life; only visibility
	 * and press state change later.
	 */
	public GotchaFailDialog(Handler handler)
	{
		this.handler = handler;
		initFields();
		loadBitmaps();
		layoutPositions();
	}

	private void initFields()
	{
		visible = false;
		messageText = GameHelper.getContext().getString(R.string.gotcha_try_again_content);
		// The displayed price is a separate literal from the 800 checked and deducted in
		// onTouchEvent, so change both together.
		retryText = Integer.toString(800);
	}

	/**
	 * Only toggles visibility; press flags from an interrupted gesture are not cleared here.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	private void loadBitmaps()
	{
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		backgroundBitmap = cache.getBitmap("shop_dialog_bg");
		coinBitmap = cache.getBitmap("gotcha_fail_btn_coin");
		shareBitmaps = new Bitmap[2];
		shareBitmaps[0] = cache.getBitmap(shareImageNames[0]);
		shareBitmaps[1] = cache.getBitmap(shareImageNames[1]);
		closeBitmaps = new Bitmap[2];
		closeBitmaps[0] = cache.getBitmap(closeImageNames[0]);
		closeBitmaps[1] = cache.getBitmap(closeImageNames[1]);
	}

	private void layoutPositions()
	{
		backgroundPosition[0] = GameHelper.designWidth * bgRatio[0];
		backgroundPosition[1] = GameHelper.designHeight * bgRatio[1];

		coinPosition[0] = GameHelper.designWidth * coinRatio[0];
		coinPosition[1] = GameHelper.designHeight * coinRatio[1];

		sharePosition[0] = GameHelper.designWidth * shareRatio[0];
		sharePosition[1] = GameHelper.designHeight * shareRatio[1];

		textPosition[0] = GameHelper.designWidth * textRatio[0];
		textPosition[1] = GameHelper.designHeight * textRatio[1];

		closePosition[0] = GameHelper.designWidth * closeRatio[0];
		closePosition[1] = GameHelper.designHeight * closeRatio[1];

		titlePosition[0] = GameHelper.designWidth * titleRatio[0];
		titlePosition[1] = GameHelper.designHeight * titleRatio[1];

	}

	private boolean closePressed;
	private boolean sharePressed;
	private boolean touching;

	/**
	 * Paint order sets stacking: mask, background, message, share button, coin and price over the
	 * button, then close. The message starts 190 left of titlePosition with width 380, half of
	 * 380, so it is centered horizontally there. The price label's pivotY of 35 drops it 35 units
	 * below textPosition. Camera and Matrix are not used.
	 */
	public void draw(Camera dummyCamera, Matrix dummyMatrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			// 半透明黑色遮罩
			canvas.drawColor(0x77000000);

			// 背景
			drawBitmap(canvas, paint, backgroundBitmap, 1f, 255, backgroundPosition[0], backgroundPosition[1], 0, 0, false, 0);

			// 信息
			drawMultilineText(canvas, paint, messageText, 1f, 255, titlePosition[0] - 190, titlePosition[1], 0, 0, 0xFFFFFFFF, 36f, 380);

			// 分享
			int pressIndex = sharePressed ? 1 : 0;
			// Index 1 selects the pressed image while a press on the share button is held.
			drawBitmap(canvas, paint, shareBitmaps[pressIndex], 1f, 255, sharePosition[0], sharePosition[1], 0, 0, false, 0);

			// 金币
			drawBitmap(canvas, paint, coinBitmap, 1f, 255, coinPosition[0], coinPosition[1], 0, 0, false, 0);

			// 重试
			drawText(canvas, paint, retryText, 1f, 255, textPosition[0], textPosition[1], 0, 35f, 0xFF2A4F83, 40f, false, false, 0, 0);

			// 关闭
			pressIndex = closePressed ? 1 : 0;
			drawBitmap(canvas, paint, closeBitmaps[pressIndex], 1f, 255, closePosition[0], closePosition[1], 0, 0, false, 0);

		}
	}

	/**
	 * Centers the bitmap on (x, y) with integer half-size offsets, clamps alpha to 0–255 and sets
	 * the shared paint back to full alpha. Null or recycled bitmaps draw nothing.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap image, float scale, int alpha, float x, float y, float pivotX, float pivotY, boolean rotate,
			int rotation)
	{
		if (image == null || image.isRecycled())
		{
			return;
		}

		// 保存缩放
		int count = canvas.save();

		// 象限
		canvas.translate(x, y);

		// 缩放
		canvas.scale(scale, scale);

		// 中心点
		canvas.translate(-image.getWidth() / 2 + pivotX, -image.getHeight() / 2 + pivotY);

		if (rotate)
		{
			canvas.rotate(rotation, image.getWidth() * 0.5f, image.getHeight() * 0.5f);
		}

		// Set the alpha
		if (alpha < 0)
		{
			paint.setAlpha(0);
		} else if (alpha > 255)
		{
			paint.setAlpha(255);
		} else
		{
			paint.setAlpha(alpha);
		}
		// Draw the image
		canvas.drawBitmap(image, 0, 0, paint);
		// Reset alpha
		paint.setAlpha(255);

		// 还原缩放
		canvas.restoreToCount(count);
	}

	/**
	 * Centers the text on (x, y) by measured width and half line height unless useRawPivot is set,
	 * stroking any outline before the fill. Text size, color and style stay changed on the shared
	 * paint.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, float pivotX, float pivotY, int color,
			float textSize, boolean useRawPivot, boolean withOutline, int outlineWidth, int outlineColor)
	{
		// 保存缩放
		int count = canvas.save();

		paint.setTextSize(textSize);
		// 象限
		canvas.translate(x, y);

		// 缩放
		canvas.scale(scale, scale);

		// 中心点
		if (useRawPivot)
		{
			canvas.translate(pivotX, pivotY);

		} else
		{
			canvas.translate(-paint.measureText(text) / 2 + pivotX, -measureTextHeight(textSize) / 2 + pivotY);
		}

		if (withOutline)
		{
			// 描边
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outlineWidth);
			paint.setColor(outlineColor);
			// 透明度
			if (alpha < 0)
			{
				paint.setAlpha(0);
			} else if (alpha > 255)
			{
				paint.setAlpha(255);
			} else
			{
				paint.setAlpha(alpha);
			}
			canvas.drawText(text, 0, 0, paint);
		}

		// 填充
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// 透明度
		if (alpha < 0)
		{
			paint.setAlpha(0);
		} else if (alpha > 255)
		{
			paint.setAlpha(255);
		} else
		{
			paint.setAlpha(alpha);
		}
		canvas.drawText(text, 0, 0, paint);

		// 还原透明度
		paint.setAlpha(255);

		// 还原缩放
		canvas.restoreToCount(count);
	}

	/**
	 * 获得假想文字的高度
	 */
	public float measureTextHeight(float size)
	{
		// A default-typeface Paint is used, so the height can differ from that of the drawing
		// paint's typeface. ceil rounds descent − ascent up.
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(size);
		Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
		return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

	}

	/**
	 * 多行文字
	 */
	private void drawMultilineText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, float pivotX, float pivotY, int color,
			float textSize, int width)
	{
		// 保存缩放
		int count = canvas.save();
		// 多行文本框
		TextPaint tp = new TextPaint();
		// Lines wrap at width and are centered within it from the top-left at (x+pivotX,
		// y+pivotY). The shared paint only supplies the typeface.
		tp.setTextSize(textSize);
		tp.setTypeface(paint.getTypeface());

		// 象限
		canvas.translate(x + pivotX, y + pivotY);

		// 缩放
		canvas.scale(scale, scale);

		// 填充
		tp.setColor(color);
		// 透明度
		if (alpha < 0)
		{
			tp.setAlpha(0);
		} else if (alpha > 255)
		{
			tp.setAlpha(255);
		} else
		{
			tp.setAlpha(alpha);
		}
		StaticLayout layout = new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
		layout.draw(canvas);

		// 还原透明度
		tp.setAlpha(255);

		// 还原缩放
		canvas.restoreToCount(count);
	}

	private float downX;
	private float downY;

	/**
	 * Consumes only events of a press that started on a button and returns false for the rest.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (visible)
		{
			final int action = event.getAction();
			final float x = event.getX();
			final float y = event.getY();
			switch (action)
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (touching)
					{
						// 关闭本对话框
						if (closePressed && action == MotionEvent.ACTION_UP)
						{
							// 40050 is posted before the action message in both branches, so the
							// same handler receives it first.
							handler.sendEmptyMessage(40050);
							Message message = Message.obtain();
							message.what = 40036;
							message.arg1 = 1;
							handler.sendMessage(message);
						}
						if (sharePressed && action == MotionEvent.ACTION_UP)
						{
							handler.sendEmptyMessage(40050);
							// 检查数量是否足够 800
							if (PetStateStore.getInstance(GameHelper.getContext()).getInterval() >= 800)
							{
								// Reached only with a balance of at least 800. With less, nothing
								// is deducted and only 40016 follows the 40050.
								PetStateStore.getInstance(GameHelper.getContext()).addInterval(-800);
								Message message = Message.obtain();
								message.what = 40032;
								message.arg1 = 1;
								handler.sendMessage(message);
							} else
							{
								handler.sendEmptyMessage(40016);
							}
						}
						touching = false;
						closePressed = false;
						sharePressed = false;
						return true;
					}
				break;
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					closePressed = false;
					sharePressed = false;

					// 检查关闭按钮
					closePressed = hitTest(closeBitmaps[0], closePosition[0], closePosition[1], x, y);
					// 检查分享按钮
					sharePressed = hitTest(shareBitmaps[0], sharePosition[0], sharePosition[1], x, y);
					// Both buttons are hit-tested independently, so where their areas overlap one
					// DOWN presses both and the UP then runs both actions.
					if (closePressed || sharePressed)
					{
						touching = true;
						return true;
					}
				break;
				case MotionEvent.ACTION_MOVE:
					if (touching)
					{
						// A drag beyond 15 design units (scaled to screen pixels) on either axis
						// drops the press, but the move is still consumed.
						if (Math.abs(x - downX) > GameHelper.uniformScale * 15.0f || Math.abs(y - downY) > GameHelper.uniformScale * 15.0f)
						{
							touching = false;
							closePressed = false;
							sharePressed = false;
						}
						return true;
					}
				break;
			}
		}
		return false;
	}

	/**
	 * Scales the design-unit center and the unpressed bitmap's half size by uniformScale to
	 * compare them with screen touch coordinates.
	 */
	public boolean hitTest(Bitmap image, float x, float y, float hitX, float hitY)
	{
		if (image != null && Math.abs(GameHelper.uniformScale * x - hitX) <= image.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(GameHelper.uniformScale * y - hitY) <= image.getHeight() * GameHelper.uniformScale * 0.5f)
		{
			return true;
		}
		return false;
	}

}
