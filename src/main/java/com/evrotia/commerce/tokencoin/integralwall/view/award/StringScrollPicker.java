/*
 * Draws each picker item as a horizontally centred string. The item at relative position 0 uses
 * the selected size and colour (22 dp, black), and the others use 16 dp gray. ScrollPickerView
 * calls drawItem for each visible row, and each call sets the shared paint's size and colour
 * before reading font metrics.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.jb.ga0.commerce.util.DrawUtils;

import java.util.List;

/**
 * 利用{@link ScrollPickerView}，重写{@link #drawItem}函数，滚动选择文字。选中项字大色深，其余项字小色浅。
 */
public class StringScrollPicker extends ScrollPickerView<String> {
	private Paint paint;
	private int selectedColor = Color.BLACK;
	private int normalColor = Color.GRAY;
	private float selectedTextSize;
	private float normalTextSize;

	public StringScrollPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DrawUtils.resetDensity(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		selectedTextSize = DrawUtils.dip2px(22);
		// Both text sizes are converted to pixels once, here, and are not updated afterwards.
		normalTextSize = DrawUtils.dip2px(16);
	}

	public StringScrollPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void drawItem(Canvas canvas, List<String> data, int position, int relative, float moveLength, float top) {
		String text = data.get(position);
		int itemHeight = getItemHeight();
		boolean middle = relative == 0;
		// The size must be set before getFontMetrics, because the metrics depend on it; otherwise
		// the baseline would use the size of the previously drawn item.
		paint.setTextSize(middle ? selectedTextSize : normalTextSize);
		paint.setColor(middle ? selectedColor : normalColor);
		// The baseline centres the text in its item: half the item height, moved down by half the
		// text height measured from ascent to descent.
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// For example, with top 0, an item height of 100, ascent -30 and descent 8, the baseline
		// is 50 - (-22 / 2) = 61.
		float baseline = top + itemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
		// CENTER alignment together with an x of half the width centres the text horizontally.
		canvas.drawText(text, getWidth() / 2f, baseline, paint);
	}
}
