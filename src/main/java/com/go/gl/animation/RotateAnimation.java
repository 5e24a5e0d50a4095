/*
 * Rotates a target in the plane by an angle interpolated between two degree values, around a pivot
 * point. Each pivot is stored as a type and value pair per axis. initialize() converts these into
 * actual coordinates through the base class resolveSize(), using the target and parent sizes, so
 * it must run before frames are applied. applyTransformation() then writes the angle, and the
 * pivot if it is nonzero, into the Transformation3D.
 */
package com.go.gl.animation;

import android.content.Context;
import android.util.AttributeSet;

public class RotateAnimation extends Animation {

    // 起始角度
    private float fromDegrees;
    // 终止角度
    private float toDegrees;
    // 旋转点x坐标
    private float pivotX;
    // 旋转点y坐标
    private float pivotY;
    // 旋转点x坐标类型
    private int pivotXType = 0;
    // 旋转点y坐标类型
    private int pivotYType = 0;
    // 旋转点x坐标值
    private float pivotXValue = 0.0f;
    // 旋转点y坐标值
    private float pivotYValue = 0.0f;

    /**
     * Both pivot specs keep their zero defaults.
     */
    public RotateAnimation(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        pivotX = 0.0f;
        pivotY = 0.0f;
    }

    /**
     * These pivot arguments are only stored as type-0 values; the real pivot is computed later in
     * initialize().
     */
    public RotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotXType = 0;
        this.pivotYType = 0;
        this.pivotXValue = pivotX;
        this.pivotYValue = pivotY;
    }

    public RotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType,
            float pivotYValue) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;

        this.pivotXValue = pivotXValue;
        this.pivotXType = pivotXType;
        this.pivotYValue = pivotYValue;
        this.pivotYType = pivotYType;
    }

    /**
     * Only the base class reads the attributes; the pivot specs keep their zero defaults.
     */
    public RotateAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        // A resolved pivot of (0, 0) uses the simpler rotation. The angle is a linear blend: for
        // example, from 0 to 180 at time 0.25 gives 45 degrees.
        if (pivotX != 0.0f || pivotY != 0.0f) {
            transformation.setRotate(degrees, pivotX, pivotY);
        } else {
            transformation.setRotate(degrees);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        // The base initialization runs first. Then width and parentWidth feed the x pivot, and
        // height and parentHeight feed the y pivot.
        super.initialize(width, height, parentWidth, parentHeight);
        // 计算旋转点坐标
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

}
