/*
 * Draws gold coin sprites that fall, wrap back to the top and rotate. A repeating ValueAnimator
 * serves only as a per-frame tick. Its listener moves each Flake by the wall-clock time since the
 * last tick and invalidates, and onDraw paints each flake through one shared Matrix. The flakes
 * are rebuilt whenever the size changes, since their horizontal range comes from the width.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.R;

import java.util.ArrayList;

// A view that features large numbers of animated flakes.
public class FlakeView extends View {
    /**
     * Number of flakes the loops walk; addFlakes and onSizeChanged keep it equal to flakes.size().
     */
    int numFlakes = 0;
    ArrayList<Flake> flakes = new ArrayList<Flake>();
    public ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    long startTime;
    long lastFrameTime;
    int frameCount = 0;
    float fps = 0;
    Matrix matrix = new Matrix();
    Paint paint;

    String emptyText = "";
    String debugText = emptyText;
    Bitmap flakeBitmap;
    
    public FlakeView(Context context) {
        super(context);
        flakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gold_coin);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        paint.setTextSize(24);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                final long currentTime = System.currentTimeMillis();
                // Dividing by 100 makes the unit tenths of a second: a 16 ms frame gives 0.16, so
                // a fallSpeed of 100 moves 16 pixels.
                final float elapsedTimeSec = (currentTime - lastFrameTime) / 100.f;

                lastFrameTime = currentTime;
                for (int i = 0; i < numFlakes; ++i) {
                    Flake flake = flakes.get(i);
                    flake.y += flake.fallSpeed * elapsedTimeSec;
                    // A flake past the bottom restarts just above the top, keeping its x, size,
                    // speed and spin.
                    if (flake.y > getHeight()) {
                        flake.y = 0 - flake.height;
                    }
                    flake.rotation += flake.spin * elapsedTimeSec;
                }

                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // With infinite repeat, the duration only sets the cycle length; the listener ignores the
        // animated value.
        animator.setDuration(3000);
    }

    int getNumFlakes() {
        return numFlakes;
    }
    private void setNumFlakes(int newNumFlakes) {
        numFlakes = newNumFlakes;
        debugText = "numFlakes: " + numFlakes;
    }

    public void addFlakes(int flakeCount) {
        for (int i = 0; i < flakeCount; ++i) {
            flakes.add(Flake.create(getWidth(), flakeBitmap,getContext()));
        }
        setNumFlakes(numFlakes+flakeCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Earlier flakes were spread over the old width, so all are dropped and 16 new ones are
        // made against the new width.
        flakes.clear();
        numFlakes = 0;
        addFlakes(16);
        animator.cancel();
        startTime = System.currentTimeMillis();
        // Resetting lastFrameTime keeps the first tick from applying the time that passed before
        // the restart.
        lastFrameTime = startTime;
        frameCount = 0;
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < numFlakes; ++i) {
            Flake flake = flakes.get(i);
            // Translating to the center, rotating, then moving to the flake's position makes each
            // sprite spin about its own center.
            matrix.setTranslate(-flake.width/2, -flake.height/2);
            matrix.postRotate(flake.rotation);
            matrix.postTranslate(flake.width/2+flake.x, flake.height/2+flake.y);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
        frameCount++;
        long currentTime = System.currentTimeMillis();
        long totalTime = currentTime - startTime;
        if (totalTime > 1000) {
            // Frames are counted over windows longer than one second; for example, 75 frames over
            // 1250 ms gives 60.
            fps = frameCount / (totalTime / 1000.0f);
            startTime = currentTime;
            frameCount = 0;
        }
    }

	public void stopAnimation() {
		animator.cancel();
	}
}
