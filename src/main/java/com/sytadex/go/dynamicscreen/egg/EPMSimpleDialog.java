/*
 * Draws a modal dialog onto a game canvas and handles its touch input, without using Android
 * views. Builder setters fill a Params object, and build() hands it to the constructor, which
 * loads bitmaps from RawBitmapCache and then computes the dialog rectangle and button centres from
 * those bitmap sizes. The first draw() after show() runs prepareTextLayout once to place the text
 * rows and icons; setMessage clears that cache. Positions are kept in design coordinates, and
 * onTouchEvent scales them by GameHelper.uniformScale before hit testing. Show, dismiss and click
 * callbacks are posted through DialogHandler to the main looper rather than called directly.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * Nothing is drawn and no touch is consumed until show() sets showing; a button release or
 * dismiss() clears it again.
 */
public class EPMSimpleDialog {

	/**
	 * drawText lays text out horizontally by LEFT, CENTER and RIGHT, while the icon setters also
	 * accept TOP and BOTTOM to place icons vertically.
	 */
	public enum Gravity {
		/**
		 * 水平居左
		 */
		LEFT,

		/**
		 * 水平居中
		 */
		CENTER,

		/**
		 * 水平居右
		 */
		RIGHT,

		/**
		 * 垂直居上
		 */
		TOP,

		/**
		 * 垂直居下
		 */
		BOTTOM
	}

	/**
	 * With BOTTOM_OUTSIDE, computeLayout extends the dialog's bottom edge below the background by
	 * the button height plus buttonGap, so the buttons sit under the background image.
	 * BOTTOM_INSIDE keeps the background's own bottom edge, so the buttons overlap the background
	 * image.
	 */
	public enum ButtonPosition {
		BOTTOM_INSIDE, BOTTOM_OUTSIDE
	}

	/**
	 * The which value is the message code (BUTTON_POSITIVE or BUTTON_NEGATIVE) passed through
	 * unchanged. The callback runs later on the main thread, after the dialog has already set
	 * showing to false. The dialog is read from a weak reference, so it can be null if nothing
	 * else still holds the dialog.
	 */
	public interface ClickListener {
		/**
		 * This method will be invoked when a button in the dialog is clicked.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param which
		 *            The button that was clicked: -1 for the left button,
		 *            -2 for the right button.
		 */
		void onClick(EPMSimpleDialog dialog, int which);
	}

	public interface ShowListener {
		/**
		 * 窗口显示时执行的方法
		 * 
		 * @param dialog
		 *            The dialog will show.
		 */
		void onShow(EPMSimpleDialog dialog);
	}

	public interface DismissListener {
		/**
		 * This method will be invoked when the dialog is dismissed.
		 * 
		 * @param dialog
		 *            The dialog that was dismissed will be passed into the
		 *            method.
		 */
		void onDismiss(EPMSimpleDialog dialog);
	}

	public interface CancelListener {
		/**
		 * This method will be invoked when the dialog is cancelled.
		 * 
		 * @param dialog
		 *            The dialog that was cancelled will be passed into the
		 *            method.
		 */
		void onCancel(EPMSimpleDialog dialog);
	}

	/**
	 * All setters write into one Params instance. build() gives that instance to the new dialog
	 * and starts a fresh one, so later builder calls never change a dialog that was already built.
	 */
	public static class Builder {
		Params params;

		public Builder() {
			params = new Params();
		}

		/**
		 * 设置对话框按钮（Left）点击事件监听。
		 * 
		 * @param resId
		 *            按钮的文本资源Id
		 * @param listener
		 *            按钮的点击事件监听
		 * @param args
		 *            文本参数
		 * @return Builder对象
		 */
		public Builder setLeftButton(int resId, ClickListener listener,
				Object... args) {
			// If the string cannot be resolved, the label becomes resolveText's fallback text,
			// which is not empty, so the dialog still counts and draws a left button. The listener
			// is stored as the positive listener and later receives BUTTON_POSITIVE.
			params.leftButtonText = resolveText(resId, (Object[]) args);
			params.positiveListener = listener;
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param resId
		 *            文本的资源Id
		 * @param args
		 *            参数
		 * @return Builder对象
		 */
		public Builder setTitle(int resId, Object... args) {
			params.title = resolveText(resId, (Object[]) args);
			return this;
		}

		/**
		 * 设置副标题
		 * 
		 * @param resId
		 *            文本的资源Id
		 * @param args
		 *            参数
		 * @return Builder对象
		 */
		public Builder setSubtitle(int resId, Object... args) {
			params.subtitle = resolveText(resId, (Object[]) args);
			return this;
		}

		public Builder setThirdText(int resId, Object... args) {
			params.thirdText = resolveText(resId, (Object[]) args);
			return this;
		}

		public Builder setFourthText(int resId, Object... args) {
			params.fourthText = resolveText(resId, (Object[]) args);
			return this;
		}

		/**
		 * 设置按钮的位置。
		 * 
		 * @param position
		 *            按钮的位置，BOTTOM_OUTSIDE 时对话框区域向下扩展按钮的高度
		 * @return Builder对象
		 */
		public Builder setButtonPosition(ButtonPosition position) {
			// Passing null keeps the current value, which defaults to BOTTOM_INSIDE.
			if (position != null) {
				params.buttonPosition = position;
			}
			return this;
		}

		/**
		 * 设置Left按钮的文本图片（背景图片）。
		 * 
		 * @param images
		 *            图片数组
		 * @return Builder对象
		 */
		public Builder setLeftButtonImages(int[] images) {
			// The array is stored as given. initBitmaps uses it only when it has exactly two ids
			// (index 0 normal, index 1 pressed); otherwise the left button shares the game button
			// bitmaps.
			params.leftButtonImageNames = images;
			return this;
		}

		/**
		 * 设置左侧按钮的icon。
		 * 
		 * @param resId
		 *            Icon资源图片资源
		 * @return Builder对象
		 */
		public Builder setLeftIcon(int resId, Gravity gravity) {
			// A null gravity keeps the default LEFT. prepareTextLayout maps LEFT to the left of
			// the label, RIGHT to the right of it, and any other value to the button's centre.
			if (gravity != null) {
				params.leftIconGravity = gravity;
			}
			params.leftIconResId = resId;
			return this;
		}

		/**
		 * 设置中心文本
		 * 
		 * @param resId
		 *            文本的资源Id
		 * @param args
		 *            文本参数
		 * @return Builder对象
		 */
		public Builder setCenterText(int resId, Object... args) {
			params.centerText = resolveText(resId, (Object[]) args);
			return this;
		}

		/**
		 * 设置中心文本大小
		 * 
		 * @param textSize
		 *            文本大小
		 * @return Builder对象
		 */
		public Builder setCenterTextSize(int textSize) {
			// This size also sets the line height that prepareTextLayout reserves for the centre
			// text above the rows.
			params.centerTextSize = textSize;
			return this;
		}

		/**
		 * 设置标题、副标题等各行文本的大小
		 * 
		 * @param textSize
		 *            文本大小
		 * @return Builder对象
		 */
		public Builder setRowTextSize(int textSize) {
			// Applies to title, subtitle, third and fourth rows; each row slot in the layout is
			// one line of this size plus the shared separator.
			params.rowTextSize = textSize;
			return this;
		}

		/**
		 * 设置中心的Icon资源图片资源
		 * 
		 * @param resId
		 *            Icon资源图片资源
		 * @param gravity
		 *            放置的位置
		 * @return Builder对象
		 */
		public Builder setCenterIcon(int resId, Gravity gravity) {
			if (gravity != null) {
				params.centerIconGravity = gravity;
			}
			params.centerIconResId = resId;
			return this;
		}

		/**
		 * 设置底部图标
		 * 
		 * @param resId
		 *            底部图标资源图片资源
		 * @param iconGravity
		 *            底部图标放置的位置，TOP 靠近对话框顶部，CENTER 位于屏幕垂直中心，其他值靠近对话框底部
		 * @param bottomOffset
		 *            底部图标在iconGravity位置的Y轴偏移量
		 * @return Builder对象
		 */
		public Builder setBottomIcon(int resId, Gravity iconGravity,
				float bottomOffset) {
			// A null gravity keeps the default TOP. bottomOffset is added to the Y chosen by the
			// gravity, in design pixels, so a negative value moves the icon up.
			if (iconGravity != null) {
				params.bottomIconGravity = iconGravity;
			}
			params.bottomIconResId = resId;
			params.bottomIconOffset = bottomOffset;
			return this;
		}

		/**
		 * 创建窗口
		 * 
		 * @return 对话框对象
		 */
		public EPMSimpleDialog build() {
			// Create the dialog
			EPMSimpleDialog dialog = new EPMSimpleDialog(params);
			// Starts a fresh Params so the next build() does not share state with the dialog just
			// returned.
			params = new Params();
			return dialog;
		}
	}

	/**
	 * Holds all of a dialog's configuration, shared by layout, drawing and callback dispatch. The
	 * has* checks treat both null and empty strings as absent; they decide what gets drawn and how
	 * many row slots the layout reserves.
	 */
	private static class Params {
		int backgroundResId;
		boolean cancelable;
		ButtonPosition buttonPosition = ButtonPosition.BOTTOM_INSIDE;

		String title;
		/**
		 * Alignment shared by all four rows (title, subtitle, third and fourth).
		 */
		Gravity rowGravity = Gravity.CENTER;

		// 副标题
		String subtitle;

		// 第3行
		String thirdText;
		/**
		 * Chooses where the footer icon sits relative to the row block: TOP and BOTTOM reserve its
		 * height vertically, while LEFT, RIGHT and CENTER place it beside or over the rows.
		 */
		Gravity footerGravity = Gravity.LEFT;
		/** 第4行 */
		String fourthText;

		// 中心文本
		String centerText;
		Gravity centerIconGravity = Gravity.LEFT;
		Gravity rightIconGravity = Gravity.LEFT;

		// 底部Icon
		Gravity bottomIconGravity = Gravity.TOP;
		float bottomIconOffset = 0f;

		// 左侧按钮Icon
		Gravity leftIconGravity = Gravity.LEFT;

		// message
		Message positiveMessage;
		Message negativeMessage;
		Message dismissMessage;
		Message showMessage;

		// 所有监听
		ClickListener positiveListener;
		ClickListener negativeListener;
		DismissListener dismissListener;
		ShowListener showListener;

		/** 左边按钮的文本 */
		String leftButtonText;

		/** 右边按钮的文本 */
		String rightButtonText;

		/** 底部图标 */
		int bottomIconResId;
		String topText;

		/** 底部提示 */
		String bottomText;
		Gravity bottomGravity;
		/**
		 * Text sizes are passed straight to Paint.setTextSize and are in the same design-pixel
		 * units as the layout positions.
		 */
		int bottomTextSize = 32;
		int bottomTextColor = Color.WHITE;
		int rowTextSize = 42;
		int centerTextSize = 42;
		int buttonTextSize = 32;
		int rowTextColor = Color.WHITE;
		int centerTextColor = Color.WHITE;
		int buttonTextColor = 0xff2b5285;
		/**
		 * Each array pairs a normal image id at index 0 with a pressed image id at index 1.
		 */
		int[] rightButtonImageNames;
		int[] leftButtonImageNames;

		// footerGravity
		int footerIconResId;
		int centerIconResId;
		int leftIconResId;
		int rightIconResId;

		/**
		 * These presence checks are evaluated again on every layout and draw pass, so a changed
		 * string takes effect on the next pass.
		 */
		boolean hasTitle() {
			return !TextUtils.isEmpty(title);
		}

		boolean hasSubtitle() {
			return !TextUtils.isEmpty(subtitle);
		}

		boolean hasThirdText() {
			return !TextUtils.isEmpty(thirdText);
		}

		boolean hasFourthText() {
			return !TextUtils.isEmpty(fourthText);
		}

		boolean hasLeftButton() {
			return !TextUtils.isEmpty(leftButtonText);
		}

		boolean hasRightButton() {
			return !TextUtils.isEmpty(rightButtonText);
		}

		boolean hasCenterText() {
			return !TextUtils.isEmpty(centerText);
		}

		boolean hasTopText() {
			return !TextUtils.isEmpty(topText);
		}

		boolean hasBottomText() {
			return !TextUtils.isEmpty(bottomText);
		}

	}

	/**
	 * Each name pair holds a normal bitmap at index 0 and a pressed bitmap at index 1; draw picks
	 * the index from the matching pressed flag.
	 */
	private static final String[] closeButtonNames = {
			"epm_dialog_button_close", "epm_dialog_button_close_press" };

	private static final String[] bigButtonNames = { "shop_dialog_btn_big",
			"shop_dialog_btn_big_pressed" };

	private static final String[] gameButtonNames = { "shop_dialog_game_btn",
			"shop_dialog_game_btn_pressed" };
	/**
	 * Used only as the fallback pair for the right button when no valid custom pair is configured.
	 */
	private static final String[] defaultButtonNames = {
			"shop_dialog_game_btn", "shop_dialog_game_btn_pressed" };
	/**
	 * Fractions of design width and height for the background centre. For a 1000 by 1000 design
	 * this gives the point (500, 475).
	 */
	private final static float[] bgCenterRatio = { .5f, .475f };

	/**
	 * The close button is placed by fractions of the design size alone, so it does not move with
	 * the background's size.
	 */
	private final static float[] closeButtonRatio = { .81f, .36f };
	/**
	 * Spacing values in design pixels scale with the design height; for a design height of 1000,
	 * titleOffset is 20 and buttonGap is 10. bottomOffset is always 0 because its factor is 0.
	 */
	private static final float titleOffset = GameHelper.designHeight * .02f;
	private static final float bottomOffset = GameHelper.designHeight * .0f;
	private static final float buttonGap = GameHelper.designHeight * .01f;

	/**
	 * Horizontal padding from the dialog's left and right edges, used for text aligned LEFT or
	 * RIGHT.
	 */
	private static final float leftInset = GameHelper.designWidth * .03f;
	private static final float rightInset = GameHelper.designWidth * .03f;
	private static final float titleGap = GameHelper.designHeight * .02f;
	private static final float bottomGap = GameHelper.designHeight * .01f;

	private Params params;
	private DialogHandler handler;
	private Bitmap backgroundBitmap;
	private Bitmap[] closeButtonBitmaps;
	private Bitmap[] normalButtonBitmaps;
	private Bitmap[] gameButtonBitmaps;
	private Bitmap footerBitmap;
	private Bitmap[] leftButtonBitmaps;
	private Bitmap[] rightButtonBitmaps;
	private Bitmap leftIconBitmap;
	private Bitmap rightIconBitmap;
	private Bitmap centerIconBitmap;
	private Bitmap bottomIconBitmap;
	/**
	 * Set when the left button has its own image pair; this stops prepareTextLayout from swapping
	 * a single wide label onto the big button images.
	 */
	private boolean hasCustomButtonImages;

	/**
	 * 判断对话框是否正在显示。
	 */
	private boolean showing;

	/**
	 * Each position array is an [x, y] centre in design coordinates; the draw helpers subtract
	 * half the bitmap size to find the top-left corner.
	 */
	private float[] backgroundPos = new float[2];

	private float[] closePos = new float[2];
	private float[] titlePos = new float[2];
	private float[] subtitlePos = new float[2];
	private float[] footerPos = new float[2];
	private float[] bottomPos = new float[2];

	/**
	 * Stays false until the first draw computes the text layout; setMessage clears it so the next
	 * draw recomputes positions.
	 */
	private boolean textCacheValid;

	/**
	 * The dialog rectangle in design coordinates. When buttons sit outside, bottom includes the
	 * button strip below the background.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;

	private float[] leftButtonPos = new float[2];
	private float[] rightButtonPos = new float[2];

	private float[] leftIconPos = new float[2];
	private float[] rightIconPos = new float[2];

	private float[] centerIconPos = new float[2];

	private float[] centerTextPos = new float[2];

	private float[] topTextPos = new float[2];

	private float[] bottomTextPos = new float[2];

	/**
	 * 自定义footerIcon的位置。
	 */
	private float[] footerIconPos = new float[2];

	/**
	 * 自定义底部图标位置。
	 */
	private float[] bottomIconPos = new float[2];

	/**
	 * 标识点击是否落在按钮上。
	 */
	private boolean touchingButton;

	/**
	 * Where the press began, used to cancel the press once the finger moves too far.
	 */
	private float touchDownX;
	private float touchDownY;

	/**
	 * Tracks the close button; drawing it pressed and dismissing on release both follow this flag.
	 */
	private boolean centerPressed;

	private boolean leftPressed;
	private boolean rightPressed;

	/**
	 * initBitmaps must run before computeLayout, because the layout reads bitmap widths and
	 * heights. The handler is bound to the main looper, so posted callbacks run on the UI thread
	 * whichever thread builds the dialog.
	 */
	private EPMSimpleDialog(Params p) {
		params = p;
		params.cancelable = true;
		handler = new DialogHandler(this);
		showing = false;
		initBitmaps();
		computeLayout();
	}

	/**
	 * Each bitmap comes from the shared cache; a lookup that finds nothing leaves that field null,
	 * and the draw code skips null bitmaps.
	 */
	private void initBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		if (cache != null) {
			backgroundBitmap = cache.getBitmap(params.backgroundResId);
			if (backgroundBitmap == null) {
				// The background falls back to a named bitmap when the resource id lookup returns
				// null, for example when backgroundResId is left at 0.
				backgroundBitmap = cache.getBitmap("shop_dialog_bg");
			}

			closeButtonBitmaps = new Bitmap[closeButtonNames.length];
			for (int i = 0; i < closeButtonNames.length; ++i) {
				closeButtonBitmaps[i] = cache.getBitmap(closeButtonNames[i]);
			}
			normalButtonBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				normalButtonBitmaps[i] = cache.getBitmap(bigButtonNames[i]);
			}
			gameButtonBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				gameButtonBitmaps[i] = cache.getBitmap(gameButtonNames[i]);
			}

			leftButtonBitmaps = new Bitmap[2];
			// Custom left images are used only when exactly two ids are given (normal, pressed);
			// otherwise the left button uses the game button pair.
			if (params.leftButtonImageNames != null
					&& params.leftButtonImageNames.length == 2) {
				hasCustomButtonImages = true;
				for (int i = 0; i < 2; i++) {
					leftButtonBitmaps[i] = cache
							.getBitmap(params.leftButtonImageNames[i]);
				}
			} else {
				// This assigns the same array object as gameButtonBitmaps; prepareTextLayout may
				// later point the field at normalButtonBitmaps instead.
				leftButtonBitmaps = gameButtonBitmaps;
			}

			rightButtonBitmaps = new Bitmap[2];
			// The right button uses the default pair unless exactly two custom ids are given.
			if (params.rightButtonImageNames == null
					|| params.rightButtonImageNames.length != 2) {
				for (int i = 0; i < 2; i++) {
					rightButtonBitmaps[i] = cache.getBitmap(defaultButtonNames[i]);
				}
			} else {
				for (int i = 0; i < 2; i++) {
					rightButtonBitmaps[i] = cache
							.getBitmap(params.rightButtonImageNames[i]);
				}
			}

			leftIconBitmap = cache.getBitmap(params.leftIconResId);
			rightIconBitmap = cache.getBitmap(params.rightIconResId);
			centerIconBitmap = cache.getBitmap(params.centerIconResId);

			footerBitmap = cache.getBitmap(params.footerIconResId);
			bottomIconBitmap = cache.getBitmap(params.bottomIconResId);

		}
	}

	/**
	 * Centres the background at bgCenterRatio and derives the dialog edges from half its size,
	 * using integer halves. Example: a 600x400 background in a 1000x1000 design has its centre at
	 * (500, 475), giving left 200, top 275, right 800 and bottom 675.
	 */
	private void computeLayout() {
		final boolean hasLButton = params.hasLeftButton();
		final boolean hasRButton = params.hasRightButton();
		final boolean hasBtn = hasLButton || hasRButton;

		// 对话框的背景图片默认摆在屏幕的中心位置。
		backgroundPos[0] = GameHelper.designWidth * bgCenterRatio[0];
		backgroundPos[1] = GameHelper.designHeight * bgCenterRatio[1];

		final int bgWidth2 = backgroundBitmap.getWidth() / 2;
		final int bgHeight2 = backgroundBitmap.getHeight() / 2;
		left = backgroundPos[0] - bgWidth2;
		top = backgroundPos[1] - bgHeight2;
		right = backgroundPos[0] + bgWidth2;
		bottom = backgroundPos[1] + bgHeight2;

		// Only the left button's image height is used for this extension, even when only the right
		// button exists.
		if (hasBtn && params.buttonPosition == ButtonPosition.BOTTOM_OUTSIDE) {
			bottom += leftButtonBitmaps[0].getHeight() + buttonGap
					+ bottomOffset;
		}

		closePos[0] = GameHelper.designWidth * closeButtonRatio[0];
		closePos[1] = GameHelper.designHeight * closeButtonRatio[1];

		// Within computeLayout, this local holds the dialog's width and hides the static
		// rightInset padding.
		final float rightInset = this.right - left;
		final float centerX = (left + right) / 2;

		// The width left over after both buttons is halved and floored at 0, and each button is
		// pushed out from the centre by that amount plus half its own width. Example: width 600
		// with two 200-wide buttons gives dx 100, so the centres land at 300 and 700 and the
		// buttons touch the dialog edges.
		final float inset = rightInset - leftButtonBitmaps[0].getWidth()
				- rightButtonBitmaps[0].getWidth();
		final float dx = Math.max(0f, inset / 2);
		// Both buttons share one row whose centre is buttonGap plus half the left button's height
		// above the dialog bottom.
		final float y = bottom - (buttonGap + leftButtonBitmaps[0].getHeight() / 2);
		leftButtonPos[0] = centerX - dx - leftButtonBitmaps[0].getWidth()
				/ 2;
		leftButtonPos[1] = y;
		rightButtonPos[0] = centerX + dx + rightButtonBitmaps[0].getWidth()
				/ 2;
		rightButtonPos[1] = y;
	}

	/**
	 * Draws in back-to-front order: background, centre text and icon, rows, footer icon, top and
	 * bottom texts, buttons with labels and icons, the bottom icon, and finally the close button
	 * on top of everything.
	 */
	public void draw(Camera camera, Matrix mMatrix, Canvas canvas, Paint paint) {
		if (!showing) {
			return;
		}

		// Positions that depend on measured text are computed lazily on the first draw and reused
		// until setMessage clears the cache.
		prepareTextLayout();

		drawBitmap(canvas, paint, backgroundBitmap, 1.0f, 255,
				backgroundPos[0], backgroundPos[1], 0f, 0f, false, 0);

		if (params.hasCenterText()) {
			drawText(canvas, paint, params.centerText, 1.0f, 255,
					centerTextPos[0], centerTextPos[1], 0f, 0f,
					params.centerTextColor, params.centerTextSize,
					Gravity.CENTER);
			if (centerIconBitmap != null) {
				drawBitmap(canvas, paint, centerIconBitmap, 1.0f, 255,
						centerIconPos[0], centerIconPos[1], 0f, 0f, false, 0);
			}
		}

		if (params.hasTitle()) {
			drawText(canvas, paint, params.title, 1.0f, 255, titlePos[0],
					titlePos[1], 0f, 0f, params.rowTextColor,
					params.rowTextSize, params.rowGravity);
		}
		if (params.hasSubtitle()) {
			drawText(canvas, paint, params.subtitle, 1.0f, 255, subtitlePos[0],
					subtitlePos[1], 0f, 0f, params.rowTextColor,
					params.rowTextSize, params.rowGravity);
		}
		if (params.hasThirdText()) {
			drawText(canvas, paint, params.thirdText, 1.0f, 255, footerPos[0],
					footerPos[1], 0f, 0f, params.rowTextColor,
					params.rowTextSize, params.rowGravity);
		}
		if (params.hasFourthText()) {
			drawText(canvas, paint, params.fourthText, 1.0f, 255, bottomPos[0],
					bottomPos[1], 0f, 0f, params.rowTextColor,
					params.rowTextSize, params.rowGravity);
		}

		if (footerBitmap != null) {
			drawBitmap(canvas, paint, footerBitmap, 1.0f, 255, footerIconPos[0],
					footerIconPos[1], 0f, 0f, false, 0);
		}

		if (params.hasTopText()) {
			drawText(canvas, paint, params.topText, 1.0f, 255, topTextPos[0],
					topTextPos[1], 0f, 0f, params.bottomTextColor,
					params.bottomTextSize, params.bottomGravity);
		}
		if (params.hasBottomText()) {
			drawText(canvas, paint, params.bottomText, 1.0f, 255,
					bottomTextPos[0], bottomTextPos[1], 0f, 0f,
					params.bottomTextColor, params.bottomTextSize,
					params.bottomGravity);
		}

		if (params.hasLeftButton()) {
			// Index 1 is the pressed image while the finger is held on the button.
			int i = leftPressed ? 1 : 0;
			drawBitmap(canvas, paint, leftButtonBitmaps[i], 1.0f, 255,
					leftButtonPos[0], leftButtonPos[1], 0f, 0f, false, 0);
			drawText(canvas, paint, params.leftButtonText, 1.0f, 255,
					leftButtonPos[0], leftButtonPos[1], 0f, 0f,
					params.buttonTextColor, params.buttonTextSize,
					Gravity.CENTER);

			if (leftIconBitmap != null) {
				drawBitmap(canvas, paint, leftIconBitmap, 1.0f, 255,
						leftIconPos[0], leftIconPos[1], 0f, 0f, false, 0);
			}
		}

		if (params.hasRightButton()) {
			int i = rightPressed ? 1 : 0;
			drawBitmap(canvas, paint, rightButtonBitmaps[i], 1.0f, 255,
					rightButtonPos[0], rightButtonPos[1], 0f, 0f, false, 0);
			drawText(canvas, paint, params.rightButtonText, 1.0f, 255,
					rightButtonPos[0], rightButtonPos[1], 0f, 0f,
					params.buttonTextColor, params.buttonTextSize,
					Gravity.CENTER);

			if (rightIconBitmap != null) {
				drawBitmap(canvas, paint, rightIconBitmap, 1.0f, 255,
						rightIconPos[0], rightIconPos[1], 0f, 0f, false, 0);
			}
		}

		if (bottomIconBitmap != null) {
			drawBitmap(canvas, paint, bottomIconBitmap, 1.0f, 255,
					bottomIconPos[0], bottomIconPos[1], 0f, 0f, false, 0);
		}

		// The close button has no presence check and is drawn in every visible frame.
		int i = centerPressed ? 1 : 0;
		drawBitmap(canvas, paint, closeButtonBitmaps[i], 1.0f, 255,
				closePos[0], closePos[1], 0f, 0f, false, 0);
	}

	/**
	 * Touch coordinates arrive in screen pixels, while stored positions are in design pixels;
	 * isHit bridges the two. A press is recorded on down, cancelled by a move past the slop
	 * distance or by ACTION_CANCEL, and acted on at up. Events are reported handled only while a
	 * button is involved.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!showing) {
			return false;
		}

		boolean handled = false;
		int action = event.getAction();
		float touchX = event.getX();
		float touchY = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = touchX;
			touchDownY = touchY;
			centerPressed = isHit(closeButtonBitmaps[0], closePos[0],
					closePos[1], touchX, touchY);
			leftPressed = params.hasLeftButton()
					&& isHit(leftButtonBitmaps[0], leftButtonPos[0],
							leftButtonPos[1], touchX, touchY);
			RectF bounds = new RectF();
			fillBounds(bounds);

			rightPressed = params.hasRightButton()
					&& isHit(rightButtonBitmaps[0], rightButtonPos[0],
							rightButtonPos[1], touchX, touchY);
			// If several hit areas overlap, more than one flag can be true at once, and all of
			// them act on release.
			if (leftPressed || centerPressed || rightPressed) {
				touchingButton = true;
				handled = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchingButton) {
				handled = true;
				// Actions run in order: close, then positive, then negative. Each callback is
				// posted as a message, so listeners run after this method returns.
				if (centerPressed) {
					dismiss();
				}

				if (leftPressed) {
					onPositiveClick();
				}

				if (rightPressed) {
					onNegativeClick();
				}

				touchingButton = false;
				leftPressed = false;
				rightPressed = false;
				centerPressed = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchingButton) {
				// The slop is 15 touch pixels on either axis. Example: a down at (100, 100)
				// followed by a move to (110, 116) gives dy 16, which cancels the press, so the
				// later release does nothing.
				final float dx = Math.abs(touchX - touchDownX);
				final float dy = Math.abs(touchY - touchDownY);
				if (dx > 15f || dy > 15f) {
					touchingButton = false;
					leftPressed = false;
					rightPressed = false;
					centerPressed = false;
				}
				handled = true;
			}
			break;
		// A cancel clears all press state but is not reported as handled.
		case MotionEvent.ACTION_CANCEL:
			touchingButton = false;
			leftPressed = false;
			rightPressed = false;
			centerPressed = false;
			break;
		}
		return handled;
	}

	/**
	 * Scales the design-space centre and bitmap size by uniformScale and tests an axis-aligned box
	 * with inclusive edges. Example: at scale 0.5, a 200x100 bitmap centred at (400, 300) covers
	 * screen x from 150 to 250 and y from 125 to 175, so (250, 175) hits and (251, 150) misses.
	 */
	public boolean isHit(Bitmap bitmap, float centerX, float centerY,
			float touchX, float touchY) {
		if (bitmap == null) {
			return false;
		}

		centerX *= GameHelper.uniformScale;
		centerY *= GameHelper.uniformScale;
		float halfWidth = GameHelper.uniformScale * bitmap.getWidth() * 0.5f;
		float halfHeight = GameHelper.uniformScale * bitmap.getHeight() * 0.5f;

		if (Math.abs(centerX - touchX) <= halfWidth
				&& Math.abs(centerY - touchY) <= halfHeight) {
			return true;
		}
		return false;
	}

	/**
	 * cx and cy are the bitmap's centre. Scaling happens about the top-left corner, while rotation
	 * happens about the bitmap's centre. Alpha is clamped to 0..255 and reset to 255 afterwards,
	 * so the shared paint is not left translucent; restoreToCount undoes the translate and scale.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float cx, float cy, float offsetX,
			float offsetY, boolean rotate, int angle) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		int sc = canvas.save();
		canvas.translate(cx - bitmap.getWidth() / 2 + offsetX, cy
				- bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (rotate) {
			canvas.rotate(angle, bitmap.getWidth() * .5f,
					bitmap.getHeight() * .5f);
		}
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(sc);
	}

	/**
	 * The baseline is moved down by a quarter of the line height so the text sits roughly centred
	 * on cy. LEFT ignores cx and starts the text at the dialog's left edge plus leftInset; RIGHT
	 * ends it at the right edge minus rightInset. Afterwards the paint keeps the new colour and
	 * text size; only alpha is reset.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, float scale,
			int alpha, float cx, float cy, float offsetX, float offsetY,
			int color, float textSize, Gravity gravity) {
		int sc = canvas.save();
		paint.setTextSize(textSize);
		cy = cy + textHeight(textSize) / 4f;
		float width = paint.measureText(text);

		float x = 0;
		float y = cy + offsetY;
		switch (gravity) {
		case CENTER: {
			x = cx - width / 2 + offsetX;
			break;
		}
		case LEFT: {
			x = left + leftInset;
			break;
		}
		case RIGHT: {
			x = right - rightInset - width;
			break;
		}
		}
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		paint.setColor(color);
		canvas.drawText(text, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(sc);
	}

	/**
	 * Builds a new default Paint on each call and returns ceil(descent - ascent); ascent is
	 * negative, so this is the full line height.
	 */
	public float textHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
		return textHeight;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Visibility changes at once, but the show listener runs later, when the main looper handles
	 * the message.
	 */
	public void show() {

		showing = true;
		if (params.showListener != null) {
			handler.prepareMessage(params.showMessage, ON_SHOW,
					params.showListener).sendToTarget();
		}
	}

	/**
	 * Posts a dismiss callback on every call, even if the dialog is already hidden.
	 */
	public void dismiss() {

		showing = false;
		if (params.dismissListener != null) {
			handler.prepareMessage(params.dismissMessage, ON_DISMISS,
					params.dismissListener).sendToTarget();
		}
	}

	/**
	 * 设置对话框显示的内容。 若想按钮显示自定义内容，可在{@link Builder}中设置。
	 * 
	 * @param resId
	 *            消息的资源Id
	 * @param args
	 *            消息参数
	 */
	public void setMessage(int resId, Object... args) {
		// Replaces the title row and clears the layout cache; if there was no title before, the
		// rows shift on the next draw.
		params.title = resolveText(resId, (Object[]) args);
		textCacheValid = false;
	}

	/**
	 * Replaces the left (positive) button's listener.
	 */
	public void setClickListener(ClickListener l) {
		params.positiveListener = l;
	}

	/**
	 * Writes the dialog rectangle converted to screen pixels.
	 */
	public void fillBounds(RectF outBounds) {
		outBounds.set(left * GameHelper.uniformScale, top
				* GameHelper.uniformScale, right * GameHelper.uniformScale,
				bottom * GameHelper.uniformScale);
	}

	/**
	 * Places rows, icons and extra texts in design coordinates, using measured text widths and
	 * font line heights. The content region runs from below the top gaps (and the centre text, if
	 * any) down to above the buttons. Leftover height is shared equally as separators between row
	 * slots.
	 */
	private void prepareTextLayout() {
		if (textCacheValid) {
			return;
		}

		final boolean hasLButton = params.hasLeftButton();
		final boolean hasRButton = params.hasRightButton();
		final boolean hasBtn = hasLButton || hasRButton;

		Paint textPaint = new Paint();
		textPaint.setTextSize(params.buttonTextSize);
		// The cache is marked valid before the layout is computed, so these positions are reused
		// until setMessage clears the flag.
		textCacheValid = true;

		// ------- Layout horizontal -------
		if (params.hasLeftButton() && !params.hasRightButton()) {
			int width = (int) textPaint.measureText(params.leftButtonText);
			if (!hasCustomButtonImages && width > gameButtonBitmaps[0].getWidth()) {
				leftButtonBitmaps = normalButtonBitmaps;
			}
			leftButtonPos[0] = GameHelper.designWidth * 0.5f;
		}

		// 左边Icon
		if (params.hasLeftButton() && leftIconBitmap != null) {
			int width = (int) textPaint.measureText(params.leftButtonText);
			int dx = 0;
			if (params.leftIconGravity == Gravity.LEFT) {
				dx = -1;
			} else if (params.leftIconGravity == Gravity.RIGHT) {
				dx = 1;
			}

			leftIconPos[0] = leftButtonPos[0] + dx
					* (width / 2 + leftIconBitmap.getWidth() / 2);
			leftIconPos[1] = leftButtonPos[1];
		}
		// 右边Icon
		if (params.hasRightButton() && rightIconBitmap != null) {
			int width = (int) textPaint.measureText(params.rightButtonText);
			int dx = 0;
			if (params.rightIconGravity == Gravity.LEFT) {
				dx = -1;
			} else if (params.rightIconGravity == Gravity.RIGHT) {
				dx = -1;
			}

			rightIconPos[0] = rightButtonPos[0] + dx
					* (width / 2 + rightIconBitmap.getWidth() / 2);
			rightIconPos[1] = rightButtonPos[1];
		}

		// The centre text line is reserved at the top of the content area, with its centre half a
		// line below top + titleOffset.
		float topTextHeight = textHeight(params.centerTextSize);
		if (params.hasCenterText()) {
			// 中心文本
			centerTextPos[1] = top + titleOffset + topTextHeight / 2f;
			final float centerX = 0.5f * GameHelper.designWidth;
			centerTextPos[0] = centerX;
			// The text is shifted a quarter of the icon width away from the icon side, and the
			// icon is placed half of (text width + icon width) from the text centre, so their
			// edges meet. Example: text 200 and icon 40 with LEFT gives text x = cx+10 and icon x
			// = cx-110, and both edges meet at cx-90. The icon's bottom lines up with the bottom
			// of the text line.
			if (centerIconBitmap != null) {
				textPaint.setTextSize(params.centerTextSize);
				float textWidth = textPaint.measureText(params.centerText);
				float iconDx = centerIconBitmap.getWidth();
				float iconOffset = 0f;
				if (params.centerIconGravity == Gravity.LEFT) {
					iconOffset = 0.5f;
				} else if (params.centerIconGravity == Gravity.RIGHT) {
					iconOffset = -0.5f;
				}
				centerTextPos[0] = centerX + iconOffset * iconDx / 2;
				centerIconPos[1] = centerTextPos[1] + topTextHeight / 2f
						- centerIconBitmap.getHeight() / 2;

				iconDx = 0;
				if (params.centerIconGravity == Gravity.LEFT) {
					iconDx = -0.5f;
				} else if (params.centerIconGravity == Gravity.RIGHT) {
					iconDx = 0.5f;
				}

				centerIconPos[0] = centerTextPos[0] + iconDx
						* (textWidth + centerIconBitmap.getWidth());
			}
		}

		// ------- Layout vertical -------
		// 副标题和第三行，第4行，底部提示的坐标都是使用这一套
		// 副标题和第三行，第4行列都是横向屏幕的中心位置
		final float centerX = 0.5f * GameHelper.designWidth;
		// centerY uses the screen height rather than the design height, and it is used only for a
		// bottom icon with CENTER gravity.
		final float centerY = 0.5f * GameHelper.screenHeight;
		textPaint.setTextSize(params.rowTextSize);
		titlePos[0] = centerX;
		subtitlePos[0] = centerX;
		footerPos[0] = centerX;
		bottomPos[0] = centerX;

		// 修改位置: 副标题和第3行 ,第4行如果需要设置左对齐或右对齐, 需要设置位置
		float rowWidth = 0f;
		// For non-centre alignment, each row's centre is set so the text starts at left +
		// leftInset or ends at right - rightInset. rowWidth records the widest row, which is used
		// to place the footer icon.
		if (params.rowGravity != Gravity.CENTER) {
			if (params.hasTitle()) {
				float textWidth = textPaint.measureText(params.title);
				titlePos[0] = params.rowGravity == Gravity.LEFT ? left
						+ leftInset + textWidth / 2f : right - rightInset
						- textWidth / 2f;
				rowWidth = Math.max(rowWidth, textWidth);
			}
			if (params.hasSubtitle()) {
				float textWidth = textPaint.measureText(params.subtitle);
				subtitlePos[0] = params.rowGravity == Gravity.LEFT ? left
						+ leftInset + textWidth / 2f : right - rightInset
						- textWidth / 2f;
				rowWidth = Math.max(rowWidth, textWidth);
			}
			if (params.hasThirdText()) {
				float textWidth = textPaint.measureText(params.thirdText);
				footerPos[0] = params.rowGravity == Gravity.LEFT ? left
						+ leftInset + textWidth / 2f : right - rightInset
						- textWidth / 2f;
				rowWidth = Math.max(rowWidth, textWidth);
			}
			if (params.hasFourthText()) {
				float textWidth = textPaint.measureText(params.fourthText);
				bottomPos[0] = params.rowGravity == Gravity.LEFT ? left
						+ leftInset + textWidth / 2f : right - rightInset
						- textWidth / 2f;
				rowWidth = Math.max(rowWidth, textWidth);
			}
	
		}

		// 副标题和第三行，第4行的横坐标
		final float lineX;
		// lineX is the centre of the widest row measured from the bare dialog edge, without the
		// inset. Example: left 200 and rowWidth 300 give 350.
		if (params.rowGravity == Gravity.LEFT) {
			lineX = left + rowWidth / 2;
		} else if (params.rowGravity == Gravity.RIGHT) {
			lineX = right - rowWidth / 2;
		} else {
			lineX = centerX;
		}

		textPaint.setTextSize(params.bottomTextSize);
		topTextPos[0] = centerX;
		bottomTextPos[0] = centerX;
		// The top and bottom texts follow the same edge alignment rules as the rows, but are
		// measured at bottomTextSize.
		if (params.bottomGravity != Gravity.CENTER) {
			if (params.hasTopText()) {
				float textWidth = textPaint.measureText(params.title);
				topTextPos[0] = params.bottomGravity == Gravity.LEFT ? (textWidth / 2f + left
						+ leftInset)
						: (right - rightInset - textWidth / 2f);
			}
			if (params.hasBottomText()) {
				float textWidth = textPaint.measureText(params.bottomText);
				bottomTextPos[0] = params.bottomGravity == Gravity.LEFT ? (textWidth / 2f + left
						+ leftInset)
						: (right - rightInset - textWidth / 2f);
			}
		}

		float row4TextHeight = textHeight(params.rowTextSize);
		float row2TextHeight = textHeight(params.bottomTextSize);

		// These locals hide the dialog edges and mark the content region. It starts below titleGap
		// and titleOffset, plus the centre text line if present. When buttons exist, it ends above
		// the button height, buttonGap, bottomOffset and bottomGap.
		float top = this.top + titleGap;
		top = top + titleOffset
				+ (params.hasCenterText() ? topTextHeight : 0);
		float bottom = hasBtn ? this.bottom - leftButtonBitmaps[0].getHeight() - buttonGap
				- bottomOffset - bottomGap
				: this.bottom - bottomGap;
		// 整个内容可以布局的高度
		float constraintHeight = bottom - top;

		// 四行区域行数
		int rowCount = 0;
		// The highest filled row sets the count, so empty rows in between still keep their slots.
		// Example: a title and a fourth row with nothing in between give 4.
		if (params.hasFourthText()) {
			rowCount = 4;
		} else if (params.hasThirdText()) {
			rowCount = 3;
		} else if (params.hasSubtitle()) {
			rowCount = 2;
		} else if (params.hasTitle()) {
			rowCount = 1;
		}
		// 二行区域行数
		int row2Count = params.hasBottomText() ? 2
				: (params.hasTopText() ? 1 : 0);
		// x行区域总数
		int rowSum = rowCount + row2Count;

		int footerIconHeight = footerBitmap == null ? 0 : footerBitmap
				.getHeight();

		float maxRowHeight = rowCount * row4TextHeight;
		float minRowHeight = row2Count * row2TextHeight;
		// 图标在上方或下方时占用额外的高度
		int footerSpace = params.footerGravity == Gravity.TOP
				|| params.footerGravity == Gravity.BOTTOM ? footerIconHeight : 0;

		// 区域间间隙
		final float rowSep = Math.max(0f, (constraintHeight - footerSpace
				- maxRowHeight - minRowHeight)
				/ rowSum);

		// The row block is all row lines plus the separators between them; the block is used to
		// centre or follow the footer icon.
		float maxRowRegionHeight = maxRowHeight + Math.max(0f, rowCount - 1)
				* rowSep;

		float y = top;
		// 如果foot布局在上面，所有行都是foot下边
		if (footerBitmap != null && params.footerGravity == Gravity.TOP) {
			y += footerBitmap.getHeight();
		}

		float pos1Y = y;
		float pos2Y = y + (row4TextHeight + rowSep) * rowCount;

		// Each row's centre sits half a slot into its own slot, where a slot is one line height
		// plus rowSep. With 50 and 34 the rows land at y+42, y+126, y+210 and y+294, whichever
		// rows are present.
		titlePos[1] = pos1Y + (row4TextHeight + rowSep) * 1 / 2;
		subtitlePos[1] = pos1Y + (row4TextHeight + rowSep) * 3 / 2;
		footerPos[1] = pos1Y + (row4TextHeight + rowSep) * 5 / 2;
		bottomPos[1] = pos1Y + (row4TextHeight + rowSep) * 7 / 2;

		if (footerBitmap != null) {
			// TOP centres the icon just below the region top; BOTTOM puts it under the row block
			// and pushes the second region down by its height. LEFT places it left of the widest
			// row, vertically centred on the row block. The default case centres it over the row
			// block and keeps pos2Y.
			switch (params.footerGravity) {
			case TOP: {
				footerIconPos[0] = lineX;
				footerIconPos[1] = top + rowSep / 2 + footerBitmap.getHeight()
						/ 2;
				pos2Y = pos1Y + rowCount * (row4TextHeight + rowSep);
				break;
			}

			case BOTTOM: {
				footerIconPos[0] = lineX;
				footerIconPos[1] = top + rowSep / 2 + maxRowRegionHeight
						+ footerBitmap.getHeight() / 2;
				pos2Y = pos1Y + rowCount * (row4TextHeight + rowSep)
						+ footerBitmap.getHeight();
				break;
			}

			case LEFT: {
				footerIconPos[0] = lineX - rowWidth / 2 - footerBitmap.getWidth()
						/ 2;
				footerIconPos[1] = top + rowSep / 2 + maxRowRegionHeight / 2;
				pos2Y = pos1Y + rowCount * (row4TextHeight + rowSep);
				break;
			}
			case RIGHT: {
				footerIconPos[0] = lineX - rowWidth / 2 - footerBitmap.getWidth()
						/ 2;
				footerIconPos[1] = top + rowSep / 2 + maxRowRegionHeight / 2;
				pos2Y = pos1Y + rowCount * (row4TextHeight + rowSep);
				break;
			}
			default: {
				footerIconPos[0] = lineX;
				footerIconPos[1] = top + rowSep / 2 + maxRowRegionHeight / 2;
				break;
			}
			}
		}

		// The top and bottom texts use two slots starting where the row region ends, with the same
		// separator.
		topTextPos[1] = pos2Y + (row2TextHeight + rowSep) * 1 / 2;
		bottomTextPos[1] = pos2Y + (row2TextHeight + rowSep) * 3 / 2;

		// 自定义底部图标
		if (bottomIconBitmap != null) {
			int bottomIconHeight = bottomIconBitmap.getHeight();
			bottomIconPos[0] = centerX;
			float offset = 0;
			if (params.bottomIconGravity == Gravity.TOP) {
				offset = this.top + bottomIconHeight / 2f;
			} else if (params.bottomIconGravity == Gravity.CENTER) {
				offset = centerY;
			} else {
				offset = this.bottom - bottomIconHeight / 2f;
			}
			bottomIconPos[1] = offset + params.bottomIconOffset;
		}
	}

	/**
	 * Posts the click and hides the dialog without calling dismiss(), so the dismiss listener is
	 * not notified for button clicks.
	 */
	private void onPositiveClick() {
		if (params.positiveListener != null) {
			handler.prepareMessage(params.positiveMessage, BUTTON_POSITIVE,
					params.positiveListener).sendToTarget();
		}
		showing = false;
	}

	private void onNegativeClick() {
		if (params.negativeListener != null) {
			handler.prepareMessage(params.negativeMessage, BUTTON_NEGATIVE,
					params.negativeListener).sendToTarget();
		}
		showing = false;
	}

	/**
	 * Formats the string resource with args. Any exception, or a null result, is replaced by a
	 * fixed fallback string, so callers never get null, and the matching has* check then reports
	 * the text as present.
	 */
	private static String resolveText(int id, Object... args) {
		String result = null;
		try {
			result = GameHelper.getContext().getResources()
					.getString(id, args);
		} catch (Exception e) {
			e.printStackTrace();
			result = "FormatArgumentException";
		}
		if (result == null) {
			result = "FormatArgumentException";
		}
		return result;
	}

	/**
	 * These are the message what codes; the two button codes are passed to ClickListener.onClick
	 * unchanged as which.
	 */
	private static final int ON_SHOW = 2;

	private static final int ON_DISMISS = 1;

	private static final int ON_CANCEL = 3;

	private static final int BUTTON_POSITIVE = -1;

	private static final int BUTTON_NEGATIVE = -2;

	/**
	 * Runs listener callbacks on the main looper. It holds the dialog only through a weak
	 * reference, so pending messages do not keep the dialog reachable.
	 */
	private static final class DialogHandler extends Handler {

		private WeakReference<EPMSimpleDialog> dialogRef;

		public DialogHandler(EPMSimpleDialog dialog) {
			super(Looper.getMainLooper());
			dialogRef = new WeakReference<EPMSimpleDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BUTTON_NEGATIVE:
			case BUTTON_POSITIVE:
				((ClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
				break;
			case ON_DISMISS:
				((DismissListener) msg.obj).onDismiss(dialogRef.get());
				break;
			case ON_SHOW:
				((ShowListener) msg.obj).onShow(dialogRef.get());
				break;
			case ON_CANCEL:
				((CancelListener) msg.obj).onCancel(dialogRef.get());
				break;
			}
		}

		/**
		 * A preset message is returned unchanged, and the what and obj arguments are then ignored;
		 * it must already carry its own code, listener and target for sendToTarget and
		 * handleMessage to work.
		 */
		public Message prepareMessage(Message message, int what, Object obj) {
			if (message == null) {
				return obtainMessage(what, obj);
			}
			return message;
		}
	}
}
