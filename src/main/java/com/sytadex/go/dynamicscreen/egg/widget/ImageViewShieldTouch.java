package com.sytadex.go.dynamicscreen.egg.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewShieldTouch extends ImageView {

	public ImageViewShieldTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public ImageViewShieldTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewShieldTouch(Context context) {
		super(context);
	}
	
	@Override
	public void getHitRect(Rect outRect) {
		//do nothing here, reset get hit rect to be 0 so that nothing can touch it.
		outRect.set(0, 0, 0, 0);
	}

}
