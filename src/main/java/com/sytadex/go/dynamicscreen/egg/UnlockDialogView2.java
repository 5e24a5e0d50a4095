/*
 * Draws a fixed-text notice panel with a confirm button and a close button over a dimmed screen,
 * and turns a finished tap on either into two handler messages. The constructor loads the strings
 * and bitmaps and fixes every position from the ratio constants through setPosition. Each frame,
 * draw reads those positions. onTouchEvent runs a down, move, up press tracker whose flags draw
 * uses to show the pressed images. While hidden it draws nothing and consumes no touches, and
 * setVisible clears any half-finished press.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * Notice that no video ad could be played (message 40051), on UnlockDialogView's background.
 * "Got it" and close both close it (40055) and bring back the unlock-failed dialog without its
 * video button (40036 with arg1 = 1), as the back key does.
 */
public class UnlockDialogView2 {
    /**
     * Fractions of designWidth and designHeight; three of these are centres, while textPos is the
     * top-left corner of the text block, so 0.2 of a 720 design width puts its left edge at 144.
     */
    private static final float[] backgroundPos = {0.5f, 0.475f};
    private static final float[] textPos = {0.2f, 0.4f};
    private static final float[] okButtonPos = {0.5f, 0.66f};
    private static final float[] closeIconPos = {0.813f, 0.335f};

    private static final String[] okButtonImages = {"shop_dialog_btn_big", "shop_dialog_btn_big_pressed"};
    private static final String[] closeButtonImages = {"epm_dialog_button_close", "epm_dialog_button_close_press"};

    private Handler handler;
    private boolean visible;

    private Bitmap backgroundBitmap;
    /**
     * Index 0 holds the normal image and index 1 the pressed one; hit tests measure index 0.
     */
    private Bitmap[] okButtonBitmaps = new Bitmap[2];
    private Bitmap[] closeButtonBitmaps = new Bitmap[2];

    private float[] backgroundCenter = new float[2];
    private float[] textCorner = new float[2];
    private float[] okCenter = new float[2];
    private float[] closeCenter = new float[2];

    private String messageText;
    private String okText;

    /**
     * Set on a down inside a button, cleared on a move past the slop, on up or cancel, and by
     * setVisible.
     */
    private boolean okPressed;
    private boolean closePressed;
    /**
     * Raw pixel position of the down, compared on each move for the slop test.
     */
    private float touchDownX;
    private float touchDownY;

    public UnlockDialogView2(Handler handler) {
        this.handler = handler;
        visible = false;
        messageText = GameHelper.getContext().getString(R.string.connect_netword_failed);
        okText = GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_button_got_it_content);

        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        backgroundBitmap = cache.getBitmap("unlockcondition_bg");
        for (int i = 0; i < 2; i++) {
            okButtonBitmaps[i] = cache.getBitmap(okButtonImages[i]);
            closeButtonBitmaps[i] = cache.getBitmap(closeButtonImages[i]);
        }

        // Computed once, so later changes to the design size do not move the dialog.
        setPosition(backgroundCenter, backgroundPos);
        setPosition(textCorner, textPos);
        setPosition(okCenter, okButtonPos);
        setPosition(closeCenter, closeIconPos);
    }

    /**
     * Writes into the given array in place: ratio[0] scales the width and ratio[1] the height.
     */
    private void setPosition(float[] position, float[] ratio) {
        position[0] = GameHelper.designWidth * ratio[0];
        position[1] = GameHelper.designHeight * ratio[1];
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Clearing the flags keeps a press cut off by hiding from showing or firing when the
        // dialog comes back.
        okPressed = false;
        closePressed = false;
    }

    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        if (!visible) {
            return;
        }
        // Fills the whole canvas, dimming everything drawn earlier in the frame.
        canvas.drawColor(0x77000000);
        drawBitmap(canvas, paint, backgroundBitmap, backgroundCenter[0], backgroundCenter[1]);

        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(32);
        textPaint.setColor(0xFF723B0B);
        int saveCount = canvas.save();
        // The text is anchored by its top-left corner, and its lines are centred inside a fixed
        // 425-unit column whatever the background's width.
        canvas.translate(textCorner[0], textCorner[1]);
        new StaticLayout(messageText, textPaint, 425, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false).draw(canvas);
        // Restores the canvas so the buttons are drawn without the text offset.
        canvas.restoreToCount(saveCount);

        drawBitmap(canvas, paint, okButtonBitmaps[okPressed ? 1 : 0], okCenter[0], okCenter[1]);
        // The shared paint keeps this size and colour after draw returns; only the alignment is
        // put back.
        paint.setTextSize(32);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline is 12 units below the button centre so the label crosses the middle of the
        // button.
        canvas.drawText(okText, okCenter[0], okCenter[1] + 12, paint);
        paint.setTextAlign(Paint.Align.LEFT);

        drawBitmap(canvas, paint, closeButtonBitmaps[closePressed ? 1 : 0], closeCenter[0], closeCenter[1]);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!visible) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                okPressed = isTouchInside(okButtonBitmaps[0], okCenter[0], okCenter[1], x, y);
                closePressed = isTouchInside(closeButtonBitmaps[0], closeCenter[0], closeCenter[1], x, y);
                // A down outside both buttons returns false and is left to the caller.
                return okPressed || closePressed;
            case MotionEvent.ACTION_MOVE:
                // Taken before the slop test, so the move that drops the press is still reported
                // as consumed.
                boolean tracking = okPressed || closePressed;
                // Moving more than 15 design units drops the press.
                if (tracking && (Math.abs(x - touchDownX) > GameHelper.uniformScale * 15.0f
                        || Math.abs(y - touchDownY) > GameHelper.uniformScale * 15.0f)) {
                    okPressed = false;
                    closePressed = false;
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Read before clearing; a cancel ends the press silently, and both buttons send
                // the same pair.
                boolean pressed = okPressed || closePressed;
                okPressed = false;
                closePressed = false;
                if (pressed && event.getAction() == MotionEvent.ACTION_UP) {
                    // Both go to the same handler without delay and are queued in this order:
                    // 40055 first, then 40036 with arg1 set to 1.
                    handler.sendEmptyMessage(40055);
                    Message msg = Message.obtain();
                    msg.what = 40036;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
                return pressed;
        }
        return false;
    }

    /**
     * Centers are in design units, so both center and size are scaled by uniformScale.
     */
    private boolean isTouchInside(Bitmap bitmap, float centerX, float centerY, float touchX, float touchY) {
        // Example: centre 300 at scale 2 is 600 pixels; a 120-high bitmap gives a 120-pixel
        // half-height, so y from 480 to 720 hits; a null bitmap never hits.
        return bitmap != null
                && Math.abs(GameHelper.uniformScale * centerX - touchX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
                && Math.abs(GameHelper.uniformScale * centerY - touchY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
    }

    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float x, float y) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Centres the bitmap on the point; integer halving shifts odd sizes by half a pixel.
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);
        }
    }
}
