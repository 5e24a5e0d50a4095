/*
 * Draws a rounded-rectangle marquee of bulbs around a filled inner panel and animates them with
 * one shared ValueAnimator. setBounds lays the bulb centres evenly along a path and stores the
 * path length and the spacing between bulbs. Each start method cancels the running animation,
 * records a mode and sweeps the animator from 0 to pathLength. The update listener turns the swept
 * distance into a frame index, and draw chooses lit or unlit bitmaps from mode, frame and
 * spinning. Because the sweep range comes from setBounds, bounds should be set before an animation
 * starts.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.jb.ga0.commerce.util.DrawUtils;
import com.evrotia.commerce.tokencoin.ResourceIds;

import java.util.ArrayList;

public class SlotMachineLightDrawable extends Drawable {
    public static final Interpolator linearInterpolator = new LinearInterpolator();

    public static final Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();

    private int height;

    private int width;

    private Path path;

    private Paint paint;

    private Bitmap lightOnBitmap;

    private Bitmap lightOffBitmap;

    private int slotSize;

    private int halfSize;

    private Rect dst;

    private Rect srcRect;

    /**
     * The bulb count; frame indices also wrap modulo this value.
     */
    private final int slotCount = 42;

    private int frame = 0;

    private float pathLength;

    /**
     * The path distance between adjacent bulbs; dividing the animated distance by it gives the
     * frame index.
     */
    private float step = 0;

    private ValueAnimator animator;

    /**
     * Kept so that setBounds can restart looping with the same per-lap timing.
     */
    private long duration;

    ArrayList<PointF> positions = new ArrayList<>();

    /**
     * -1 until an animation starts; 1 to 4 are set by spin, startLooping, startFinish and
     * startSettle, and the value stays after the animation ends or is cancelled.
     */
    private int mode = -1;

    private boolean spinning = false;

    public SlotMachineLightDrawable(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(ResourceIds.ColorRes.tokencoin_award_slot_machine_bg));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(50);

        path = new Path();

        animator = ValueAnimator.ofFloat(0, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (mode == 1) {
                    // stop the running lights near the end of the spin
                    float fraction = animation.getCurrentPlayTime() * 1.0f / animation.getDuration();
                    if (fraction >= 0.95) {
                        spinning = false;
                    }
                }

                float val = (Float) animation.getAnimatedValue();
                // For example, pathLength 840 gives step 20, and an animated value of 415 gives
                // index 20.
                int indx = (int) (val / step);
                setFrame(indx);
            }
        });
        lightOnBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceIds.DrawableRes.tokencoin_award_slot_light_on);

        lightOffBitmap = BitmapFactory.decodeResource(context.getResources(),
                ResourceIds.DrawableRes.tokencoin_award_slot_light_off);
        // Each bulb is drawn into a 24dp square, and srcRect takes the top-left slotSize-square
        // pixels of each bitmap.
        slotSize = DrawUtils.dip2px(24);
        halfSize = slotSize / 2;

        dst = new Rect();

        srcRect = new Rect();
        srcRect.right = slotSize;
        srcRect.bottom = slotSize;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Positions and step are recomputed below, so a running animation tied to the old geometry
        // is stopped first.
        cancelAnimation();
        width = right - left;
        height = bottom - top;

        // Bulb centres are inset by half a bulb so that whole bulbs stay within the bounds.
        RectF bounds = new RectF(halfSize, halfSize, width - halfSize, height - halfSize);
        path.reset();
        path.addRoundRect(bounds, DrawUtils.dip2px(16), DrawUtils.dip2px(16), Path.Direction.CW);

        positions.clear();
        PathMeasure pm = new PathMeasure(path, true);
        pathLength = pm.getLength();
        step = pathLength / slotCount;

        float[] pos = new float[2];

        for (int i = 0; i < slotCount; i++) {
            pm.getPosTan(step * i, pos, null);
            positions.add(new PointF(pos[0], pos[1]));
        }

        // The same Path is reused for the panel, inset by a full bulb size; only this second shape
        // is filled in draw.
        path.reset();
        RectF bounds2 = new RectF(halfSize * 2, halfSize * 2, width - halfSize * 2, height - halfSize * 2);
        path.addRoundRect(bounds2, DrawUtils.dip2px(16), DrawUtils.dip2px(16), Path.Direction.CW);

        // Only looping restarts after a resize, and it uses the new pathLength; the other modes
        // stay cancelled.
        if (mode == 2) {
            startLooping(duration);
        }
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawPath(path, paint);

        for (int i = 0; i < positions.size(); i++) {
            PointF p = positions.get(i);
            dst.left = (int) p.x - halfSize;
            dst.top = (int) p.y - halfSize;
            dst.right = (int) (p.x + halfSize);
            dst.bottom = (int) (p.y + halfSize);

            if (mode == 3) {
                // 结束灯效逻辑
                int v = frame % 7;
                if (v < 3) {
                    canvas.drawBitmap(lightOffBitmap, srcRect, dst, paint);
                } else {
                    canvas.drawBitmap(lightOnBitmap, srcRect, dst, paint);
                }
            } else if (mode == 4) {
                // 归位灯效逻辑
                if (frame < 12) {
                    // Frames 0–2 and 6–8 are lit and frames 3–5 and 9–11 are dark, giving two
                    // flashes; from frame 12 on, every bulb stays dark.
                    if (frame >= 3 && (frame < 6 || frame >= 9)) {
                        canvas.drawBitmap(lightOffBitmap, srcRect, dst, paint);
                    } else {
                        canvas.drawBitmap(lightOnBitmap, srcRect, dst, paint);
                    }
                } else {
                    canvas.drawBitmap(lightOffBitmap, srcRect, dst, paint);
                }
            } else {

                if (spinning) {
                    // 创建流动效果
                    if ((i + frame) % 3 == 2) {
                        canvas.drawBitmap(lightOffBitmap, srcRect, dst, paint);
                    } else {
                        canvas.drawBitmap(lightOnBitmap, srcRect, dst, paint);
                    }

                } else {
                    // Reached before any animation starts, after a cancel, and in the last 5% of a
                    // spin: every bulb is lit.
                    canvas.drawBitmap(lightOnBitmap, srcRect, dst, paint);
                }
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    private void setFrame(int index) {
        int pre = frame;
        // Wraps the index into 0..41; the final value pathLength gives index 42, which becomes 0.
        frame = index % slotCount;
        invalidateSelf();
    }

    public void spin(long during) {
        cancelAnimation();

        spinning = true;
        mode = 1;
        // A single accelerate-decelerate lap, so the chase speeds up and then slows to a stop.
        animator.setRepeatCount(0);
        animator.setInterpolator(accelerateInterpolator);
        animator.setFloatValues(0, pathLength);
        animator.setDuration(during);
        animator.start();
    }

    public void startLooping(long dur) {
        cancelAnimation();

        mode = 2;
        duration = dur;
        spinning = true;
        animator.setInterpolator(linearInterpolator);
        animator.setFloatValues(0, pathLength);
        // One lap takes eight times the given duration and repeats forever at constant speed.
        animator.setDuration(dur * 8);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void startFinish(long dur) {
        cancelAnimation();

        mode = 3;
        duration = dur;
        spinning = true;
        animator.setInterpolator(linearInterpolator);
        animator.setFloatValues(0, pathLength);
        animator.setDuration(dur);
        animator.setRepeatCount(0);
        animator.start();
    }

    public void startSettle(long dur) {
        cancelAnimation();

        mode = 4;
        duration = dur;
        spinning = true;
        animator.setInterpolator(linearInterpolator);
        animator.setFloatValues(0, pathLength);
        animator.setDuration(dur);
        animator.setRepeatCount(0);
        animator.start();
    }

    public void cancelAnimation() {
        // This only acts while running; mode is left unchanged, which is how setBounds knows to
        // resume looping.
        if (animator.isRunning()) {
            animator.cancel();
            spinning = false;
            invalidateSelf();
        }
    }

    public int getMode() {
        return mode;
    }

}
