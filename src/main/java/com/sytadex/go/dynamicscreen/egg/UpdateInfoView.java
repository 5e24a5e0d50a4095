/*
 * Draws an update notice made of a background bitmap, a one-line title and a wrapped, centred
 * content paragraph, and can open the app's store page through a chooser. The constructor runs
 * loadTexts, which reads three strings, converts the ratio anchors into design space and loads
 * bitmaps from RawBitmapCache. draw fetches the title and content strings from resources on every
 * frame and passes them to drawText and drawMultilineText. onTouchEvent consumes a down while
 * pressed is set and, on up or cancel, clears the flag and opens the store page.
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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * UpdateInfoView class draws the update notice with its title and content text.
 */
public class UpdateInfoView {
    /**
     * buttonAnchor centres the background; with a 720 by 1280 design that is (360, 608).
     */
    private static final float[] buttonAnchor = { 0.5f, 0.475f };
    private static final float[] textAnchor = { 0.5f, 0.568f };

    /**
     * Index 0 is the normal image and index 1 the pressed one.
     */
    private static final String[] buttonImageNames = { "button_red",
            "button_red_pressed" };

    /**
     * Row 0 is the title's centre; row 1 is the top-left corner of the content block, because
     * drawMultilineText translates straight to it without centring.
     */
    private static final float[][] textPositions = {
        { 0.5f, 0.385f },
        { 0.29f, 0.393f },
        { 0.5f, 0.5125f }
    };

    // preload bitmaps
    private Bitmap backgroundBitmap;

    private Bitmap[] buttonBitmaps;

    private Handler handler;

    private float[] buttonPosition = new float[2];

    private float[] textPosition = new float[2];

    private float[][] textPositionsScaled = new float[3][2];

    private String titleText;

    private String subtitleText;

    private String footerText;

    /**
     * Cleared by an up or cancel in onTouchEvent, which then opens the store page.
     */
    private boolean pressed;

    public UpdateInfoView(Handler handler) {
        this.handler = handler;

        loadTexts();
    }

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
     * The background is centred on buttonPosition; the title is centred on row 0 of
     * textPositionsScaled in white at 40 px.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // background
        drawImage(canvas, paint, backgroundBitmap, 1.0f, 1.0f, 255, buttonPosition[0],
                buttonPosition[1], 0, 0, false, 0);

        // title
        drawText(canvas, paint, GameHelper.getContext().getResources()
                .getString(R.string.info_update_text_title), 1.0f, 255,
                textPositionsScaled[0][0],
                textPositionsScaled[0][1], 0, 0, 0xFFFFFFFF, 40.00f, false);

        // The content wraps within 315 pixels starting at row 1; with a 720-wide design the block
        // spans x 208.8 to 523.8, so its lines centre on about 366 rather than the screen middle.
        drawMultilineText(canvas, paint, GameHelper.getContext().getResources()
                .getString(R.string.info_update_text_content), 1.0f, 255, textPositionsScaled[1][0],
                textPositionsScaled[1][1], 0, 0, 0xFFB17500, 23.00f, 315);
    }

    private void drawMultilineText(Canvas canvas, Paint paint, String text, float zoom, int alpha,
            float anchorX, float anchorY, float dx, float dy, int color, float textSize, int width) {
        int count = canvas.save();

        // A new TextPaint is built on each call and only the typeface is copied from the caller's
        // paint, so the caller's size, colour and alpha stay unchanged.
        TextPaint p = new TextPaint();
        p.setTextSize(textSize);
        p.setTypeface(paint.getTypeface());

        // Unlike drawText, no centring offset is applied here: the anchor is the layout's top-left
        // corner, and ALIGN_CENTER centres each line within the given width.
        canvas.translate(anchorX + dx, anchorY + dy);

        canvas.scale(zoom, zoom);

        if (alpha < 0) {
            p.setAlpha(0);
        } else if (alpha > 255) {
            p.setAlpha(255);
        } else {
            p.setAlpha(alpha);
        }

        p.setColor(color);

        // Line spacing is 1.4 times the font height with no extra; includepad false leaves out the
        // font padding above the first line and below the last one.
        StaticLayout layout = new StaticLayout(text, p, width,
                Layout.Alignment.ALIGN_CENTER, 1.4f, 0f, false);
        // The layout draws from the canvas origin, which the translate above moved to the anchor.
        layout.draw(canvas);

        // set back the default alpha
        p.setAlpha(255);
        // pop back to origin
        canvas.restoreToCount(count);

    }

    private void loadBitmaps() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (cache != null) {

            backgroundBitmap = cache.getBitmap("button_info_update_bg");
            int len = buttonImageNames.length;
            buttonBitmaps = new Bitmap[len];
            for (int i = 0; i < len; i++) {
                buttonBitmaps[i] = cache.getBitmap(buttonImageNames[i]);
            }
        }
    }

    /**
     * ACTION_MOVE returns false directly; any action not listed falls through to the final return
     * false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        event.getX();
        event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (pressed) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are handled the same way here: both clear the press and open the
                // store page.
                if (pressed) {
                    pressed = false;
                    openPlayStore();
                    return true;
                }
                break;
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
        // The bitmap's centre goes on the anchor; scaleY allows a separate vertical factor, and
        // draw passes 1.0 for both.
        canvas.translate(anchorX - img.getWidth() / 2 + dx, anchorY - img.getHeight() / 2 + dy);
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

    private void drawText(Canvas canvas, Paint paint, String text, float zoom, int alpha,
            float anchorX, float anchorY, float dx, float dy, int color, float textSize,
            boolean rotate) {
        int count = canvas.save();
        // This writes the text size and colour into the caller's paint and leaves them set after
        // returning; only the alpha is reset.
        paint.setTextSize(textSize);
        if (rotate) {
            canvas.translate(anchorX + dx, anchorY + dy);
        } else {
            // Centres the text horizontally on the anchor and puts the baseline half a line height
            // above anchorY, because drawText draws at baseline y 0.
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

        paint.setColor(color);

        // draw the text at (0, 0)
        canvas.drawText(text, 0, 0, paint);
        // set back the default alpha
        paint.setAlpha(255);
        // pop back to origin
        canvas.restoreToCount(count);
    }

    // measure the line height for the given text size
    public float measureTextHeight(float textSize) {
        // Uses a new default Paint, so the height reflects the default typeface at this size,
        // rounded up to whole pixels.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sytadex.go.dynamicscreen.egg"));
        // The chooser lets the user pick the app, and FLAG_ACTIVITY_NEW_TASK lets startActivity
        // run from a context that is not an activity.
        Intent openIntent = Intent.createChooser(intent, null);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameHelper.getContext().startActivity(openIntent);
    }

}
