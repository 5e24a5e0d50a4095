/*
 * Moves a target along x, y and z between start and end offsets interpolated over time. Each
 * offset is given as a type and value pair. initialize() resolves these into actual distances
 * through the base class resolveSize(). applyTransformation() blends the resolved distances and
 * writes them into the Transformation3D. initialize() must run before the first frame, since until
 * then the resolved fields hold 0.
 */
package com.go.gl.animation;

import android.content.Context;
import android.util.AttributeSet;

public class Translate3DAnimation extends Animation {
    // 起始x位移的类型
    private int fromXType = 0;
    // 结束x位移的类型
    private int toXType = 0;
    // 起始y位移的类型
    private int fromYType = 0;
    // 结束y位移的类型
    private int toYType = 0;
    // 起始z位移的类型
    private int fromZType = 0;
    // 结束z位移的类型
    private int toZType = 0;
    // x的起始坐标
    private float fromXValue = 0.0f;
    // x的结束坐标
    private float toXValue = 0.0f;
    // y的起始坐标
    private float fromYValue = 0.0f;
    // y的结束坐标
    private float toYValue = 0.0f;
    // z的起始坐标
    private float fromZValue = 0.0f;
    // z的结束坐标
    private float toZValue = 0.0f;
    // x的起始实际坐标
    private float fromX;
    // x的结束实际坐标
    private float toX;
    // y的起始实际坐标
    private float fromY;
    // y的结束实际坐标
    private float toY;
    // z的起始实际坐标
    private float fromZ;
    // z的结束实际坐标
    private float toZ;

    /**
     * All six specs are type 0, so each value is handed to resolveSize() with that type.
     */
    public Translate3DAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue, float fromZValue, float toZValue) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        this.fromZValue = fromZValue;
        this.toZValue = toZValue;
        fromXType = 0;
        toXType = 0;
        fromYType = 0;
        toYType = 0;
        fromZType = 0;
        toZType = 0;
    }

    public Translate3DAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue,
            int toYType, float toYValue, int fromZType, float fromZValue, int toZType, float toZValue) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;
        this.fromZValue = fromZValue;
        this.toZValue = toZValue;
        this.fromXType = fromXType;
        this.toXType = toXType;
        this.fromYType = fromYType;
        this.toYType = toYType;
        this.fromZType = fromZType;
        this.toZType = toZType;
    }

    /**
     * Only the base class reads the attributes; every spec keeps its zero type and value.
     */
    public Translate3DAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        // An axis whose resolved start equals its end holds that value. Otherwise it is a linear
        // blend: for example, fromX 0 and toX 100 at time 0.3 gives x 30.
        float x = fromX;
        float y = fromY;
        float z = fromZ;
        if (fromX != toX) {
            x = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != toY) {
            y = fromY + ((toY - fromY) * interpolatedTime);
        }
        if (fromZ != toZ) {
            z = fromZ + ((toZ - fromZ) * interpolatedTime);
        }
        transformation.setTranslate(x, y, z);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The base initialization runs first; the x specs then resolve against width and
        // parentWidth, and the y specs against height and parentHeight.
        super.initialize(width, height, parentWidth, parentHeight);
        // 计算起始终止坐标
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
        // The z specs resolve against height and parentHeight, the same sizes as y, since no depth
        // size is passed in.
        fromZ = resolveSize(fromZType, fromZValue, height, parentHeight);
        toZ = resolveSize(toZType, toZValue, height, parentHeight);
    }
}
