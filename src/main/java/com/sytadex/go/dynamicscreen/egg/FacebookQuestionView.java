/*
 * Draws a two-layer question panel on a canvas and turns a completed press on its button into a
 * chooser for viewing a web page. The constructor runs loadTexts, which reads three string
 * resources, converts the ratio anchors into design-space coordinates and then loads the bitmaps
 * from RawBitmapCache, so GameHelper's context and design size must be ready before construction.
 * The pressed flag links onTouchEvent, which sets and clears it, to draw, which uses it to pick
 * the normal or pressed button image. Hit testing multiplies the design-space anchor by
 * GameHelper.uniformScale before comparing it with the touch point.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * FacebookQuestionView class is a question panel whose button opens the
 * Facebook page when released.
 */
public class FacebookQuestionView {
    /**
     * Anchors are fractions of the design size; with a 720 by 1280 design, buttonAnchor becomes
     * (360, 544) and textAnchor (360, 723.2).
     */
    private static final float[] buttonAnchor = { 0.5f, 0.425f };
    private static final float[] textAnchor = { 0.5f, 0.565f };

    /**
     * Index 0 is the normal image and index 1 the pressed one; draw picks by that order and
     * onTouchEvent hit-tests against index 0.
     */
    private static final String[] buttonImageNames = {
            "button_status_question_btn", "button_status_question_btn_pressed" };

    /**
     * One anchor per loaded string, all centred horizontally; scalePositions copies them into
     * textPositionsScaled in the same row order.
     */
    private static final float[][] textPositions = {
        { 0.5f, 0.4125f },
        { 0.5f, 0.4625f },
        { 0.5f, 0.5125f }
    };

    // preload bitmaps
    private Bitmap contentBitmap;
    /**
     * Stays null if RawBitmapCache.getInstance returns null.
     */
    private Bitmap[] buttonBitmaps;

    private Handler handler;

    private float[] buttonPosition = new float[2];
    private float[] textPosition = new float[2];

    private float[][] textPositionsScaled = new float[3][2];

    private String titleText;
    private String subtitleText;
    private String footerText;

    /**
     * Set by a down inside the button and cleared by the up or cancel that follows.
     */
    private boolean pressed;

    public FacebookQuestionView(Handler handler) {
        this.handler = handler;

        loadTexts();
    }

    /**
     * Both draw and onTouchEvent read these arrays, so this has to run before either; the values
     * stay in design units and only hitTest multiplies them by uniformScale.
     */
    private void scalePositions() {
        buttonPosition[0] = GameHelper.designWidth * buttonAnchor[0];
        buttonPosition[1] = GameHelper.designHeight * buttonAnchor[1];

        textPosition[0] = GameHelper.designWidth * textAnchor[0];
        textPosition[1] = GameHelper.designHeight * textAnchor[1];

        textPositionsScaled[0][0] = GameHelper.designWidth * textPositions[0][0];
        textPositionsScaled[1][0] = GameHelper.designWidth * textPositions[1][0];
        textPositionsScaled[2][0] = GameHelper.designWidth * textPositions[2][0];

        textPositionsScaled[0][1] = GameHelper.designHeight * textPositions[0][1];
        textPositionsScaled[1][1] = GameHelper.designHeight * textPositions[1][1];
        textPositionsScaled[2][1] = GameHelper.designHeight * textPositions[2][1];
    }

    private void loadTexts() {
        titleText = GameHelper.getContext().getString(R.string.question_text_1);
        subtitleText = GameHelper.getContext().getString(R.string.question_text_2);
        footerText = GameHelper.getContext().getString(R.string.question_text_3);

        scalePositions();

        loadBitmaps();
    }

    /**
     * The content bitmap is centred on buttonPosition and the button image on textPosition, the
     * same point hitTest checks on a down.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // background
        drawImage(canvas, paint, contentBitmap, 1.0f, 1.0f, 255, buttonPosition[0],
                buttonPosition[1], 0, 0, false, 0);

        // button
        drawImage(canvas, paint, buttonBitmaps[pressed ? 1 : 0], 1.0f, 1.0f, 255,
                textPosition[0], textPosition[1], 0, 0, false, 0);
    }

    /**
     * The array gets one slot per name in buttonImageNames, so its length always matches the image
     * count.
     */
    private void loadBitmaps() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (cache != null) {
            contentBitmap = cache.getBitmap("button_status_question_content");
            int len = buttonImageNames.length;
            buttonBitmaps = new Bitmap[len];
            for (int i = 0; i < len; i++) {
                buttonBitmaps[i] = cache.getBitmap(buttonImageNames[i]);
            }
        }
    }

    /**
     * Returns true only for a down on the button and for the up or cancel that ends that press.
     * Cancel clears the press without opening the page.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared without masking, so multi-touch actions such as a second
        // pointer going down match no case and reach the final return false.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the button leaves pressed false and the event unconsumed.
                pressed = hitTest(buttonBitmaps[0],
                        textPosition[0], textPosition[1], x, y);

                if (pressed) {
                    return true;
                } else {
                    break;
                }

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel with no press in progress is not consumed.
                if (pressed) {
                    pressed = false;
                    if (action == MotionEvent.ACTION_UP) {
                        openFacebookPage();
                    }
                    return true;
                } else {
                    break;
                }
        }

        return false;
    }

    private void drawImage(Canvas canvas, Paint paint, Bitmap img, float zoom, float scaleY,
            int alpha, float anchorX, float anchorY, float dx, float dy, boolean rotate,
            int degree) {
        // skip if the bitmap is null
        if (img == null || img.isRecycled()) {
            return;
        }

        int count = canvas.save();
        // Offsets by half the bitmap size so the image centre lands on the anchor; the halving is
        // integer division, so a 301-pixel-wide image is shifted left by 150.
        canvas.translate(anchorX - img.getWidth() / 2 + dx, anchorY - img.getHeight() / 2 + dy);
        // The scale is applied after the translate, so it grows the image from its top-left corner
        // rather than from the anchor.
        canvas.scale(zoom, scaleY);
        if (rotate) {
            canvas.rotate(degree, img.getWidth() * 0.5f, img.getHeight() * 0.5f);
        }

        // set alpha
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        // draw the bitmap at (0, 0)
        canvas.drawBitmap(img, 0, 0, paint);
        // set back the default alpha
        paint.setAlpha(255);
        // pop back to origin
        canvas.restoreToCount(count);
    }

    public boolean hitTest(Bitmap bitmap, float anchorX, float anchorY, float x, float y) {
        // skip if image is null
        if (bitmap == null) {
            return false;
        }

        // Touch coordinates are in screen pixels, so the anchor and half-size are both scaled;
        // with uniformScale 1.5, anchor x 360 and a 200-pixel-wide bitmap, x must lie within 150
        // of 540. Points exactly on the edge count as hits.
        if (Math.abs(anchorX * GameHelper.uniformScale - x) <= bitmap.getWidth()
                * GameHelper.uniformScale * 0.5f
                && Math.abs(anchorY * GameHelper.uniformScale - y) <= bitmap.getHeight()
                        * GameHelper.uniformScale * 0.5f) {
            return true;
        }

        return false;
    }

    public void openFacebookPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/examplegamepage"));
        // The chooser lets the user pick the viewing app, and FLAG_ACTIVITY_NEW_TASK lets
        // startActivity run from a context that is not an activity.
        Intent openIntent = Intent.createChooser(intent, null);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameHelper.getContext().startActivity(openIntent);
    }
}
