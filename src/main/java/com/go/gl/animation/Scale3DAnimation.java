/*
 * Scales a target along x, y and z by factors interpolated between start and end values. The three
 * factors are written into the Transformation3D each frame, with no pivot.
 */
package com.go.gl.animation;

public class Scale3DAnimation extends Animation {
    // 起始x缩放大小
    private float fromX;
    // 结束x缩放大小
    private float toX;
    // 起始y缩放大小
    private float fromY;
    // 结束y缩放大小
    private float toY;
    // 起始z缩放大小
    private float fromZ;
    // 结束z缩放大小
    private float toZ;

    public Scale3DAnimation(float fromX, float toX, float fromY, float toY, float fromZ, float toZ) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.fromZ = fromZ;
        this.toZ = toZ;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        float sx = 1.0f;
        float sy = 1.0f;
        float sz = 1.0f;
        // An axis whose start and end are both 1 stays at exactly 1. Otherwise it is a linear
        // blend: for example, from 0.5 to 1.5 at time 0.5 gives 1.0.
        if (fromX != 1.0f || toX != 1.0f) {
            sx = fromX + ((toX - fromX) * interpolatedTime);
        }
        if (fromY != 1.0f || toY != 1.0f) {
            sy = fromY + ((toY - fromY) * interpolatedTime);
        }
        if (fromZ != 1.0f || toZ != 1.0f) {
            sz = fromZ + ((toZ - fromZ) * interpolatedTime);
        }
        transformation.setScale(sx, sy, sz);
    }
}
