/*
 * Draws the pause panel centred on the 720x1280 layout canvas, with continue, replay and home
 * buttons stacked inside it, and maps taps on them to GameState.resume, GameState.restart and an
 * exit-game broadcast. A button's pressed flag is set by ACTION_DOWN inside it and selects its
 * pressed bitmap while drawing. The next ACTION_UP clears the flag and runs the action. Bitmaps
 * come from the shared BitmapCache and are fetched again by name when missing or recycled. The hit
 * tests recompute the drawn positions in layout units and scale them by DisplayConfig.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class PausePanel {
    private Context context;
    private BitmapCache bitmapCache;
    private Bitmap panelBg;
    private Bitmap continueBtn;
    private Bitmap continueBtnPressed;
    private Bitmap replayBtn;
    private Bitmap replayBtnPressed;
    private Bitmap homeBtn;
    private Bitmap homeBtnPressed;

    private boolean continuePressed;
    private boolean replayPressed;
    private boolean homePressed;

    public PausePanel(Context context) {
        this.context = context;
        bitmapCache = BitmapCache.getInstance(context);
        panelBg = bitmapCache.getBitmap("game_pause_panel_bg");
        continueBtn = bitmapCache.getBitmap("game_pause_continue_btn");
        continueBtnPressed = bitmapCache.getBitmap(
                "game_pause_continue_btn_pressed");
        replayBtn = bitmapCache.getBitmap("game_pause_replay_btn");
        replayBtnPressed = bitmapCache.getBitmap(
                "game_pause_replay_btn_pressed");
        homeBtn = bitmapCache.getBitmap("game_pause_home_btn");
        homeBtnPressed = bitmapCache.getBitmap(
                "game_pause_home_btn_pressed");
    }

    public void release() {
        context = null;
        bitmapCache = null;
        panelBg = null;
        continueBtn = null;
        continueBtnPressed = null;
        replayBtn = null;
        replayBtnPressed = null;
        homeBtn = null;
        homeBtnPressed = null;
    }

    public void draw(Canvas canvas) {
        int count = canvas.save();

        // If the cached background was cleared or recycled, it is fetched again by name before its
        // size is used for centring.
        if (panelBg == null || panelBg.isRecycled()) {
            panelBg = bitmapCache.getBitmap("game_pause_panel_bg");
        }
        // The panel is centred on both axes with integer division. For w=560 and h=700 it is drawn
        // at (80, 290).
        canvas.translate((720 - panelBg.getWidth()) / 2, (1280 - panelBg.getHeight()) / 2);
        canvas.drawBitmap(panelBg, 0, 0, null);

        // The buttons are drawn before the restore, so their offsets 130, 270 and 410 are relative
        // to the panel top, with 140 between rows.
        drawContinueButton(canvas);
        drawReplayButton(canvas);
        drawHomeButton(canvas);
        canvas.restoreToCount(count);
    }

    private void drawContinueButton(Canvas canvas) {
        int count = canvas.save();

        if (!continuePressed) {
            if (continueBtn == null || continueBtn.isRecycled()) {
                continueBtn = bitmapCache.getBitmap("game_pause_continue_btn");
            }
            // The button is centred horizontally in the panel. The pressed branch uses the pressed
            // bitmap's own width, so bitmaps of different sizes stay centred.
            canvas.translate(panelBg.getWidth() / 2 - continueBtn.getWidth() / 2, 130);
            canvas.drawBitmap(continueBtn, 0, 0, null);
        } else {
            if (continueBtnPressed == null || continueBtnPressed.isRecycled()) {
                continueBtnPressed = bitmapCache.getBitmap(
                        "game_pause_continue_btn_pressed");
            }
            canvas.translate(panelBg.getWidth() / 2 - continueBtnPressed.getWidth() / 2, 130);
            canvas.drawBitmap(continueBtnPressed, 0, 0, null);
        }

        canvas.restoreToCount(count);
    }

    private void drawReplayButton(Canvas canvas) {
        int count = canvas.save();

        if (!replayPressed) {
            if (replayBtn == null || replayBtn.isRecycled()) {
                replayBtn = bitmapCache.getBitmap("game_pause_replay_btn");
            }
            canvas.translate(panelBg.getWidth() / 2 - replayBtn.getWidth() / 2, 270);
            canvas.drawBitmap(replayBtn, 0, 0, null);
        } else {
            if (replayBtnPressed == null || replayBtnPressed.isRecycled()) {
                replayBtnPressed = bitmapCache.getBitmap(
                        "game_pause_replay_btn_pressed");
            }
            canvas.translate(panelBg.getWidth() / 2 - replayBtnPressed.getWidth() / 2, 270);
            canvas.drawBitmap(replayBtnPressed, 0, 0, null);
        }

        canvas.restoreToCount(count);
    }

    private void drawHomeButton(Canvas canvas) {
        int count = canvas.save();

        if (!homePressed) {
            if (homeBtn == null || homeBtn.isRecycled()) {
                homeBtn = bitmapCache.getBitmap("game_pause_home_btn");
            }
            canvas.translate(panelBg.getWidth() / 2 - homeBtn.getWidth() / 2, 410);
            canvas.drawBitmap(homeBtn, 0, 0, null);
        } else {
            if (homeBtnPressed == null || homeBtnPressed.isRecycled()) {
                homeBtnPressed = bitmapCache.getBitmap(
                        "game_pause_home_btn_pressed");
            }
            canvas.translate(panelBg.getWidth() / 2 - homeBtnPressed.getWidth() / 2, 410);
            canvas.drawBitmap(homeBtnPressed, 0, 0, null);
        }

        canvas.restoreToCount(count);
    }

    /**
     * ACTION_DOWN tests continue, replay and home in that order and marks only the first hit.
     * ACTION_UP runs the action of the set flag wherever the finger lifts; other actions return
     * false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInContinueButton(event.getX(), event.getY()) && !continuePressed) {
                    continuePressed = true;
                    return true;
                }
                if (isInReplayButton(event.getX(), event.getY()) && !replayPressed) {
                    replayPressed = true;
                    return true;
                }
                if (isInHomeButton(event.getX(), event.getY()) && !homePressed) {
                    homePressed = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (continuePressed) {
                    continuePressed = false;
                    // Continuing sets state back to 1 and adds the time spent paused to
                    // totalPauseTime.
                    GameState.resume();
                    return true;
                }
                if (replayPressed) {
                    replayPressed = false;
                    GameState.restart();
                    return true;
                }
                if (homePressed) {
                    homePressed = false;
                    // Home sends the same exit-game broadcast action that the game-over panel's
                    // exit button sends.
                    context.sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.game.ACTION_EXIT_GAME"));
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isInContinueButton(float x, float y) {
        // Because the panel is centred, the button's centre x is 360 in layout units and its top
        // is (1280 - h)/2 + 130. With h=700 and scaleY 1.5, that is 420 layout units, or 630
        // screen pixels.
        return x >= (360 - continueBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (360 + continueBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= ((1280 - panelBg.getHeight()) / 2 + 130) * DisplayConfig.scaleY
                && y <= ((1280 - panelBg.getHeight()) / 2 + 130 + continueBtn.getHeight()) * DisplayConfig.scaleY;
    }

    private boolean isInReplayButton(float x, float y) {
        return x >= (360 - replayBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (360 + replayBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= ((1280 - panelBg.getHeight()) / 2 + 270) * DisplayConfig.scaleY
                && y <= ((1280 - panelBg.getHeight()) / 2 + 270 + replayBtn.getHeight()) * DisplayConfig.scaleY;
    }

    private boolean isInHomeButton(float x, float y) {
        return x >= (360 - homeBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (360 + homeBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= ((1280 - panelBg.getHeight()) / 2 + 410) * DisplayConfig.scaleY
                && y <= ((1280 - panelBg.getHeight()) / 2 + 410 + homeBtn.getHeight()) * DisplayConfig.scaleY;
    }

}
