/*
 * Content view for the received-gift dialog. After inflation it finds the description text and the
 * check button and sets the game font on both. setDesCription then picks the success or failure
 * text from a boolean.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;

public class FBGiftReceiveDialogView extends FrameLayout {
	private TextView mDescription;
	private Button mCheckBtn;

	public FBGiftReceiveDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FBGiftReceiveDialogView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mDescription = (TextView) findViewById(R.id.description);
		mDescription.setTypeface(GameHelper.comicFont);

		mCheckBtn = (Button) findViewById(R.id.check_it);
		mCheckBtn.setTypeface(GameHelper.comicFont);
	}

	/**
	 * Call only after inflation, since mDescription is assigned in onFinishInflate; true selects
	 * the accepted text and false the failed text.
	 */
	public void setDesCription(boolean result) {
		if (result) {
			mDescription.setText(R.string.gift_acept_callback_success);
		} else {
			mDescription.setText(R.string.gift_acept_callback_failed);
		}
	}

}
