/*
 * Builds a two-state background (pressed and normal) for a view from the Selector styled
 * attributes. It reads a TypedArray and configures two GradientDrawables identically for fill,
 * shape, border and corners. Then the pressed-only attributes override the press copy, and both go
 * into a StateListDrawable set as the view's background. If no background colour is given, the
 * view is left untouched. The TypedArray is recycled on both paths.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.commerce.tokencoin.ResourceIds;

public class SelectorBackground {
    public static void applySelectorBackground(Context context, View view, AttributeSet attrs) {
        // The returned TypedArray must be recycled when done; the single recycle at the end covers
        // both the applied and the skipped case.
        TypedArray attArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.Selector);
        GradientDrawable drawable = new GradientDrawable();
        GradientDrawable pressDrawable = new GradientDrawable();
        if (attArray.hasValue(ResourceIds.Styleable.Selector_sel_background)) {
            int backColor = attArray.getColor(ResourceIds.Styleable.Selector_sel_background, Color.WHITE);
            drawable.setColor(backColor);
            pressDrawable.setColor(backColor);

            // The shape value maps 1 to oval, 2 to line and 3 to ring; 0, a missing attribute or
            // any other number falls back to a rectangle.
            int shape = attArray.getInt(ResourceIds.Styleable.Selector_sel_background_shape, 0);
            if (shape == 2) {
                drawable.setShape(GradientDrawable.LINE);
                pressDrawable.setShape(GradientDrawable.LINE);
            } else if (shape == 1) {
                drawable.setShape(GradientDrawable.OVAL);
                pressDrawable.setShape(GradientDrawable.OVAL);
            } else if (shape == 3) {
                drawable.setShape(GradientDrawable.RING);
                pressDrawable.setShape(GradientDrawable.RING);
            } else {
                drawable.setShape(GradientDrawable.RECTANGLE);
                pressDrawable.setShape(GradientDrawable.RECTANGLE);
            }

            // -1 marks an unset width; when a width is given, the stroke first takes the fill
            // colour, so the border blends in unless a border colour follows.
            int borderWidth = attArray.getDimensionPixelOffset(ResourceIds.Styleable.Selector_sel_background_border_width, -1);
            if (borderWidth != -1) {
                drawable.setStroke(borderWidth, backColor);
                pressDrawable.setStroke(borderWidth, backColor);
            }
            int borderColor = attArray.getColor(ResourceIds.Styleable.Selector_sel_background_border_color, -1);
            // This uses hasValue rather than testing for the -1 default, because -1 is also a real
            // colour (opaque white, 0xFFFFFFFF) and the default alone can't tell absent from
            // white.
            if (attArray.hasValue(ResourceIds.Styleable.Selector_sel_background_border_color)) {
                drawable.setStroke(borderWidth, borderColor);
                pressDrawable.setStroke(borderWidth, borderColor);
            }

            int cornersR = attArray.getDimensionPixelOffset(ResourceIds.Styleable.Selector_sel_background_corners, -1);
            if (cornersR != -1) {
                drawable.setCornerRadius(cornersR);
                pressDrawable.setCornerRadius(cornersR);
                // Each corner attribute defaults to the uniform radius, so a corner left unset
                // keeps cornersR.
                int clTopRight = attArray.getDimensionPixelSize(ResourceIds.Styleable.Selector_sel_background_corner_topLeft, cornersR);
                int cTopRight = attArray.getDimensionPixelSize(ResourceIds.Styleable.Selector_sel_background_corner_topRight, cornersR);
                int cBL = attArray.getDimensionPixelSize(ResourceIds.Styleable.Selector_sel_background_corner_bottomLeft, cornersR);
                int cBR = attArray.getDimensionPixelSize(ResourceIds.Styleable.Selector_sel_background_corner_bottomRight, cornersR);
                // Per-corner radii replace the uniform one only when some corner differs; e.g.
                // corners=8 and topLeft=16 gives {16,16,8,8,8,8,8,8} in x/y pairs ordered
                // top-left, top-right, bottom-right, bottom-left.
                if (clTopRight != cornersR || cTopRight != cornersR || cBL != cornersR || cBR != cornersR) {
                    drawable.setCornerRadii(new float[]{clTopRight, clTopRight, cTopRight, cTopRight, cBR, cBR, cBL, cBL});
                    pressDrawable.setCornerRadii(new float[]{clTopRight, clTopRight, cTopRight, cTopRight, cBR, cBR, cBL, cBL});
                }
            }
            int pressColor = attArray.getColor(ResourceIds.Styleable.Selector_sel_background_pressed, -1);
            if (attArray.hasValue(ResourceIds.Styleable.Selector_sel_background_pressed)) {
                pressDrawable.setColor(pressColor);
            }
            int pressBorderColor = attArray.getColor(ResourceIds.Styleable.Selector_sel_background_border_pressed, -1);
            if (attArray.hasValue(ResourceIds.Styleable.Selector_sel_background_border_pressed)) {
                pressDrawable.setStroke(borderWidth, pressBorderColor);
            }
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A StateListDrawable uses the first state set that matches, and the empty set below
            // matches everything, so the pressed entry must be added first; requiring enabled too
            // means a pressed but disabled view shows the normal drawable.
            stateListDrawable.addState(new int[]{
                    android.R.attr.state_enabled, android.R.attr.state_pressed
            }, pressDrawable);
            stateListDrawable.addState(new int[0], drawable);
            view.setBackgroundDrawable(stateListDrawable);
        }
        attArray.recycle();
    }
}
