/*
 * Scales a target in x and y by factors interpolated between start and end values, around a pivot
 * point. Pivot specs are kept as type and value pairs and converted to coordinates in initialize()
 * through the base resolveSize(). So initialize() must run before applyTransformation(), which
 * then picks the pivoted or unpivoted scale on the Transformation3D.
 */
package com.go.gl.animation;

public class ScaleAnimation extends Animation {
    // 起始x缩放大小
    private float fromX;
    // 结束x缩放大小
    private float toX;
    // 起始y缩放大小
    private float fromY;
    // 结束y缩放大小
    private float toY;
    // x轴相对坐标x
    private float pivotX;
    // y轴相对坐标y
    private float pivotY;
    // x轴相对坐标类型
    private int pivotXType = 0;
    // 轴相对坐标类型y
    private int pivotYType = 0;
    // 轴相对坐标值x
    private float pivotXValue = 0.0f;
    // 轴相对坐标值y
    private float pivotYValue = 0.0f;

    /**
     * Pivot specs keep their zero defaults.
     */
    public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        pivotX = 0.0f;
        pivotY = 0.0f;
    }

    /**
     * The pivot arguments become type-0 specs and are only resolved in initialize().
     */
    public ScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.pivotXType = 0;
        this.pivotYType = 0;
        this.pivotXValue = pivotX;
        this.pivotYValue = pivotY;
    }

    public ScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
            int pivotYType, float pivotYValue) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.pivotXValue = pivotXValue;
        this.pivotXType = pivotXType;
        this.pivotYValue = pivotYValue;
        this.pivotYType = pivotYType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        float sx = 1.0f;
        float sy = 1.0f;
        // Axes held at 1 on both ends skip the blend. For example, fromX 1 and toX 2 at time 0.5
        // gives sx 1.5.
        if (fromX != 1.0f || toX != 1.0f) {
            sx = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != 1.0f || toY != 1.0f) {
            sy = fromY + ((toY - fromY) * interpolatedTime);
        }
        // A resolved pivot at (0, 0) uses the two-argument scale.
        if (pivotX == 0.0f && pivotY == 0.0f) {
            transformation.setScale(sx, sy);
        } else {
            transformation.setScale(sx, sy, pivotX, pivotY);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The x pivot resolves against width and parentWidth, and the y pivot against height and
        // parentHeight, after the base initialization.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }
}
