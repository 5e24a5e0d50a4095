/*
 * Tweens a single float from a start value to an end value over a duration, advanced by repeated
 * animate() calls that read the animation clock and pass normalized elapsed time through an
 * Interpolator. start() arms the animation but leaves capturing the start time to the first
 * animate(), so that first frame sets the time base. getValue() reads the result between calls.
 * Callers keep calling animate() each frame until it returns false.
 */
package com.go.gl.animation;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class InterpolatorValueAnimation {

    private float startValue;
    private float endValue;
    private float value;
    
    private long startTime;
    private long duration;
    /**
     * Delay in milliseconds, counted from the first animate() call, before interpolation begins.
     */
    private long startOffset = 0;

    private boolean finished = true;
    private boolean fillAfter = true;
    private Interpolator interpolator = InterpolatorFactory.getInterpolator(0);
    
    public InterpolatorValueAnimation(float defaultValue) {
        value = defaultValue;
        startValue = defaultValue;
        endValue = defaultValue;
    }
    
    public void start(float fromValue, float toValue, long duration) {
        value = fromValue;
        startValue = value;
        endValue = toValue;
        this.duration = duration;
        
        // -1 marks the start time as not yet taken; animate() replaces it with the clock reading,
        // so any gap before the first frame is not counted.
        startTime = -1;
        
        finished = false;
    }
    
    /**
     * Continues from the current value, so retargeting in mid-flight starts from wherever the
     * value is now.
     */
    public void start(float toValue, long duration) {
        start(value, toValue, duration);
    }
    
    public boolean animate() {
        if (finished) {
            return false;
        } else {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            
            if (startTime == -1) {
                startTime = currentTime;
            }
            
            // While inside the start offset the value is left untouched and the animation still
            // reports that it needs frames.
            if ((currentTime - startTime) < startOffset) {
                return true;
            }
            
            // Example: offset 50 and duration 200 with 150 ms elapsed gives (150 - 50) / 200 =
            // 0.5.
            float normalizedTime = (float)(currentTime - startTime - startOffset) / (float) duration;
            
            // Time out
            if (normalizedTime > 1.0f) {
                // Clamping makes the last frame land exactly on the interpolated end; this
                // finishing frame still returns true.
                normalizedTime = 1.0f;
                finished = true;
            }
            
            float valueDiff = endValue - startValue;
            
            float rate = interpolator.getInterpolation(normalizedTime);
            
            value = startValue + valueDiff * rate;

            return true;
        }
    }
    
    public void setInterpolation(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
    
    public float getValue() {
        if (finished) {
            // With fillAfter false, a finished animation reports the start value, snapping back
            // instead of holding the end.
            return fillAfter ? value : startValue;
        } else {
            return value;
        }
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }
    
    public void setStartOffset(long startOffset) {
        this.startOffset  = startOffset;
    }
}
