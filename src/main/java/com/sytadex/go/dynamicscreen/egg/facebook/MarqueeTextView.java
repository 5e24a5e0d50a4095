package com.sytadex.go.dynamicscreen.egg.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Single-line TextView whose text scrolls as a marquee when it is too long for its width.
 * It is selected from the start, since a TextView only runs its marquee while focused or selected.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
	}
}
