/*
 * Draws a modal unlock dialog over the scene on a shared Canvas each frame and handles its
 * touches. Element centers come from fractions of the design size, bitmaps come from
 * RawBitmapCache, and each draw call both renders and advances a short intro animation, so draw
 * has to run every frame for the dialog to finish appearing. Touches are ignored until that intro
 * ends. Releasing on the box sets unlocked and marks the scene ready; after that the box tap is
 * replaced by a button whose release posts message 40033 to the handler. setVisible restarts the
 * intro unless the dialog is already unlocked.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

/**
 * Gotcha 对话框
 */
public class GotchaDialog
{
	// 屏幕相对位置坐标
	private static final float[] titleRatio = new float[] { 0.5f, 0.4f };
	/**
	 * Each pair is {x, y} as fractions of the design width and height and marks an element's
	 * center; layoutPositions multiplies them out once, so a change here only affects instances
	 * built afterwards.
	 */
	private static final float[] boxRatio = new float[] { 0.5f, 0.45f };
	private static final float[] closedBoxRatio = new float[] { 0.5f, 0.48f };
	private static final float[] textRatio = new float[] { 0.5f, 0.58f };
	private static final float[] buttonRatio = new float[] { 0.5f, 0.67f };

	// 三张图
	private Bitmap backgroundBitmap;
	private Bitmap[] boxBitmaps;
	private Bitmap[] buttonBitmaps;

	// 五个坐标
	private float[] titlePosition = new float[2];
	/**
	 * boxPosition centers the rotating background, while closedBoxPosition centers the tappable
	 * box slightly lower on screen.
	 */
	private float[] boxPosition = new float[2];
	private float[] closedBoxPosition = new float[2];
	private float[] textPosition = new float[2];
	private float[] buttonPosition = new float[2];

	private boolean visible;

	// 图片名字
	private static final String[] boxImageNames = new String[] { "gotcha_closed_box", "gotcha_closed_box_pressed" };
	private static final String[] buttonImageNames = new String[] { "shop_dialog_btn_big", "shop_dialog_btn_big_pressed" };

	private Handler handler;

	// 四个文字
	private String titleText;
	private String contentText;
	private String unlockText;
	private String unlockButtonText;

	private boolean unlocked; // 是否已解锁？

	// 开启第几步？
	private int animStep;

	/**
	 * Order matters: positions and bitmaps must exist before drawing, and resetState runs while
	 * unlocked is still false, so a new dialog starts in the animating state at step 0.
	 */
	public GotchaDialog(Handler handler)
	{
		this.handler = handler;
		loadStrings();
		layoutPositions();
		loadBitmaps();
		resetState();
	}

	private void layoutPositions()
	{
		boxPosition[0] = GameHelper.designWidth * boxRatio[0];
		boxPosition[1] = GameHelper.designHeight * boxRatio[1];

		closedBoxPosition[0] = GameHelper.designWidth * closedBoxRatio[0];
		closedBoxPosition[1] = GameHelper.designHeight * closedBoxRatio[1];

		titlePosition[0] = GameHelper.designWidth * titleRatio[0];
		titlePosition[1] = GameHelper.designHeight * titleRatio[1];

		textPosition[0] = GameHelper.designWidth * textRatio[0];
		textPosition[1] = GameHelper.designHeight * textRatio[1];

		buttonPosition[0] = GameHelper.designWidth * buttonRatio[0];
		buttonPosition[1] = GameHelper.designHeight * buttonRatio[1];
	}

	private void loadBitmaps()
	{
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null)
		{
			backgroundBitmap = cache.getBitmap("gotcha_bg_light");
			boxBitmaps = new Bitmap[2];
			buttonBitmaps = new Bitmap[2];
			boxBitmaps[0] = cache.getBitmap(boxImageNames[0]);
			boxBitmaps[1] = cache.getBitmap(boxImageNames[1]);
			buttonBitmaps[0] = cache.getBitmap(buttonImageNames[0]);
			buttonBitmaps[1] = cache.getBitmap(buttonImageNames[1]);
		}
	}

	private void loadStrings()
	{
		visible = false;
		titleText = GameHelper.getContext().getString(R.string.gotcha_title);
		contentText = GameHelper.getContext().getString(R.string.gotcha_content);
		unlockText = GameHelper.getContext().getString(R.string.gotcha_to_unlock);
		unlockButtonText = GameHelper.getContext().getString(R.string.gotcha_to_unlock_btn_text);
	}

	/**
	 * Clears any press in progress, then either jumps straight to the finished intro (unlocked:
	 * scale 1, full alphas, step 6, no animation) or rewinds to step 0 with scale and text alphas
	 * at zero.
	 */
	private void resetState()
	{
		touching = false;
		boxPressed = false;
		buttonPressed = false;
		if (unlocked)
		{
			animating = false;
			alpha = 1.0f;
			titleAlpha = 255;
			contentAlpha = 255;
			animStep = 6;
		} else
		{
			animating = true;
			alpha = 0.0f;
			titleAlpha = 0;
			contentAlpha = 0;
			animStep = 0;
		}
	}

	/**
	 * Advances one step per drawn frame. Steps 0–3 add 0.25 to the scale, taking it from 0 to 1.0
	 * after four frames. Steps 2–3 add 128 to the title alpha and steps 4–5 add 128 to the content
	 * alpha, giving 256, which the draw helpers clamp to 255. Once animStep reaches 6 animating
	 * stops, while rotation keeps turning 10 degrees per frame, wrapping at 360.
	 */
	private void animate()
	{
		if (animating)
		{
			if (animStep < 4)
			{
				alpha += 0.25f;
			}

			if (animStep > 1 && animStep < 4)
			{
				titleAlpha += 128;
			}

			if (animStep > 3 && animStep < 6)
			{
				contentAlpha += 128;
			}

			animStep++;

			if (animStep == 6)
			{
				animating = false;
			}
		}
		rotation = (rotation + 10) % 360;
	}

	private boolean animating; // 正在启动动画？
	/**
	 * draw passes this value as the scale argument of drawBitmap for the background and box, so
	 * they grow from nothing to full size during the intro.
	 */
	private float alpha; // 透明度
	private int titleAlpha; // 标题透明度
	private int contentAlpha; // 文字透明度
	private int rotation; // 旋转

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		resetState();
	}

	private boolean touching;
	private boolean boxPressed;
	private boolean buttonPressed;

	/**
	 * Only sets the flag and stops the intro; it leaves the scale and alpha values as they are
	 * until resetState runs on the next setVisible.
	 */
	public void setUnlocked(boolean unlocked)
	{
		this.unlocked = unlocked;
		animating = false;
		if (unlocked)
		{
			// 已经是可以进入场景了
			SceneUtils.isSceneReady = true;
		}
	}

	/**
	 * Paint order sets stacking: mask, rotating background, title, box, then either the unlock
	 * text, button and label or the locked content text. Camera and Matrix are not used. animate
	 * runs after drawing, so the first visible frame shows step 0 values (scale 0, alphas 0).
	 */
	public void draw(Camera dummyCamera, Matrix dummyMatrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			// 半透明黑色遮罩
			canvas.drawColor(0x77000000);

			// 背景旋转
			drawBitmap(canvas, paint, backgroundBitmap, alpha, 255, boxPosition[0], boxPosition[1], 0, 0, true, rotation);
			// 主标题
			drawText(canvas, paint, titleText, 1f, titleAlpha, titlePosition[0], titlePosition[1], 0, 0, 0xFFFFFFFF, 60f, false, true, 10, 0xFF36C2FD);

			int pressIndex = boxPressed ? 1 : 0;

			// 开盒子
			drawBitmap(canvas, paint, boxBitmaps[pressIndex], alpha, 255, closedBoxPosition[0], closedBoxPosition[1], 0, 0, false, 0);
			// The multiline text's left edge is 200 left of textPosition. With width 450 the
			// centered lines span x−200 to x+250, while the locked branch uses width 400 and
			// centers exactly on textPosition.
			if (unlocked)
			{
				// 解锁文字
				drawMultilineText(canvas, paint, unlockText, 1f, contentAlpha, textPosition[0] - 200, textPosition[1], 0, 0, 0xFFFFFFFF, 36f, 450);
				// The button and its label appear at full size and alpha at once, without the
				// intro. The label's pivotY of 48 moves it 48 units below the button center.
				pressIndex = buttonPressed ? 1 : 0;
				// 按钮
				drawBitmap(canvas, paint, buttonBitmaps[pressIndex], 1f, 255, buttonPosition[0], buttonPosition[1], 0, 0, false, 0);
				// 按钮文字
				drawText(canvas, paint, unlockButtonText, 1f, 255, buttonPosition[0], buttonPosition[1], 0, 48f, 0xFF2A4F83, 60f, false, false, 0, 0);

			} else
			{
				// 内容文字
				drawMultilineText(canvas, paint, contentText, 1f, contentAlpha, textPosition[0] - 200, textPosition[1], 0, 0, 0xFFFFFFFF, 36f, 400);
			}

			animate();
		}
	}

	/**
	 * Centers the image on (x, y): translate to the point, scale around it, then shift back by
	 * half the bitmap size. Integer division is used, so an odd width of 101 shifts by 50.
	 * Rotation pivots on the bitmap center. Alpha is clamped to 0–255 and the shared paint is set
	 * back to 255 afterwards. A null or recycled bitmap draws nothing.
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
	 * Unless useRawPivot is set, the text is centered horizontally by its measured width and
	 * raised by half the line height before drawing at baseline 0. The outline is stroked first so
	 * the fill lands on top of it. Only alpha is restored, so the shared paint keeps the new text
	 * size, color and FILL style.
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
	 * 多行文字
	 */
	private void drawMultilineText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, float pivotX, float pivotY, int color,
			float textSize, int width)
	{
		// 保存缩放
		int count = canvas.save();
		// 多行文本框
		TextPaint tp = new TextPaint();
		// A new TextPaint is made on each call and copies only size and typeface from the shared
		// paint, so the shared paint's color and alpha are untouched. StaticLayout wraps at width
		// and centers each line within it, drawing downward from the translated top-left.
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

	/**
	 * Measures with a new Paint in the default typeface, not the drawing paint's. Descent minus
	 * the negative ascent gives the full line height, which is rounded up.
	 */
	public float measureTextHeight(float size)
	{
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(size);
		Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
		return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

	}

	private float downX;
	private float downY;

	/**
	 * Returns true only for events that belong to a press on the live target, so other handlers
	 * receive everything else. Nothing is handled while the dialog is invisible or still
	 * animating.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (visible && !animating)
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
						// Only a real UP on a pressed target acts; a CANCEL just clears the press.
						if (boxPressed && action == MotionEvent.ACTION_UP)
						{
							// 解除锁定
							SceneUtils.isSceneReady = true;
							unlocked = true;
						}
						if (buttonPressed && action == MotionEvent.ACTION_UP)
						{
							// 通知按钮被点击
							handler.sendEmptyMessage(40033);
						}
						touching = false;
						boxPressed = false;
						buttonPressed = false;
						return true;
					}
				break;
				case MotionEvent.ACTION_DOWN:
					downX = x;
					downY = y;
					boxPressed = false;
					buttonPressed = false;
					// 检查盒子
					if (!unlocked)
					{
						// Only one target is live at a time: the box while locked, the button once
						// unlocked.
						boxPressed = hitTest(boxBitmaps[0], closedBoxPosition[0], closedBoxPosition[1], x, y);
					} else
					{
						// 检查按钮
						buttonPressed = hitTest(buttonBitmaps[0], buttonPosition[0], buttonPosition[1], x, y);
					}
					if (boxPressed || buttonPressed)
					{
						touching = true;
						return true;
					}
				break;
				case MotionEvent.ACTION_MOVE:
					if (touching)
					{
						// A drag beyond 15 design units (scaled to screen pixels) on either axis
						// drops the press, but the move is still consumed so the gesture does not
						// fall through.
						if (Math.abs(x - downX) > GameHelper.uniformScale * 15.0f || Math.abs(y - downY) > GameHelper.uniformScale * 15.0f)
						{
							touching = false;
							boxPressed = false;
							buttonPressed = false;
						}
						return true;
					}
				break;
			}
		}
		return false;
	}

	/**
	 * (x, y) is a center in design units and the hit point is in screen pixels, so both the center
	 * and the half size are multiplied by uniformScale. For example, with center x 360, width 200
	 * and scale 1.5, a touch hits if its x lies within 150 of 540. The bitmap's own size is used,
	 * not the drawn scale.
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
