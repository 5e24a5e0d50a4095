/*
 * Draws the start panel centred on the 720x1280 layout canvas, with an intro image inside it and a
 * start button just below it, and reacts to taps on that button. ACTION_DOWN inside the button
 * sets startPressed so the pressed bitmap is drawn. The following ACTION_UP clears it and calls
 * onGameOver on the GameManager instance. Bitmaps come from the shared BitmapCache and are fetched
 * again by name when missing or recycled.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

public class StartPanel {
    private Context context;
    private BitmapCache bitmapCache;
    private Bitmap panelBg;
    private Bitmap hole;
    private Bitmap holeHamsterBeaten1;
    private Bitmap holePetBeaten2;
    private Bitmap startBtn;
    private Bitmap startBtnPressed;
    private Bitmap hamsterContent;

    private boolean startPressed;
    private Paint paint;

    public StartPanel(Context context) {
        this.context = context;
        bitmapCache = BitmapCache.getInstance(context);
        panelBg = bitmapCache.getBitmap("game_start_panel_bg");
        hole = bitmapCache.getBitmap("hole");
        holeHamsterBeaten1 = bitmapCache.getBitmap("hole_hamster_beaten_1");
        holePetBeaten2 = bitmapCache.getBitmap("hole_pet_beaten_2");
        startBtn = bitmapCache.getBitmap("game_start_btn");
        startBtnPressed = bitmapCache.getBitmap("game_start_btn_pressed");
        hamsterContent = bitmapCache.getBitmap("game_hamster_start_content");

        paint = new Paint();
        paint.setFilterBitmap(true);
        Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "font/comicbd_1.ttf");
        paint.setTypeface(font);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f + 2 * DisplayConfig.scaleX);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(36);
        paint.setColor(Color.WHITE);

    }

    public void release() {
        context = null;
        bitmapCache = null;
        panelBg = null;
        hole = null;
        holeHamsterBeaten1 = null;
        holePetBeaten2 = null;
        startBtn = null;
        startBtnPressed = null;
        hamsterContent = null;
        paint = null;
    }

    public void draw(Canvas canvas) {
        int count = canvas.save();

        if (panelBg == null || panelBg.isRecycled()) {
            panelBg = bitmapCache.getBitmap("game_start_panel_bg");
        }
        // The panel is centred on both axes, so with h=800 its top is at 240 and its bottom at
        // 1040.
        canvas.translate((720 - panelBg.getWidth()) / 2, (1280 - panelBg.getHeight()) / 2);
        canvas.drawBitmap(panelBg, 0, 0, null);

        // The content and the button are drawn before the restore, so their offsets are relative
        // to the panel's top-left corner.
        drawContent(canvas);
        drawStartButton(canvas);
        canvas.restoreToCount(count);
    }

    private void drawStartButton(Canvas canvas) {
        int count = canvas.save();

        if (!startPressed) {
            if (startBtn == null || startBtn.isRecycled()) {
                startBtn = bitmapCache.getBitmap("game_start_btn");
            }
            // The button's top is at panel-relative y = h, which places it directly under the
            // panel's bottom edge.
            canvas.translate(panelBg.getWidth() / 2 - startBtn.getWidth() / 2, panelBg.getHeight());
            canvas.drawBitmap(startBtn, 0, 0, null);
        } else {
            if (startBtnPressed == null || startBtnPressed.isRecycled()) {
                startBtnPressed = bitmapCache.getBitmap(
                        "game_start_btn_pressed");
            }
            canvas.translate(panelBg.getWidth() / 2 - startBtnPressed.getWidth() / 2, panelBg.getHeight());
            canvas.drawBitmap(startBtnPressed, 0, 0, null);
        }

        canvas.restoreToCount(count);
    }

    private void drawContent(Canvas canvas) {
        int count = canvas.save();

        if (hamsterContent == null || hamsterContent.isRecycled()) {
            hamsterContent = bitmapCache.getBitmap("game_hamster_start_content");
        }
        // The intro image is centred horizontally, 140 below the panel top.
        canvas.translate(panelBg.getWidth() / 2 - hamsterContent.getWidth() / 2, 140);
        canvas.drawBitmap(hamsterContent, 0, 0, null);

        canvas.restoreToCount(count);
    }

    /**
     * Only the start button is tracked. The method returns true only for the DOWN that presses it
     * and the UP that releases it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInStartButton(event.getX(), event.getY()) && !startPressed) {
                    startPressed = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (startPressed) {
                    startPressed = false;
                    // The press acts on ACTION_UP wherever the finger lifts, as long as the
                    // preceding ACTION_DOWN hit the button.
                    GameManager.getInstance(context).onGameOver();
                    return true;
                }
                break;
        }
        return false;
    }

    // The start button sits right below the centered panel.
    private boolean isInStartButton(float x, float y) {
        // 640 + h/2 equals the panel bottom (1280 - h)/2 + h whenever h is even. For h=800 both
        // give 1040, which matches where the button is drawn.
        return x >= (360 - startBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (360 + startBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= (640 + panelBg.getHeight() / 2) * DisplayConfig.scaleY
                && y <= (640 + panelBg.getHeight() / 2 + startBtn.getHeight()) * DisplayConfig.scaleY;
    }

}
