/*
 * Draws each picker item as a whole bitmap scaled into a destination rectangle, using one of three
 * modes. onSizeChanged and setDrawMode set the rectangle's horizontal bounds, and setFixedSize
 * sets them for the fixed mode. drawItem then fills in the vertical bounds for each item from
 * itemOffset before drawing. The source rectangle always covers the full bitmap: its left and top
 * are zeroed on resize, and its right and bottom are taken from each bitmap.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.List;

/**
 * 利用{@link ScrollPickerView}，重写{@link #drawItem}函数，
 * 从而实现利用传递进来的资源图片实现炫酷的滚动选择效果。<br/>
 * 
 * <br>类别：自定义UI
 * 
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {
	public static final int MODE_CENTER_CROP = 1;
	public static final int MODE_CENTER_FIT = 2;
	public static final int MODE_FIXED = 3;
	
	private Rect srcRect;
	private Rect dstRect;
	private Rect fixedDstRect;

	private int viewWidth;
	private int viewHeight;
	private int drawMode = MODE_CENTER_FIT;
	private int fixedWidth = -1;
	private int fixedHeight = -1;

	public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		srcRect = new Rect();
		dstRect = new Rect();
		fixedDstRect = new Rect();
		
	}
	
	public BitmapScrollPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();

		srcRect.left = 0;
		srcRect.top = 0;
		
		// Fit mode draws in a column as wide as the smaller of view width and item height:
		// viewWidth 300 and item height 100 give minSide 100, so left is 100 and right is 200.
		int minSide = Math.min(viewWidth, getItemHeight());
		if(drawMode == MODE_CENTER_CROP){
			dstRect.left = 0;
			dstRect.right = viewWidth;
		}else if(drawMode == MODE_FIXED){
			// An unset fixed size (-1) falls back to the whole view, and setFixedSize recenters
			// the box against the new width on every resize.
			if(fixedWidth == -1){
				fixedWidth = viewWidth;
				fixedHeight = viewHeight;
			}
			setFixedSize(fixedWidth, fixedHeight);
		}else{
			dstRect.left = viewWidth / 2 - minSide / 2;
			dstRect.right = viewWidth / 2 + minSide / 2;
		}
	}
	
	@Override
	public void drawItem(Canvas canvas, List<Bitmap> items, int index, int dividerIndex, float separation, float itemOffset) {

		int itemHeight = getItemHeight();

		Bitmap bm = items.get(index);

		srcRect.right = bm.getWidth();
		srcRect.bottom = bm.getHeight();
		
		if(drawMode == MODE_CENTER_CROP){
			dstRect.top = (int) itemOffset + 0;
			dstRect.bottom = (int) (itemOffset + itemHeight - 0);
			canvas.drawBitmap(bm, srcRect, dstRect, null);
		}else if(drawMode == MODE_FIXED){
			// Centers a box of fixedHeight inside the item: item height 100 and fixedHeight 60
			// give offset 20, so the bitmap spans itemOffset+20 to itemOffset+80.
			int offset = (itemHeight - fixedHeight) / 2;
			fixedDstRect.top = (int) itemOffset + offset;
			fixedDstRect.bottom = offset + (int)itemOffset + fixedHeight;
			canvas.drawBitmap(bm, srcRect, fixedDstRect, null);
		}else{
			// Centers by the bitmap's own height, so the drawn height is about the bitmap height
			// while the width stays minSide.
			int offset = (itemHeight - bm.getHeight()) / 2;
			dstRect.top = (int) itemOffset + offset;
			dstRect.bottom = (int) (itemOffset + itemHeight - offset);
			canvas.drawBitmap(bm, srcRect, dstRect, null);
		}
	}
	
	public void setDrawMode(int mode){
		int minSide = Math.min(viewWidth, getItemHeight());
		drawMode = mode;
		if(drawMode == MODE_CENTER_CROP){
			dstRect.left = 0;
			dstRect.right = viewWidth;
		}else if(drawMode == MODE_FIXED){
			//do nothing
		}else{
			dstRect.left = viewWidth / 2 - minSide / 2;
			dstRect.right = viewWidth / 2 + minSide / 2;
		}
		invalidate();
	}
	
	public void setFixedSize(int width, int height){
		// Centers horizontally against the last measured width: viewWidth 300 and width 120 give
		// left 90 and right 210.
		fixedDstRect.left = (viewWidth - width) / 2;
		fixedDstRect.right = (viewWidth - width) / 2 + width;
		fixedWidth = width;
		fixedHeight = height;
	}
	
	public int getDrawMode(){
		return drawMode;
	}
}
