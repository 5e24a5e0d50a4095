/*
 * Draws the end-of-round panel on a 720x1280 layout canvas and turns taps on its exit, replay and
 * share buttons into actions. draw places the background, then the bonus and score texts read from
 * GameState, then the three buttons. Each button picks its normal or pressed bitmap from a flag
 * that onTouchEvent sets on ACTION_DOWN and clears on ACTION_UP. Bitmaps come from the shared
 * BitmapCache and are fetched again by name when a field is null or recycled. The hit tests repeat
 * the drawing offsets and scale them by DisplayConfig, so a position change must be made in both
 * places.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.io.File;

public class GameOverPanel {
    private Context context;
    private BitmapCache bitmapCache;
    private Bitmap panelBg;
    private Bitmap replayBtn;
    private Bitmap replayBtnPressed;
    private Bitmap shareBtn;
    private Bitmap shareBtnPressed;
    private Bitmap exitBtn;
    private Bitmap exitBtnPressed;

    private Paint paint;

    /**
     * A single ACTION_DOWN sets at most one of these flags. A set flag selects the pressed bitmap
     * in its draw method until the next ACTION_UP consumes it.
     */
    private boolean exitPressed;
    private boolean replayPressed;
    private boolean sharePressed;

    public static final String dcimDir = Environment.getExternalStorageDirectory()
            .getPath() + File.separator + "DCIM" + File.separator;
    public static final String shareImagePath = dcimDir + "Game_Demo_share.jpg";

    public GameOverPanel(Context context) {
        this.context = context;
        bitmapCache = BitmapCache.getInstance(context);
        panelBg = bitmapCache.getBitmap("game_over_panel_bg");
        replayBtn = bitmapCache.getBitmap("game_replay_btn");
        replayBtnPressed = bitmapCache.getBitmap(
                "game_replay_btn_pressed");
        shareBtn = bitmapCache.getBitmap("game_share_btn");
        shareBtnPressed = bitmapCache.getBitmap("game_share_btn_pressed");
        exitBtn = bitmapCache.getBitmap("game_exit_btn");
        exitBtnPressed = bitmapCache.getBitmap("game_exit_btn_pressed");

        paint = new Paint();
        paint.setFilterBitmap(true);
        SceneUtils.applyGameFont(paint, context);
        paint.setAntiAlias(true);
        // The stroke width grows with the horizontal scale. For example, a scaleX of 1.5 gives 1 +
        // 3 = 4.
        paint.setStrokeWidth(1f + 2 * DisplayConfig.scaleX);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(48);
        paint.setColor(Color.WHITE);
    }

    public void release() {
        context = null;
        bitmapCache = null;
        panelBg = null;
        replayBtn = null;
        replayBtnPressed = null;
        shareBtn = null;
        shareBtnPressed = null;
        exitBtn = null;
        exitBtnPressed = null;
        paint = null;
    }

    public void draw(Canvas canvas) {
        // The canvas is restored right after the scores, so the buttons are positioned in layout
        // coordinates and not relative to the panel.
        int count = canvas.save();

        // If the cached bitmap was cleared or recycled, it is fetched again by name so that
        // getWidth and drawBitmap have a live bitmap.
        if (panelBg == null || panelBg.isRecycled()) {
            panelBg = bitmapCache.getBitmap("game_over_panel_bg");
        }
        canvas.translate((720 - panelBg.getWidth()) / 2, 640 - panelBg.getHeight() * 0.6f);
        canvas.drawBitmap(panelBg, 0, 0, null);
        // drawScores runs while the canvas origin is the panel's top-left corner, so all its
        // offsets are relative to the panel.
        drawScores(canvas);
        canvas.restoreToCount(count);
        drawExitButton(canvas);
        drawReplayButton(canvas);
        drawShareButton(canvas);
    }

    // Draws the bonus lines, the score and the best score on the panel.
    private void drawScores(Canvas canvas) {
        // Texts on the panel.
        String bonusStr = context.getResources().getString(R.string.game_over_bonus);
        String noMissStr = context.getResources().getString(R.string.game_over_no_miss);
        String noInjureStr = context.getResources().getString(R.string.game_over_no_injure);
        String scorePreStr = context.getResources().getString(R.string.game_over_score);
        String bestPreStr = context.getResources().getString(R.string.game_over_best_score);

        // The colour is reset here because the best-score line leaves the paint light blue.
        // Without this, the next frame would draw the bonus and score in blue.
        paint.setColor(Color.WHITE);
        int count = canvas.save();
        // drawText uses y=0 as the text baseline, so the first line's baseline sits 265 below the
        // panel top.
        canvas.translate(0, 265);
        // The bonus heading and its rows appear only when at least one bonus applies, which
        // mirrors the +100 and +50 that GameState.finish adds.
        if (GameState.noMiss || !GameState.injured) {
            paint.setTextSize(48);
            // The heading is centred by shifting half its width left of the panel centre. The
            // shift is then undone so the origin returns to the panel's left edge.
            canvas.translate(panelBg.getWidth() / 2 - paint.measureText(bonusStr) / 2, 0);
            canvas.drawText(bonusStr, 0, 0, paint);
            canvas.translate(paint.measureText(bonusStr) / 2 - panelBg.getWidth() / 2, 0);

            paint.setTextSize(36);
            // The bonus rows share a 300-wide block centred on the panel, so the origin moves to
            // w/2 - 150.
            canvas.translate(panelBg.getWidth() / 2 - 150, 0);
            if (GameState.noMiss) {
                // space right-aligns the value at x=300 in the block. For a 180-wide label and an
                // 80-wide "+100", space is 40 and the value spans 220 to 300.
                float space = 300 - paint.measureText(noMissStr) - paint.measureText("+100");
                canvas.translate(0, 60);
                canvas.drawText(noMissStr, 0, 0, paint);
                canvas.translate(paint.measureText(noMissStr) + space, 0);
                canvas.drawText("+100", 0, 0, paint);
                canvas.translate(-(space + paint.measureText(noMissStr)), 0);
            }

            if (!GameState.injured) {
                float space = 300 - paint.measureText(noInjureStr) - paint.measureText("+50");
                canvas.translate(0, 60);
                canvas.drawText(noInjureStr, 0, 0, paint);
                canvas.translate(paint.measureText(noInjureStr) + space, 0);
                canvas.drawText("+50", 0, 0, paint);
                canvas.translate(-(space + paint.measureText(noInjureStr)), 0);
            }
            // This undoes the block offset and returns x to the panel's left edge; the y offset
            // from the rows stays.
            canvas.translate(150 - panelBg.getWidth() / 2, 0);
        }
        String score = scorePreStr + GameState.score;
        String bestScore = bestPreStr + GameState.bestScore;


        paint.setTextSize(60);
        // The score baseline is 160 below the last line drawn. That is 265+60+60+160=545 with both
        // bonus rows and 425 with none.
        canvas.translate(0, 160);
        canvas.translate((panelBg.getWidth() - paint.measureText(score)) / 2, 0);
        canvas.drawText(score, 0, 0, paint);
        canvas.translate((paint.measureText(score) - panelBg.getWidth()) / 2, 0);

        canvas.translate(0, 80);
        paint.setTextSize(36);
        // The best score is drawn 80 lower, smaller and light blue, and centred the same way as
        // the score.
        paint.setColor(Color.parseColor("#8adcf6"));
        canvas.translate((panelBg.getWidth() - paint.measureText(bestScore)) / 2, 0);
        canvas.drawText(bestScore, 0, 0, paint);
        canvas.translate((paint.measureText(bestScore) - panelBg.getWidth()) / 2, 0);
        // Restoring to the count saved above drops every translation made here, which returns draw
        // to the panel origin.
        canvas.restoreToCount(count);
    }

    private void drawShareButton(Canvas canvas) {
        int count = canvas.save();

        if (!sharePressed) {
            if (shareBtn == null || shareBtn.isRecycled()) {
                shareBtn = bitmapCache.getBitmap("game_share_btn");
            }
            // The share button is centred on x=540 with its top at the panel bottom. With h=500
            // that top is 840.
            canvas.translate(540 - shareBtn.getWidth() / 2, 640 + panelBg.getHeight() * 0.4f);
            canvas.drawBitmap(shareBtn, 0, 0, null);
        } else {
            if (shareBtnPressed == null || shareBtnPressed.isRecycled()) {
                shareBtnPressed = bitmapCache.getBitmap(
                        "game_share_btn_pressed");
            }
            canvas.translate(540 - shareBtnPressed.getWidth() / 2, 640 + panelBg.getHeight() * 0.4f);
            canvas.drawBitmap(shareBtnPressed, 0, 0, null);
        }
        canvas.restoreToCount(count);
    }

    private void drawReplayButton(Canvas canvas) {
        int count = canvas.save();

        if (!replayPressed) {
            if (replayBtn == null || replayBtn.isRecycled()) {
                replayBtn = bitmapCache.getBitmap("game_replay_btn");
            }
            // The replay button is centred on x=180. 640 - 0.6h + h is the panel bottom, so it
            // sits on the same row as share.
            canvas.translate(180 - replayBtn.getWidth() / 2, 640 -
                    panelBg.getHeight() * 0.6f + panelBg.getHeight());
            canvas.drawBitmap(replayBtn, 0, 0, null);
        } else {
            if (replayBtnPressed == null || replayBtnPressed.isRecycled()) {
                replayBtnPressed = bitmapCache.getBitmap(
                        "game_replay_btn_pressed");
            }
            canvas.translate(180 - replayBtnPressed.getWidth() / 2, 640 -
                    panelBg.getHeight() * 0.6f + panelBg.getHeight());
            canvas.drawBitmap(replayBtnPressed, 0, 0, null);
        }
        canvas.restoreToCount(count);
    }

    private void drawExitButton(Canvas canvas) {
        int count = canvas.save();

        if (!exitPressed) {
            if (exitBtn == null || exitBtn.isRecycled()) {
                exitBtn = bitmapCache.getBitmap("game_exit_btn");
            }
            // The exit button's right edge meets the panel's right edge at 360 + w/2, and its top
            // is half its own height below the panel top. For w=600, h=500 and an 80x80 button it
            // is drawn at (580, 380).
            canvas.translate(panelBg.getWidth() / 2 + 360 - exitBtn.getWidth(),
                    640 - panelBg.getHeight() * 0.6f + exitBtn.getHeight() / 2);
            canvas.drawBitmap(exitBtn, 0, 0, null);
        } else {
            if (exitBtnPressed == null || exitBtnPressed.isRecycled()) {
                exitBtnPressed = bitmapCache.getBitmap("game_exit_btn_pressed");
            }
            canvas.translate(panelBg.getWidth() / 2 + 360 - exitBtnPressed.getWidth(),
                    640 - panelBg.getHeight() * 0.6f + exitBtnPressed.getHeight() / 2);
            canvas.drawBitmap(exitBtnPressed, 0, 0, null);
        }
        canvas.restoreToCount(count);
    }

    /**
     * ACTION_DOWN tests exit, replay and share in that order and marks only the first hit.
     * ACTION_UP runs the action of whichever flag is set, wherever the finger lifts. The method
     * returns true only when it consumed the event; other actions fall through to false.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInExitButton(event.getX(), event.getY()) && !exitPressed) {
                    exitPressed = true;
                    return true;
                }
                if (isInReplayButton(event.getX(), event.getY()) && !replayPressed) {
                    replayPressed = true;
                    return true;
                }
                if (isInShareButton(event.getX(), event.getY()) && !sharePressed) {
                    sharePressed = true;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (exitPressed) {
                    exitPressed = false;
                    // Exiting is signalled by a broadcast intent carrying the exit-game action,
                    // not by a direct call.
                    context.sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.game.ACTION_EXIT_GAME"));
                    return true;
                }
                if (replayPressed) {
                    replayPressed = false;
                    GameState.restart();
                    return true;
                }
                if (sharePressed) {
                    sharePressed = false;
                    // Share passes the best score, not the score of the round just played.
                    GameHelper.shareHamsterGame(GameState.bestScore);
                    return true;
                }
                break;
        }
        return false;
    }

    // Hit tests scale the 720x1280 layout to screen coordinates.
    private boolean isInExitButton(float x, float y) {
        // The box spans from the drawn left edge to the panel's right edge at w/2 + 360, and from
        // half a button height to one and a half heights below the panel top. With scaleX 1.5 and
        // w=600, the right edge is 660 * 1.5 = 990 screen pixels.
        return x >= (panelBg.getWidth() / 2 + 360 - exitBtn.getWidth()) * DisplayConfig.scaleX
                && x <= (panelBg.getWidth() / 2 + 360) * DisplayConfig.scaleX
                && y >= (640 - panelBg.getHeight() * 0.6f + exitBtn.getHeight() / 2) * DisplayConfig.scaleY
                && y <= (640 - panelBg.getHeight() * 0.6f + exitBtn.getHeight() / 2 * 3) * DisplayConfig.scaleY;
    }

    private boolean isInReplayButton(float x, float y) {
        return x >= (180 - replayBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (180 + replayBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= (640 - panelBg.getHeight() * 0.6f + panelBg.getHeight()) * DisplayConfig.scaleY
                && y <= (640 - panelBg.getHeight() * 0.6f + panelBg.getHeight() + replayBtn.getHeight()) * DisplayConfig.scaleY;
    }

    private boolean isInShareButton(float x, float y) {
        return x >= (540 - shareBtn.getWidth() / 2) * DisplayConfig.scaleX
                && x <= (540 + shareBtn.getWidth() / 2) * DisplayConfig.scaleX
                && y >= (640 + panelBg.getHeight() * 0.4f) * DisplayConfig.scaleY
                && y <= (640 + panelBg.getHeight() * 0.4f + shareBtn.getHeight()) * DisplayConfig.scaleY;
    }
}
