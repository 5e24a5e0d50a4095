/*
 * An indeterminate progress bar that slides its own background image sideways in a loop. The
 * background drawable is copied once into barBitmap. The view is sized to 70 percent of that
 * bitmap's width and its full height. Every draw places the bitmap at an offset that moves over a
 * 450 ms cycle, optionally clips it to a pill-shaped mask, and then calls invalidate, so drawing
 * never stops.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.R;

public class IndeterminaterProgressbar extends View {

	private int viewWidth, viewHeight, barWidth;
	private boolean useMask;
	private int shiftStep;
	private int offsetX;
	private long startTime;
	private float cornerRadiusX, cornerRadiusY;
	private Bitmap barBitmap;
	private RectF barRect;

	public IndeterminaterProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.IndeterminaterProgressbar);
		// Attribute index 0 of the styleable turns the rounded mask on and defaults to true.
		useMask = attrArray.getBoolean(0, true);
		attrArray.recycle();
		init();
	}
	
	public IndeterminaterProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public IndeterminaterProgressbar(Context context) {
		this(context, null);
	}

	/**
	 * A background is required, since the bar image and every size come from it.
	 */
	private void init() {
		Drawable dw = getBackground();
		if (dw == null) {
			throw new RuntimeException("IndeterminaterProgressbar must have a backgroud");
		}
		barBitmap = drawableToBitmap(dw);
		barWidth = barBitmap.getWidth();
		// width of progressbar view is a little smaller than origin, its value is 0.7 of barwidth.
		viewWidth = (int)(0.7f * barWidth);
		viewHeight = barBitmap.getHeight();
		// Example with barWidth 200: viewWidth 140, offsetX -20, shiftStep 20, and a corner radius
		// of half viewHeight.
		offsetX = -(int)(0.1f * barWidth);
		// the width of shift each round is about 10% of barWidth.
		shiftStep = (int)(0.10000002f * barBitmap.getWidth());
		cornerRadiusX = cornerRadiusY = viewHeight / 2;
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getBackground() == null) {
			// not allow to run here.
			throw new RuntimeException("IndeterminaterProgressbar must have a backgroud");
		}
		// The measure specs are ignored; the size is fixed by the bar bitmap.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		// Because draw is overridden without calling super, View never paints the background
		// itself; only its bitmap copy appears.
		if (useMask) {
			// use Mask to mask the progressbar to make a rounded corner mask.
			Bitmap source = createMaskedBitmap();
			canvas.drawBitmap(source, 0f, 0f, new Paint());
		} else {
			// not use Mask, just draw it.
			updateBarRect();
			canvas.drawBitmap(barBitmap, null, barRect, new Paint());
		}
		// Requesting another frame at the end of every draw keeps the bar moving.
		invalidate();
	}

	private Bitmap createMaskedBitmap() {
		updateBarRect();
		Bitmap target = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, viewWidth, viewHeight);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// A white pill with radius of half the height. SRC_IN then keeps bar pixels only where
		// this shape is opaque, which gives rounded ends.
		canvas.drawRoundRect(rectF, cornerRadiusX, cornerRadiusY, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(barBitmap, null, barRect, paint);
		return target;
	}
	
	private void updateBarRect() {
		long cureTime = SystemClock.uptimeMillis();
		long totalShiftTime = 450;
		// ratioShift falls from 1 to 0 over each 450 ms period. With the numbers above, the offset
		// is -40 at the start of a period, -30 at 225 ms and near -20 at its end, so the 200-wide
		// bar always covers the 140-wide view.
		long period = (cureTime - startTime) % totalShiftTime;
		float ratioShift = (float) period / (float) totalShiftTime;
		ratioShift = 1 - ratioShift;
		ratioShift = Math.min(1f, ratioShift);
		ratioShift = Math.max(0f, ratioShift);
		int shiftX = (int) (shiftStep * ratioShift);
		int offset = -shiftX + offsetX;
		barRect = new RectF(offset, 0, offset + barWidth, viewHeight);
	}
	
	private Bitmap drawableToBitmap(Drawable drawable) {
		// Sized from the drawable's intrinsic size. A drawable that reports -1, as a plain color
		// does, makes createBitmap throw.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

}
