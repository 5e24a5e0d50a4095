/*
 * Shows that a gift was sent: after inflation it finds the icon and message views and sets the
 * message font. setIcon only works once inflation has finished, since the icon view is looked up
 * in onFinishInflate.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;

public class FBGiftSendSuccessView extends FrameLayout {

	private ImageView mGiftIcon;

	private TextView mSuccessText;

	public FBGiftSendSuccessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FBGiftSendSuccessView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGiftIcon = (ImageView) findViewById(R.id.gift_icon);
		mSuccessText = (TextView) findViewById(R.id.success_text);
		mSuccessText.setTypeface(GameHelper.comicFont);
	}

	public void setIcon(Bitmap bitmap) {
		mGiftIcon.setImageBitmap(bitmap);
	}

}
