/*
 * Groups InterpolatorValueAnimation instances under int keys and drives them together. One
 * animate() call advances every member, and the set counts as finished once a pass finds none
 * still needing time. With shareInterpolator on, a single interpolator is pushed into the members
 * already added when setInterpolator runs and into any added later. getValue() looks up a member's
 * current value by key.
 */
package com.go.gl.animation;

import android.util.SparseArray;
import android.view.animation.Interpolator;

public class InterpolatorValueAnimationSet {

    private boolean shareInterpolator = false;
    private SparseArray<InterpolatorValueAnimation> animations;
    private Interpolator interpolator;
    private boolean finished = false;

    public InterpolatorValueAnimationSet(boolean shareInterpolator) {
        this.shareInterpolator = shareInterpolator;
        animations = new SparseArray<InterpolatorValueAnimation>();
    }

    public void setInterpolator(Interpolator interpolator) {
        // A null argument falls back to the factory default interpolator.
        if (interpolator == null) {
            interpolator = InterpolatorFactory.getInterpolator(0);
        }
        this.interpolator = interpolator;

        if (shareInterpolator) {
            for (int index = 0; index < animations.size(); index++) {
                animations.valueAt(index).setInterpolation(this.interpolator);
            }
        }
    }

    public void addAnimation(int key, InterpolatorValueAnimation animation) {
        if (animation == null) {
            return;
        }

        // Before any setInterpolator call the shared interpolator is null, so the animation keeps
        // its own until one is set.
        if (shareInterpolator && interpolator != null) {
            animation.setInterpolation(interpolator);
        }
        animations.put(key, animation);
    }

    public boolean animate() {
        //Traversal to animate all animations, find whether all of them have been finished.
        if (!finished) {
            int size = animations.size();
            boolean anyOneOfThemNeedMoreTime = false;
            if (size > 0) {
                for (int index = 0; index < size; index++) {
                    InterpolatorValueAnimation animation = animations.valueAt(index);
                    // Every member is advanced even after one is known to be running, so all of
                    // them stay in step.
                    boolean needMoreTime = animation.animate();
                    if (!anyOneOfThemNeedMoreTime && needMoreTime) {
                        anyOneOfThemNeedMoreTime = true;
                    }
                }
            }
            
            // The pass that finds everything done still returns true, giving callers one more
            // frame; the next call returns false. An empty set finishes on its first call.
            if (!anyOneOfThemNeedMoreTime) {
                finished = true;
            }
            return true;
        } else {
            return false;
        }
    }

    public float getValue(int key) {
        InterpolatorValueAnimation animation = animations.get(key);
        if (animation != null) {
            return animation.getValue();
        } else {
            // Unknown keys read as 0.
            return 0;
        }
    }
    
    /**
     * Drops all members and rearms the set; the shared interpolator is kept for animations added
     * afterward.
     */
    public void reset() {
        animations.clear();
        finished = false;
    }
}
