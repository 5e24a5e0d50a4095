/*
 * A TextView that builds its text color from attribute colors for the pressed and disabled states
 * plus its normal color, then passes the same attributes to SelectorBackground for the background.
 * A missing pressed or disabled color falls back to the text color the TextView attributes already
 * set.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.ResourceIds;

/**
 * A <code>TextView</code> whose text color follows the pressed and disabled
 * states and which applies a selector background from its attributes.
 *
 * @see SelectorBackground
 */
public class STextView extends TextView {

	public STextView(Context context) {
		this(context, null);
	}
	
	public STextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public STextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				ResourceIds.Styleable.STextView);

		int defTextColor = getTextColors().getDefaultColor();
		int pressedColor = a.getColor(ResourceIds.Styleable.STextView_mtv_text_color_pressed, defTextColor);
		int disableColor = a.getColor(ResourceIds.Styleable.STextView_mtv_text_color_disable, defTextColor);
		this.setTextColor(createTextColorStateList(pressedColor, disableColor,
				defTextColor));
		a.recycle();

		SelectorBackground.applySelectorBackground(getContext(), this, attrs);

	}

	private ColorStateList createTextColorStateList(int pressedColor,
			int disableColor, int defaultColor) {
		// ColorStateList uses the first state set that matches, so pressed-and-enabled must come
		// before disabled, and the empty set comes last to catch every other state.
		int[][] states = new int[][] {
				new int[] {
						android.R.attr.state_enabled,
						android.R.attr.state_pressed
				},
				new int[] { -android.R.attr.state_enabled },
				new int[] {}
		};
		int[] colors = new int[] {
				pressedColor, disableColor, defaultColor
		};
		return new ColorStateList(states, colors);
	}

}
