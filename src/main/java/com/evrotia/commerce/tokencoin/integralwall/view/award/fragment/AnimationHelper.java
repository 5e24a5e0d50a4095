package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.view.animation.Animation;

/**
 * Animation helpers shared by the award screens.
 */
public class AnimationHelper {

    /**
     * This is a no-op listener, so callers override only the callbacks they need.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
