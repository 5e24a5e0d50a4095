/*
 * Custom View that draws a horizontal row of page dots centred in its bounds, drawing the dot at
 * currentIndex with a separate bitmap. Both bitmaps are loaded in onFinishInflate, so only
 * instances inflated from XML get them. onLayout caches the size that onDraw uses for centring.
 * Callers must set maxCount before currentIndex, because setCurrentIndex rejects any index that is
 * not below maxCount.
 */
package com.sytadex.go.dynamicscreen.egg.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.R;

public class DynamicScreenDotIndicator extends View
{
	private Bitmap selectedBitmap;
	private Bitmap unselectedBitmap;
	private int selectedWidth;
	private int selectedHeight;
	private int unselectedWidth;
	private int unselectedHeight;
	private int maxCount;
	private int currentIndex;
	private int viewWidth;
	private int viewHeight;
	private int indicatorSpacing = 10;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DynamicScreenDotIndicator(Context context)
	{
		super(context);
	}

	public DynamicScreenDotIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DynamicScreenDotIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		// Decode failures are swallowed. A missing bitmap keeps its sizes at 0, and onDraw skips
		// drawing it.
		try
		{
			selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_indicator_selected);
			unselectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upgrade_indicator_unselected);
			updateBitmapSizes();
		} catch (Exception e)
		{
		}
		super.onFinishInflate();
	}

	private void updateBitmapSizes()
	{
		if (selectedBitmap != null)
		{
			selectedWidth = selectedBitmap.getWidth();
			selectedHeight = selectedBitmap.getHeight();
		}
		if (unselectedBitmap != null)
		{
			unselectedWidth = unselectedBitmap.getWidth();
			unselectedHeight = unselectedBitmap.getHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		this.viewWidth = right - left;
		this.viewHeight = bottom - top;
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (maxCount > 0)
		{
			paint.setAlpha(255);

			// Centres the row, whose width is
			// (maxCount−1)·(spacing+unselectedWidth)+selectedWidth. For example, a 200 px view
			// with 3 dots, spacing 10, unselected width 20 and selected width 30 gives 60+30=90,
			// so the left margin is (200−90)>>1 = 55 px.
			int sidePadding = (viewWidth - (indicatorSpacing + unselectedWidth) * (maxCount - 1) - selectedWidth) >> 1;
			int offsetPadding = sidePadding;

			canvas.save();
			// Every dot uses the top offset that centres the selected bitmap vertically, so dots
			// of different heights line up along their top edges.
			int offsetTop = (viewHeight - selectedHeight) >> 1;

			if (unselectedBitmap != null)
			{
				// Draws the dots before currentIndex, then the selected dot, then the rest, each
				// time advancing x by the spacing plus the width of the dot just drawn.
				for (int i = 0; i < currentIndex; i++)
				{
					canvas.drawBitmap(unselectedBitmap, offsetPadding, offsetTop, paint);
					offsetPadding += indicatorSpacing + unselectedWidth;
				}
			}

			if (selectedBitmap != null)
			{
				canvas.drawBitmap(selectedBitmap, offsetPadding, offsetTop, paint);
				offsetPadding += indicatorSpacing + selectedWidth;
			}

			if (unselectedBitmap != null)
			{
				for (int i = currentIndex + 1; i < maxCount; i++)
				{
					canvas.drawBitmap(unselectedBitmap, offsetPadding, offsetTop, paint);
					offsetPadding += indicatorSpacing + unselectedWidth;
				}
			}

			canvas.restore();
		}
		super.onDraw(canvas);
	}

	public void setMaxCount(int maxCount)
	{
		// Non-positive counts are ignored, and currentIndex is left unchanged.
		if (maxCount > 0)
		{
			this.maxCount = maxCount;
			invalidate();
		}
	}

	public void setCurrentIndex(int index)
	{
		if (index >= 0 && index < maxCount)
		{
			this.currentIndex = index;
			invalidate();
		}
	}

	public void setIndicatorSpacing(int spacing)
	{
		// Redraws only when the spacing actually changes.
		if (indicatorSpacing != spacing)
		{
			indicatorSpacing = spacing;
			invalidate();
		}
	}
}
