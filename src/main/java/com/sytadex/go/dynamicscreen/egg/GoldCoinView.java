/*
 * Shows the gold count held by PetStateStore next to a coin bitmap and sends message 40001 to the
 * handler when the coin is touched. The constructor reads the count, loads the coin bitmap from
 * RawBitmapCache and converts the ratio position into design space. draw reads the count again on
 * every frame, so the figure tracks the store without any callback. Touch handling is a single hit
 * test on ACTION_DOWN, comparing screen coordinates with the design position multiplied by
 * GameHelper.uniformScale.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * TaskView draws this view and offers it each touch event before its task buttons.
 */
public class GoldCoinView {
    // positions are expressed as a ratio to the design size
    private static final float[] goldPosition = { 0.68f, 0.350f };

    /**
     * parseColor treats the six-digit form as fully opaque, so the count text is drawn at full
     * alpha.
     */
    private static final int goldTextColor = Color.parseColor("#ffee7a");

    // preload bitmaps
    private Bitmap coinBitmap;
    private float[] position = new float[2];

    private Handler handler;

    /**
     * Set on every down and never cleared here; only the return value of onTouchEvent decides
     * whether the event is consumed.
     */
    private boolean pressed;

    private int goldCount;

    public GoldCoinView(Handler handler) {
        this.handler = handler;
        refreshGoldCount();
        loadCoinBitmap();

        scalePosition();
    }

    /**
     * The value shown as the gold count comes from getInterval.
     */
    private void refreshGoldCount() {
        goldCount = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
    }

    private void scalePosition() {
        position[0] = GameHelper.designWidth * goldPosition[0];
        position[1] = GameHelper.designHeight * goldPosition[1];
    }

    private void loadCoinBitmap() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());

        if (cache != null) {
            coinBitmap = cache.getBitmap("epm_gold_coin_bg");
        }
    }

    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // Reading the store on each frame means a change appears at the next draw, not only after
        // the view is rebuilt.
        goldCount = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        drawImage(canvas, paint, coinBitmap, 1.0f, 255, position[0], position[1], 0, 0, false, 0);
        // The count text is centred at a point shifted right by a tenth of the coin width and down
        // by half its height; a 100 by 60 bitmap gives an offset of (+10, +30). When the bitmap is
        // missing both offsets are zero.
        drawText(canvas, paint, goldCount + "", 1.0f, 255, position[0]
                + (coinBitmap == null ? 0 : coinBitmap.getWidth()) * 0.1f, position[1]
                + (coinBitmap == null ? 0 : coinBitmap.getHeight()) * 0.5f, 0, 0, goldTextColor,
                30.00f, false);

    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean newTouch = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Only ACTION_DOWN is handled, so moves, ups and cancels all return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = hitTest(coinBitmap, position[0], position[1], x, y);

                if (pressed) {
                    // ask the handler to open the shop
                    handler.sendEmptyMessage(40001);

                    newTouch = true;
                }
        }

        return newTouch;
    }

    public boolean hitTest(Bitmap bitmap, float anchorX, float anchorY, float x, float y) {
        // skip if image is null
        if (bitmap == null) {
            return false;
        }

        if (Math.abs(anchorX * GameHelper.uniformScale - x) <= bitmap.getWidth()
                * GameHelper.uniformScale * 0.5f
                && Math.abs(anchorY * GameHelper.uniformScale - y) <= bitmap.getHeight()
                        * GameHelper.uniformScale * 0.5f) {
            return true;
        }

        return false;
    }

    private void drawImage(Canvas canvas, Paint paint, Bitmap img, float zoom, int alpha,
            float anchorX, float anchorY, float dx, float dy, boolean rotate, int degree) {
        // skip if the bitmap is null
        if (img == null || img.isRecycled()) {
            return;
        }

        int count = canvas.save();
        // The bitmap's centre is placed on the anchor before scaling, using integer halving of its
        // size.
        canvas.translate(anchorX - img.getWidth() / 2 + dx, anchorY - img.getHeight() / 2 + dy);
        canvas.scale(zoom, zoom);

        if (rotate) {
            canvas.rotate(degree, img.getWidth() * 0.5f, img.getHeight() * 0.5f);
        }

        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        canvas.drawBitmap(img, 0, 0, paint);
        // set back the default alpha
        paint.setAlpha(255);
        // pop back to origin
        canvas.restoreToCount(count);
    }

    private void drawText(Canvas canvas, Paint paint, String text, float zoom, int alpha,
            float anchorX, float anchorY, float dx, float dy, int color, float textSize,
            boolean rotate) {
        int count = canvas.save();

        // The colour is set before the alpha because setColor also replaces the paint's alpha; the
        // clamped alpha below then overrides it.
        paint.setColor(color);
        paint.setTextSize(textSize);
        if (rotate) {
            canvas.translate(anchorX + dx, anchorY + dy);
        } else {
            // Centres the text horizontally on the anchor and moves up half a line height;
            // drawText puts the baseline at y 0, so the baseline ends up half a line above the
            // anchor.
            canvas.translate(
                    anchorX - paint.measureText(text) / 2 + dx,
                    anchorY - measureTextHeight(textSize) / 2
                            + dy);
        }

        canvas.scale(zoom, zoom);

        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        // draw the text at (0, 0)
        canvas.drawText(text, 0, 0, paint);
        // set back the default alpha
        paint.setAlpha(255);
        // pop back to origin
        canvas.restoreToCount(count);
    }

    // measure the line height for the given text size
    public float measureTextHeight(float textSize) {
        // A new default Paint is used, so the height reflects the default typeface at this size
        // rather than the caller's paint; Math.ceil rounds the ascent-to-descent span up to whole
        // pixels.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
}
