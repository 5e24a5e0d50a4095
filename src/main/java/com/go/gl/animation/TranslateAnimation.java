/*
 * Moves a target in the plane between start and end x and y offsets interpolated over time.
 * Offsets are stored as type and value pairs and turned into actual distances in initialize()
 * through the base resolveSize(). applyTransformation() blends them and writes the result into the
 * Transformation3D. initialize() has to run first, because the resolved fields default to 0.
 */
package com.go.gl.animation;

import android.content.Context;
import android.util.AttributeSet;

public class TranslateAnimation extends Animation {
    // 起始x位移的类型
    private int fromXType = 0;
    // 结束x位移的类型
    private int toXType = 0;
    // 起始y位移的类型
    private int fromYType = 0;
    // 结束y位移的类型
    private int toYType = 0;
    // x的起始坐标
    private float fromXValue = 0.0f;
    // x的结束坐标
    private float toXValue = 0.0f;
    // y的起始坐标
    private float fromYValue = 0.0f;
    // y的结束坐标
    private float toYValue = 0.0f;
    // x的起始实际坐标
    private float fromX;
    // x的结束实际坐标
    private float toX;
    // y的起始实际坐标
    private float fromY;
    // y的结束实际坐标
    private float toY;

    /**
     * All four specs are type 0; the values are resolved later in initialize().
     */
    public TranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        fromXType = 0;
        toXType = 0;
        fromYType = 0;
        toYType = 0;
    }

    public TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue,
            int toYType, float toYValue) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        this.fromXType = fromXType;
        this.toXType = toXType;
        this.fromYType = fromYType;
        this.toYType = toYType;
    }

    /**
     * The attributes go to the base class only; every spec keeps its zero type and value.
     */
    public TranslateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        float x = fromX;
        float y = fromY;
        // An axis whose resolved start and end match stays put. For example, fromY 200 and toY 0
        // at time 0.75 gives y 50.
        if (fromX != toX) {
            x = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != toY) {
            y = fromY + ((toY - fromY) * interpolatedTime);
        }
        transformation.setTranslate(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // 计算起始终止坐标
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        // The x ends use width and parentWidth, and the y ends use height and parentHeight.
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
    }
}
