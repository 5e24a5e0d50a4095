/*
 * Lets a ViewGroup size its children as fractions of its own inner size. The host's layout params
 * implement PercentLayoutInfoHolder and carry the PercentLayoutInfo that createPercentInfo builds.
 * The host calls handleMeasure before measuring its children, which saves each child's declared
 * width and height and overwrites them from the percents. shouldReMeasure can then switch
 * too-small wrap_content children back. restoreOriginalParams puts the saved values back after
 * layout, so each pass starts from the declared sizes.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.commerce.tokencoin.R;

/**
 * 百分比布局的辅助类：测量前按子View的layout_widthPercent、layout_heightPercent（相对父布局去掉内边距后的宽高）
 * 改写其宽高，布局后再恢复原值。
 */
public class PercentLayoutHelper {
	/**
	 * The ViewGroup whose children are resized; the helper only reads its padding and children.
	 */
	private final ViewGroup host;

	public PercentLayoutHelper(ViewGroup host) {
		this.host = host;
	}

	/**
	 * A child may give only a percent, so a missing layout_width or layout_height reads as 0 instead
	 * of failing the inflation.
	 */
	public static void applyBaseAttributes(ViewGroup.LayoutParams params, TypedArray array, int widthAttr, int heightAttr) {
		params.width = array.getLayoutDimension(widthAttr, 0);
		params.height = array.getLayoutDimension(heightAttr, 0);
	}

	/**
	 * Example: a 50% wide child of a 400 px parent with 20 px padding on each side gets 180 px.
	 */
	public void handleMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the spec size is read, not its mode, and padding is removed so that percents refer
		// to the content area.
		int widthHint = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
		int heightHint = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
		for (int i = 0; i < host.getChildCount(); i++) {
			PercentLayoutInfo info = getInfo(host.getChildAt(i));
			if (info != null) {
				// getInfo returns an info only for children whose params implement
				// PercentLayoutInfoHolder and gave at least one percent.
				info.fillLayoutParams(host.getChildAt(i).getLayoutParams(), widthHint, heightHint);
			}
		}
	}

	public void restoreOriginalParams() {
		for (int i = 0; i < host.getChildCount(); i++) {
			PercentLayoutInfo info = getInfo(host.getChildAt(i));
			if (info != null) {
				// This writes back the values saved by the last fillLayoutParams, so it depends on
				// handleMeasure having run first; before that, the saved fields are 0.
				info.restoreLayoutParams(host.getChildAt(i).getLayoutParams());
			}
		}
	}

	/**
	 * A child sized by percent but declared wrap_content that came out too small for its content
	 * goes back to wrap_content; the host then measures again.
	 */
	public boolean shouldReMeasure() {
		boolean reMeasure = false;
		for (int i = 0; i < host.getChildCount(); i++) {
			View child = host.getChildAt(i);
			PercentLayoutInfo info = getInfo(child);
			if (info == null) {
				continue;
			}
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// The child sets MEASURED_STATE_TOO_SMALL in its measured state when it got less width
			// than it wanted; only children that have a width percent and were declared
			// wrap_content are switched back.
			if (info.widthPercent >= 0 && info.preservedWidth == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				reMeasure = true;
			}
			if (info.heightPercent >= 0 && info.preservedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
					&& (child.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				reMeasure = true;
			}
		}
		return reMeasure;
	}

	private static PercentLayoutInfo getInfo(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		return params instanceof PercentLayoutInfoHolder ? ((PercentLayoutInfoHolder) params).getPercentInfo() : null;
	}

	/**
	 * Returns null when the child gives no percent.
	 */
	public static PercentLayoutInfo createPercentInfo(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
		// With base and pbase both 1, "50%" and "50%p" both read as 0.5; a missing attribute
		// yields the default of -1, meaning not given.
		float widthPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
		float heightPercent = array.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
		array.recycle();
		// Returning null makes getInfo skip the child in every pass.
		if (widthPercent < 0 && heightPercent < 0) {
			return null;
		}
		PercentLayoutInfo info = new PercentLayoutInfo();
		info.widthPercent = widthPercent;
		info.heightPercent = heightPercent;
		return info;
	}

	public interface PercentLayoutInfoHolder {
		PercentLayoutInfo getPercentInfo();
	}

	/**
	 * A percent below 0 means not given.
	 */
	public static class PercentLayoutInfo {
		public float widthPercent = -1f;
		public float heightPercent = -1f;
		private int preservedWidth;
		private int preservedHeight;

		public PercentLayoutInfo() {
		}

		void fillLayoutParams(ViewGroup.LayoutParams params, int widthHint, int heightHint) {
			// Both declared sizes are saved even when only one percent is given, so
			// restoreLayoutParams can write both back.
			preservedWidth = params.width;
			preservedHeight = params.height;
			if (widthPercent >= 0) {
				// The cast truncates; for example, 0.333 of 101 px gives 33 px.
				params.width = (int) (widthHint * widthPercent);
			}
			if (heightPercent >= 0) {
				params.height = (int) (heightHint * heightPercent);
			}
		}

		void restoreLayoutParams(ViewGroup.LayoutParams params) {
			params.width = preservedWidth;
			params.height = preservedHeight;
		}
	}
}
