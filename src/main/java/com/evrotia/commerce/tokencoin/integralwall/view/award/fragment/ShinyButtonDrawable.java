/*
 * Draws a button background as a fixed base image with a highlight image sliding horizontally
 * across it, clipped to a pill-shaped rounded rectangle. setBounds sizes both layers, resets the
 * animator range to run from minus the width to twice the width, and rebuilds the clip path. Each
 * animator update moves the highlight bounds and invalidates. start and stop toggle a running
 * flag: start only begins animating once the bounds have a positive width, and otherwise the next
 * setBounds starts it.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evrotia.commerce.tokencoin.ResourceIds;
import com.evrotia.commerce.tokencoin.integralwall.view.award.SlotMachineLightDrawable;

/**
 * 拉霸入口按钮背景
 */
public class ShinyButtonDrawable extends Drawable {
    /**
     * Whether animation is wanted; it outlives setBounds, so a resize restarts the animator when
     * this is set.
     */
    private boolean running;

    /**
     * Rounded clip built in local coordinates from (0,0) to (width,height).
     */
    private Path clipPath;

    private Drawable slotStartDrawable;
    private Drawable lightDrawable;
    private ValueAnimator scrollAnimator;

    private int width;
    private int height;
    /**
     * Left edge of the highlight, taken from the animator's current value.
     */
    private int offsetX;

    public ShinyButtonDrawable(Context context) {
        slotStartDrawable = context.getResources().getDrawable(ResourceIds.DrawableRes.tokencoin_award_slot_start_btn);
        lightDrawable = context.getResources().getDrawable(ResourceIds.DrawableRes.tokencoin_award_start_btn_light);

        // No values are given here; setBounds fills them in once the size is known. The loop
        // restarts every 3000 ms.
        scrollAnimator = ValueAnimator.ofInt();
        scrollAnimator.setDuration(3000);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.setRepeatMode(ValueAnimator.RESTART);
        scrollAnimator.setInterpolator(SlotMachineLightDrawable.accelerateInterpolator);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                offsetX = value;
                // With width 200 the values run from -200 to 400; once offsetX reaches 200 the
                // highlight lies wholly outside the clip, so nothing shows until the loop
                // restarts.
                lightDrawable.setBounds(offsetX, 0, offsetX + width, height);
                invalidateSelf();
            }
        });
        clipPath = new Path();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Cancel before the range changes, so the animator never runs with stale values.
        scrollAnimator.cancel();
        width = right - left;
        height = bottom - top;
        slotStartDrawable.setBounds(left, top, right, bottom);

        scrollAnimator.cancel();
        scrollAnimator.setIntValues(-width, width * 2);

        RectF rectF = new RectF(0, 0, width, height);
        clipPath.reset();
        // A radius of half the height rounds the ends fully, e.g. height 60 gives radius 30.
        clipPath.addRoundRect(rectF, height / 2, height / 2, Path.Direction.CCW);
        if (running) {
            scrollAnimator.start();
        }
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Base first, then the clipped highlight on top; save/restore keeps the clip from
        // affecting later drawing.
        slotStartDrawable.draw(canvas);
        canvas.save();
        canvas.clipPath(clipPath);
        lightDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * stop first resets any running loop; with width still 0 the animator is left for setBounds to
     * start.
     */
    public void start() {
        stop();
        running = true;
        if (width > 0) {
            scrollAnimator.start();
        }
    }

    public void stop() {
        running = false;
        scrollAnimator.cancel();
    }

}
