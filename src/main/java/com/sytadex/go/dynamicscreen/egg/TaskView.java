/*
 * Builds the task panel from a task icon, a GoldCoinView and a list of task buttons created once
 * in the constructor. The list always starts with a DailyAttendanceButton and adds a
 * SevenDayLoginTask only while the stored flag finish_task_7_day_regist is false. draw paints the
 * icon, then the coin view, then each task in list order. onTouchEvent offers each event to the
 * coin view first and then to each task, stopping at the first one that consumes it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;

import java.util.ArrayList;

/**
 * TaskView class draws the task icon, the gold coin counter and the task buttons.
 */
public class TaskView {
    // positions are expressed as a ratio to the design size
    private static final float[] taskIconPosition = { 0.30f, 0.350f };

    /**
     * The same handler is passed to the coin view and to every task, so all their messages reach
     * one place.
     */
    private Handler handler;

    // preload bitmaps
    private Bitmap taskIcon;

    /**
     * Design-space centre of the task icon, filled by scalePosition.
     */
    private float[] iconPosition = new float[2];
    /**
     * Every task is used through NullOverlay's draw, handleTouch and isEnabled.
     */
    private ArrayList<NullOverlay> tasks;

    private GoldCoinView goldCoinView;

    public TaskView(Handler handler) {
        this.handler = handler;
        init();
        loadIcon();

        scalePosition();
        goldCoinView = new GoldCoinView(this.handler);

        createTasks();
    }

    private void init() {

    }

    /**
     * Tasks get ids 1 and 2 in list order; the seven-day flag is read only here, so a change to it
     * takes effect when a new TaskView is built.
     */
    private void createTasks() {
        tasks = new ArrayList<NullOverlay>();
        DailyAttendanceButton dailySignin = new DailyAttendanceButton(handler, 1);
        tasks.add(dailySignin);

        boolean finish = new TaskPreferences(GameHelper.getContext()).getFlag(
                "finish_task_7_day_regist", false);

        if (!finish) {

            SevenDayLoginTask sevenDays = new SevenDayLoginTask(handler, 2);
            tasks.add(sevenDays);

        }

    }

    /**
     * With a 720 by 1280 design the icon centre is (216, 448), the same row as the gold coin.
     */
    private void scalePosition() {
        iconPosition[0] = GameHelper.designWidth * taskIconPosition[0];
        iconPosition[1] = GameHelper.designHeight * taskIconPosition[1];
    }

    private void loadIcon() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());

        if (cache != null) {
            taskIcon = cache.getBitmap("epm_status_task_icon");
        }
    }

    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

        drawImage(canvas, paint, taskIcon, 1.0f, 255, iconPosition[0], iconPosition[1], 0, 0, false,
                0);
        if (goldCoinView != null) {
            goldCoinView.draw(camera, matrix, canvas, paint);
        }

        if (tasks != null) {
            for (NullOverlay task : tasks) {
                if (task != null) {

                    task.draw(camera, matrix, canvas, paint);
                }
            }
        }

    }

    /**
     * Returning on the first consumer means a task never sees a down that the coin view already
     * took, and later tasks never see one taken by an earlier task.
     */
    public boolean onTouchEvent(MotionEvent event) {

        boolean newTouch = false;

        if (goldCoinView != null) {
            newTouch |= goldCoinView.onTouchEvent(event);
            if (newTouch) {

                return newTouch;
            }
        }

        if (tasks != null) {
            for (NullOverlay task : tasks) {
                if (task != null) {

                    newTouch |= task.handleTouch(event);
                    if (newTouch) {

                        return newTouch;
                    }
                }
            }
        }

        return newTouch;

    }

    private void drawImage(Canvas canvas, Paint paint, Bitmap img, float zoom, int alpha,
            float anchorX, float anchorY, float dx, float dy, boolean rotate, int degree) {
        // skip if the bitmap is null
        if (img == null || img.isRecycled()) {
            return;
        }

        int count = canvas.save();
        // Places the bitmap's centre on the anchor, halving its size with integer division.
        canvas.translate(anchorX - img.getWidth() / 2 + dx, anchorY - img.getHeight() / 2 + dy);
        canvas.scale(zoom, zoom);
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

    /**
     * Returns true as soon as any non-null task reports isEnabled; an empty list gives false. It
     * reads tasks directly and depends on createTasks having run in the constructor.
     */
    public boolean hasActiveTask() {

        for (NullOverlay task : tasks) {
            if (task != null && task.isEnabled()) {

                return true;
            }
        }

        return false;

    }
}
