/*
 * Draws 42 light bitmaps spaced evenly around a rounded rectangle that fills the drawable's
 * bounds, forming a marquee border. setBounds computes each light's centre along the path, and
 * draw stamps a bitmap at each centre. While the animating flag is set, draw turns every third
 * light off, picking them by the current offset. The animator's update listener turns its animated
 * value into that offset and redraws, so a changing value makes the dark lights step around the
 * ring.
 */
package com.sytadex.go.dynamicscreen.egg.game.slotMachine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.sytadex.go.dynamicscreen.egg.R;

import java.util.ArrayList;

public class BorderLightDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private ValueAnimator animator;
    private final int lightCount = 42;
    private int width;
    private int height;
    private int lightRadius = 20;
    private int offset = 0;
    private float lightSpacing = 0f;
    private float pathLength;
    private Bitmap lightOnBitmap;
    private Bitmap lightOffBitmap;
    private int bitmapSize;
    private Context context;

    public BorderLightDrawable(Context context) {
        this.context = context;
        // 初始化画笔
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(50);

        // 初始化路径
        path = new Path();

        // 初始化动画
        animator = ValueAnimator.ofFloat(0f, 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Clears animating once play time reaches 95% of the duration, so the last frames
                // draw every light on.
                if (animation.getCurrentPlayTime() * 1.0f / animation.getDuration() >= 0.95) {
                    animating = false;
                }
                float value = (float) animation.getAnimatedValue();
                // The animated value is a distance along the path, and dividing by the spacing
                // turns it into a light index: with 50 px spacing, a value of 130 gives offset 2.
                // lightSpacing stays 0 until setBounds has run.
                setOffset((int) (value / lightSpacing));
            }
        });
        lightOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tokencoin_award_slot_light_on);
        lightOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tokencoin_award_slot_light_off);

        // 将灯光大小转换为像素
        bitmapSize = dpToPx(24);

        // 计算灯光半径
        lightRadius = bitmapSize/2;

        // Selects the top-left bitmapSize square of each light bitmap; the same source rect is
        // used for both the on and off images.
        srcRect = new Rect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmapSize;
        srcRect.bottom = bitmapSize;

        dstRect = new Rect();

    }

    // 图片的源区域、绘制到的目标区域
    private Rect srcRect, dstRect;


    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // 设置边界时计算灯光位置
        width = right - left;
        height = bottom - top;

        // Insets the path by one light radius, so a light centred on the path stays inside the
        // bounds.
        RectF rect = new RectF(lightRadius, lightRadius, width - lightRadius, height - lightRadius);
        path.reset();
        path.addRoundRect(rect, dpToPx(16), dpToPx(16), Path.Direction.CW);

        // 计算灯光位置
        lightPositions.clear();
        // forceClosed is true, so the measured length covers the whole loop.
        PathMeasure pm = new PathMeasure(path , true);
        pathLength = pm.getLength();
        // For example, a path 2100 px long gives 50 px between lights.
        lightSpacing = pathLength / lightCount;
        float[] pos = new float[2];
        // Lights sit at distances 0, spacing, …, 41 × spacing, so the last one falls one gap
        // before the start point and the ring has no doubled light.
        for (int i = 0; i < lightCount; i++) {
            float distance = i * lightSpacing;
            pm.getPosTan(distance, pos, null);
            lightPositions.add(new PointF(pos[0], pos[1]));
        }
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // 绘制灯光
        for (int i = 0; i < lightPositions.size(); i++) {
            PointF pos = lightPositions.get(i);
            if(animating){
                // Lights with (offset + i) % 3 == 2 are off: at offset 0 these are 2, 5, …, 41,
                // and at offset 1 they are 1, 4, …, 40. Because 42 is a multiple of 3, the gap
                // across the wrap from 41 to 2 is also 3.
                if((offset+i)%3 == 2){
                    // dstRect is a square of side twice the light radius centred on the light's
                    // position, so each bitmap is scaled to that square.
                    dstRect.left = (int) pos.x-lightRadius;
                    dstRect.top = (int) pos.y-lightRadius;
                    dstRect.right = (int) (pos.x+lightRadius);
                    dstRect.bottom = (int) (pos.y+lightRadius);
                    canvas.drawBitmap(lightOffBitmap, srcRect, dstRect, paint);
                }else {

                    dstRect.left = (int) pos.x-lightRadius;
                    dstRect.top = (int) pos.y-lightRadius;
                    dstRect.right = (int) (pos.x+lightRadius);
                    dstRect.bottom = (int) (pos.y+lightRadius);
                    canvas.drawBitmap(lightOnBitmap, srcRect, dstRect, paint);
                }
            }else {

                dstRect.left = (int) pos.x-lightRadius;
                dstRect.top = (int) pos.y-lightRadius;
                dstRect.right = (int) (pos.x+lightRadius);
                dstRect.bottom = (int) (pos.y+lightRadius);
                canvas.drawBitmap(lightOnBitmap, srcRect, dstRect, paint);
            }
        }
    }

    /**
     * Read by draw to choose between the chasing pattern and all lights on.
     */
    private boolean animating = false;

    /**
     * invalidateSelf asks the drawable's callback to redraw with the new offset.
     */
    private void setOffset(int offset) {
        this.offset = offset;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * 灯泡位置
     */
    ArrayList<PointF> lightPositions = new ArrayList<>();

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 24 dp at density 1.33 is 31.92,
     * which gives 32.
     */
    public int dpToPx(float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}
