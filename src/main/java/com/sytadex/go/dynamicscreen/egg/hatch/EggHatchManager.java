/*
 * Keeps one lazily created EggHatchManager and passes draw and touch calls to its EggAnimator.
 * release() drops both the singleton and the animator, so the next getInstance() builds a new
 * animator with freshly loaded bitmaps and starts the hatch from zero taps.
 */
package com.sytadex.go.dynamicscreen.egg.hatch;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Egg hatch manager. Delegates to EggAnimator for rendering and touch handling.
 */
public class EggHatchManager {

    private static EggHatchManager instance;
    private EggAnimator drawer = new EggAnimator();

    public static EggHatchManager getInstance() {
        if (instance == null) {
            instance = new EggHatchManager();
        }
        return instance;
    }

    private EggHatchManager() {
    }

    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        drawer.draw(camera, matrix, canvas, paint);
    }

    public boolean onTouch(MotionEvent event) {
        boolean needUpdate = false;
        needUpdate |= drawer.onTouch(event);
        return needUpdate;
    }

    public void release() {
        if (instance != null) {
            // Once the static is cleared, getInstance() returns a different object, and this
            // instance can no longer draw.
            instance = null;
        }
        if (drawer != null) {
            drawer.reset();
            drawer = null;
        }
    }
}
