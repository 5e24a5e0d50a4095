/*
 * ImageView that can derive one side from the other using a ratio read from XML attributes at
 * construction, then measures itself with both sides exact.
 */
package com.evrotia.commerce.tokencoin.integralshop.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds;

public class PercentImageView extends ImageView {
	private float widthRatio;
	private float heightRatio;

	public PercentImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PercentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, IntegralShopResourceIds.StyleableIds.PercentImageView);
		// -1 marks an unset ratio; onMeasure treats any value of zero or below as unset.
		heightRatio = typedArray.getFloat(IntegralShopResourceIds.StyleableIds.PercentImageView_height_reference_w, -1);
		widthRatio = typedArray.getFloat(IntegralShopResourceIds.StyleableIds.PercentImageView_width_reference_h, -1);
		typedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only one ratio may be set; setting both fails at measure time with a RuntimeException.
		if (heightRatio > 0 && widthRatio > 0) {
			throw new RuntimeException("高度和宽度不能同时设置百分比！！");
		} else if (widthRatio > 0) {
			final int height = MeasureSpec.getSize(heightMeasureSpec);
			// Width is height times widthRatio, truncated; a 300 px height with ratio 1.5 gives
			// 450 px.
			int widthTakeRatio = (int) (height * widthRatio);
			super.onMeasure(MeasureSpec.makeMeasureSpec(widthTakeRatio, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else if (heightRatio > 0) {
			final int width = MeasureSpec.getSize(widthMeasureSpec);
			// Height is width times heightRatio, truncated; a 400 px width with ratio 0.5 gives
			// 200 px. The incoming size is used whatever its measure mode.
			int heightTakeRatio = (int) (width * heightRatio);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightTakeRatio, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
