/*
 * Sizes an ImageView from a width-to-height or height-to-width ratio, taken from attributes, from
 * the setters or from the current drawable's intrinsic size. Attributes are read once in the
 * constructor. setImageResource and setImageDrawable refresh the drawable ratio and request a new
 * layout when it changes, and onMeasure turns the active ratio into exact measure specs. At most
 * one of the two ratios may be positive at measure time, or onMeasure throws. When neither ratio
 * applies, a positive fixed width and height decide the size, and otherwise the parent's specs do.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evrotia.commerce.tokencoin.ResourceIds;

/**
 * A {@link ImageView} that try to fit the size of its drawable and keep the aspect ratio.
 * 
 *
 */
public class RatioImageView extends ImageView {

	private float drawableSizeRatio = -1;  // 图片的宽高比例
	private boolean widthFixed;            // 宽度按图片的宽高比例计算
	private int maxWidthWhenWidthFixed = -1; // 宽度按图片比例计算时的最大宽度
	private boolean heightFixed;            // 高度按图片的宽高比例计算
	private int maxHeightWhenHeightFixed = -1; // 高度按图片比例计算时的最大高度
	private float widthToHeightRatio = -1;   // 当widthToHeightRatio与heightToWidthRatio同时大于0则抛出异常
	private float heightToWidthRatio = -1;
	private int fixedWidth = -1;        // 当两个比例都无效且fixedWidth与fixedHeight都大于0时，
	// 直接使用fixedWidth与fixedHeight作为宽高
	private int fixedHeight = -1;

	public RatioImageView(Context context) {
		this(context, null);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
		Drawable drawable = getDrawable();
		if(drawable != null){
			// Computed directly here because updateDrawableSizeRatio returns early unless a fixed
			// flag is set.
			drawableSizeRatio = 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
		}
	}

	private void loadAttributes(AttributeSet attrs) {

		// 处理自定义属性
		TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.RatioImageView);

		// Each default is the field's initial value, so a missing attribute leaves -1 or false in
		// place.
		widthFixed = a.getBoolean(ResourceIds.Styleable.RatioImageView_riv_is_width_fix_drawable_size_ratio, widthFixed);
		heightFixed = a.getBoolean(ResourceIds.Styleable.RatioImageView_riv_is_height_fix_drawable_size_ratio, heightFixed);
		maxWidthWhenWidthFixed = a.getDimensionPixelOffset(ResourceIds.Styleable.RatioImageView_riv_max_width_when_width_fix_drawable, maxWidthWhenWidthFixed);
		maxHeightWhenHeightFixed = a.getDimensionPixelOffset(ResourceIds.Styleable.RatioImageView_riv_max_height_when_height_fix_drawable, maxHeightWhenHeightFixed);
		heightToWidthRatio = a.getFloat(ResourceIds.Styleable.RatioImageView_riv_height_to_width_ratio, heightToWidthRatio);
		widthToHeightRatio = a.getFloat(ResourceIds.Styleable.RatioImageView_riv_width_to_height_ratio, widthToHeightRatio);
		fixedWidth = a.getDimensionPixelOffset(ResourceIds.Styleable.RatioImageView_riv_width, fixedWidth);
		fixedHeight = a.getDimensionPixelOffset(ResourceIds.Styleable.RatioImageView_riv_height, fixedHeight);
		a.recycle();
	}

	private void updateDrawableSizeRatio(){
		Drawable drawable = getDrawable();
		// Without a drawable, or with neither fixed flag set, measuring does not use this ratio,
		// so it is left as it was.
		if(drawable == null || (!widthFixed && !heightFixed)){
			return;
		}
		float old = drawableSizeRatio;
		drawableSizeRatio = 1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
		// Layout is requested only when the ratio changes and is positive, so setting an image of
		// the same shape does not remeasure.
		if(old != drawableSizeRatio && drawableSizeRatio > 0){
			requestLayout();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateDrawableSizeRatio();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateDrawableSizeRatio();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// While a fixed flag is set, the drawable ratio overwrites the explicit ratio on every
		// pass; width wins when both flags are on.
		if(drawableSizeRatio > 0){
			if(widthFixed){
				widthToHeightRatio = drawableSizeRatio;
			}else if(heightFixed){
				heightToWidthRatio = 1f / drawableSizeRatio;
			}
		}
		
		if(heightToWidthRatio > 0 && widthToHeightRatio > 0){
			//不能同时设置宽和高的比例
			throw new RuntimeException("\u9ad8\u5ea6\u548c\u5bbd\u5ea6\u4e0d\u80fd\u540c\u65f6\u8bbe\u7f6e\u767e\u5206\u6bd4\uff01\uff01");
		}
		
		if (widthToHeightRatio > 0) {

			// Width follows height: a height spec of 200 with ratio 1.5 gives width 300; with
			// maxWidthWhenWidthFixed 240 the width is capped at 240 and the height becomes 160.
			int fixedHeight = this.fixedHeight > 0 ? this.fixedHeight
					: MeasureSpec.getSize(heightMeasureSpec);

			int width = (int) (fixedHeight * widthToHeightRatio);
			int height = fixedHeight;

			if(widthFixed && maxWidthWhenWidthFixed > 0 && width > maxWidthWhenWidthFixed){
				width = maxWidthWhenWidthFixed;
				height = (int) (width / widthToHeightRatio);
			}
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		} else if (heightToWidthRatio > 0) {

			int fixedWidth = this.fixedWidth > 0 ? this.fixedWidth
					: MeasureSpec.getSize(widthMeasureSpec);

			int width = fixedWidth;
			int height = (int) (fixedWidth * heightToWidthRatio);

			// The same cap from the other side: width 300 with ratio 0.8 gives height 240; a
			// maximum of 180 makes the height 180 and the width 225.
			if(heightFixed && maxHeightWhenHeightFixed > 0 && height > maxHeightWhenHeightFixed){
				height = maxHeightWhenHeightFixed;
				width = (int) (height / heightToWidthRatio);
			}

			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		} else if(fixedHeight > 0 && fixedWidth > 0){

			int fixedWidth = this.fixedWidth;
			int fixedHeight = this.fixedHeight;

			super.onMeasure(
					MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));

		}else{
			// With no ratio and no complete fixed size, the parent's specs are used unchanged.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Sets the width/height ratio; the width is computed from the height.
	 *
	 */
	public void setWidthRatio(float ratio){
		// Clearing both flags keeps onMeasure from replacing this ratio with the drawable's, and
		// resetting the other ratio to -1 avoids the both-ratios exception.
		widthFixed = heightFixed = false;
		float oldHeightRatio = heightToWidthRatio;
		float oldWidthRatio = widthToHeightRatio;
		heightToWidthRatio = -1;
		widthToHeightRatio = ratio;
		if(oldWidthRatio != ratio || oldHeightRatio != heightToWidthRatio){
			requestLayout();
		}
	}

	/**
	 * Sets the height/width ratio; the height is computed from the width.
	 *
	 */
	public void setHeightRatio(float ratio){
		// Mirror of setWidthRatio with the two ratios swapped.
		widthFixed = heightFixed = false;
		float oldWidthRatio = widthToHeightRatio;
		float oldHeightRatio = heightToWidthRatio;
		widthToHeightRatio = -1;
		heightToWidthRatio = ratio;
		if(oldWidthRatio != widthToHeightRatio || oldHeightRatio != ratio){
			requestLayout();
		}
	}

	public float getWidthRatio(){
		return widthToHeightRatio;
	}

	public float getHeightRatio(){
		return heightToWidthRatio;
	}

	public float getDrawableSizeRatio(){
		return drawableSizeRatio;
	}

}
