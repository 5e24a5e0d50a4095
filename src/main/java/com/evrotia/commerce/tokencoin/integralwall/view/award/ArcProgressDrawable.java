/*
 * Draws a half-ring progress gauge. A gray track is drawn over the top semicircle, then an arc
 * over the same bounds sweeps 180 × progress degrees from the left. That arc uses one of three
 * gradients, picked by progress thresholds. The shaders and arc rectangle are built in setBounds,
 * so draw paints nothing until setBounds has run. setProgress and setMaxProgress keep the fraction
 * and an integer count in step.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evrotia.commerce.tokencoin.ResourceIds;

/**
 * 半弧形的圆绿黄红圆环进度条
 */
public class ArcProgressDrawable extends Drawable {
    private Context context;
    private Paint paint;
    private Shader greenShader, yellowShader, redShader;
    private RectF arcBounds;
    private int maxProgress = 100;
    private int currentProgress;
    private float progress;
    private int strokeWidth;

    public ArcProgressDrawable(Context context) {
        this.context = context;
        paint = new Paint();
        arcBounds = new RectF();
        paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        strokeWidth = this.context.getResources().getDimensionPixelOffset(ResourceIds.DimenRes.tokencoin_award_count_down_width);
        paint.setStrokeWidth(strokeWidth);
    }


    @Override
    public void draw(Canvas canvas) {
        if (greenShader != null) {
            paint.setShader(null);
            paint.setColor(Color.GRAY);

            // A start angle of -180 is the nine o'clock point, so both arcs grow clockwise over
            // the top, left to right.
            canvas.drawArc(arcBounds, -180, 180, false, paint);

            // Boundaries fall to the lower band: 0.7 picks greenShader, exactly 0.66 picks
            // yellowShader, and exactly 0.33 picks redShader.
            if (progress > 0.66f) {
                paint.setShader(greenShader);
            } else if (progress > 0.33) {
                paint.setShader(yellowShader);
            } else {
                paint.setShader(redShader);
            }

            canvas.drawArc(arcBounds, -180, 180 * progress, false, paint);

        }

    }

    /**
     * 设置绘制范围
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {

        super.setBounds(left, top, right, bottom);
        int width = right - left;
        // The bounds hold only the top half of the circle, so the full circle's height is doubled:
        // bounds of 200 × 100 give a 200 × 200 square.
        int height = (bottom - top) * 2;
        greenShader = new LinearGradient(0, height / 2, width, height / 2, new int[]{0xFF00DEFF, 0xFF00FFC6},
                null, Shader.TileMode.REPEAT);
        yellowShader = new LinearGradient(0, height / 2, width, height / 2, new int[]{0xFFFF8A5D, 0xFFFFE400},
                null, Shader.TileMode.REPEAT);
        redShader = new LinearGradient(0, height / 2, width, height / 2, new int[]{0xFFFF003C, 0xFFFF7572},
                null, Shader.TileMode.REPEAT);

        int internal = strokeWidth / 2;

        int smallEdge = Math.min(width, height);

        // With width 200, height 200 and strokeWidth 10 (internal 5), the oval is (5, 5, 195,
        // 185).
        arcBounds.set((width - smallEdge) / 2 + internal,
                (height - smallEdge) / 2 + internal,
                (width - smallEdge) / 2 + smallEdge - internal,
                smallEdge + (height - smallEdge) / 2 - internal * 3);
    }

    /**
     * 设置绘制进度
     *
     * @param currentProgress 当前要绘制到的进度
     */
    public void setProgress(float currentProgress) {
        progress = currentProgress;
        // The count is truncated: 0.555 with max 100 stores 55.
        this.currentProgress = (int) (maxProgress * currentProgress);
        invalidateSelf();
    }

    /**
     * 设置最大进度，会影响到已有的已设置的进度，请谨慎调用
     */
    public void setMaxProgress(int mMaxProgress) {
        this.maxProgress = mMaxProgress;
        // Rescales the stored count: after setProgress(0.5) with max 100, setMaxProgress(200)
        // makes progress 50 / 200 = 0.25.
        this.progress = (currentProgress * 1.0f) / (this.maxProgress);
        invalidateSelf();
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
}
