/*
 * Rotates a target about an arbitrary axis by an angle interpolated between two degree values.
 * Each frame the angle is written into the Transformation3D supplied by the Animation base class,
 * with or without a pivot point.
 */
package com.go.gl.animation;

public class Rotate3DAnimation extends Animation {

    // 起始角度
    float fromDegrees;
    // 终止角度
    float toDegrees;
    // 旋转点x坐标
    float pivotX;
    // 旋转点y坐标
    float pivotY;
    // 旋转点z坐标
    float pivotZ;
    
    /**
     * Components of the rotation axis vector, passed to the transformation as given.
     */
    float axisX;
    float axisY;
    float axisZ;

    public Rotate3DAnimation(float fromDegrees, float toDegrees, float axisX, float axisY, float axisZ) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
        pivotX = 0f;
        pivotY = 0f;
        pivotZ = 0f;
    }
    
    public Rotate3DAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float pivotZ,
            float axisX, float axisY, float axisZ) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        // A pivot at the origin uses the plain axis-angle rotation, and any nonzero component
        // selects the pivoted form. Example: from 0 to 90 degrees at time 0.5 gives 45.
        if (pivotX != 0f || pivotY != 0f || pivotZ != 0f) {
            transformation.setRotateAxisAngle(degrees, pivotX, pivotY, pivotZ, axisX, axisY, axisZ);
        } else {
            transformation.setRotateAxisAngle(degrees, axisX, axisY, axisZ);
        }
    }

}
