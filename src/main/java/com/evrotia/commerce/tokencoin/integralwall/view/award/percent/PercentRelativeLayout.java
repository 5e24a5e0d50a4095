/*
 * A RelativeLayout whose child layout params carry percent info that PercentLayoutHelper reads
 * from XML attributes. Each measure pass first lets the helper act on the children, then runs the
 * normal RelativeLayout measure, and measures a second time only when the helper asks for it. Each
 * layout pass ends by calling the helper to restore the children's original params.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 百分比的RelativeLayout
 */
public class PercentRelativeLayout extends RelativeLayout {
    private final PercentLayoutHelper helper = new PercentLayoutHelper(this);

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get the percent-aware type, filling the parent in both
        // directions.
        return createDefaultLayoutParams();
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new PercentRelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params inflated from XML are always the percent type, so the helper can read their
        // percent info.
        return new PercentRelativeLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        helper.handleMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A second full measure runs only when the helper reports that one is needed after the
        // first.
        if (helper.shouldReMeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Called after super.onLayout, so children are positioned using the params that were in
        // force during measuring.
        helper.restoreOriginalParams();
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutInfoHolder {
        /**
         * Null for params built from a width and height, until getPercentInfo creates an empty
         * one.
         */
        private PercentLayoutHelper.PercentLayoutInfo percentInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentInfo = PercentLayoutHelper.createPercentInfo(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentInfo() {
            // Created lazily so callers never receive null.
            if (percentInfo == null) {
                percentInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {
            // Width and height attributes are read through the helper rather than by
            // RelativeLayout's default handling.
            PercentLayoutHelper.applyBaseAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
