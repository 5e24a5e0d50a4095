/*
 * Redraws the hatch animation about every 30 ms on a background thread, onto a transparent surface
 * placed above the window, and passes touches to the shared EggHatchManager. The thread starts
 * when the surface is created. It is stopped and joined when the surface is destroyed or when
 * release() is called, and release() also releases the manager. Drawing and touch use one
 * transform: the canvas is shifted down by GameHelper.horizontalOffset and scaled by
 * GameHelper.uniformScale, and touch y is shifted back by the same offset before hit testing.
 */
package com.sytadex.go.dynamicscreen.egg.hatch;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

/**
 * Surface view for the egg hatch screen.
 * Renders egg crack animation, egg swing, and hatching effects.
 */
public class EPMHatchSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private DrawThread drawThread;
    private SurfaceHolder surfaceHolder = null;
    /**
     * These flags are volatile so the draw thread sees writes made on other threads. While paused
     * is set, the loop skips drawing but keeps sleeping and checking running.
     */
    public volatile boolean running = false;
    public volatile boolean paused = false;
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private EggHatchManager hatchManager;

    public EPMHatchSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public EPMHatchSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EPMHatchSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Transparent surface placed on top of the window.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setZOrderOnTop(true);
        paint.setAntiAlias(true);
        hatchManager = EggHatchManager.getInstance();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The manager is fetched again because release() clears the singleton, so a surface
        // created later gets a fresh manager with a new animator.
        hatchManager = EggHatchManager.getInstance();
        startThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            stopThread();
        } catch (Exception e) {
        }
    }

    /**
     * The thread is stopped first so the draw loop cannot call into the manager after it has been
     * released.
     */
    public void release() {
        try {
            stopThread();
        } catch (Exception e) {
        }
        if (hatchManager != null) {
            hatchManager.release();
            hatchManager = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean needUpdate = false;
        // The event is moved into the coordinates the draw loop uses after its translate. The
        // scale is left for EggAnimator.isHit to apply.
        event.setLocation(event.getX(), event.getY() - GameHelper.horizontalOffset);
        try {
            needUpdate |= hatchManager.onTouch(event);
        } catch (Exception e) {
        }
        // true comes back only for an ACTION_DOWN that hits the egg. On a miss, Android delivers
        // no later events of that gesture to this view, so the release sound follows only taps
        // that hit.
        return needUpdate;
    }

    private synchronized void startThread() {
        running = true;
        drawThread = new DrawThread("epm_hatch_draw_thread");
        drawThread.start();
    }

    private synchronized void stopThread() {
        // Clearing running and interrupting ends the loop, even mid-sleep, and join() waits until
        // the last frame is posted before the caller continues.
        running = false;
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the calling thread still sees that it was
                // interrupted.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    /** Draw loop thread. */
    public class DrawThread extends Thread {

        public DrawThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    if (Thread.interrupted() || !running) {
                        break;
                    }
                    if (!paused) {
                        Canvas canvas = null;
                        try {
                            // lockCanvas() can return null. In that case canvas.save() throws, the
                            // inner catch skips the frame, and the finally block posts only a
                            // canvas that was actually locked.
                            canvas = surfaceHolder.lockCanvas();
                            synchronized (surfaceHolder) {
                                canvas.save();
                                canvas.translate(0, GameHelper.horizontalOffset);
                                canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);
                                // Earlier frame content is not guaranteed to be kept in a locked
                                // canvas, so the whole clip is cleared to transparent before each
                                // draw.
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                hatchManager.draw(camera, matrix, canvas, paint);
                                canvas.restore();
                            }
                        } catch (Exception e) {
                        } finally {
                            if (canvas != null) {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                    // The 30 ms sleep sets the frame pace; all animation timing downstream counts
                    // frames. An interrupt from stopThread() throws here, and the outer catch
                    // exits the loop.
                    Thread.sleep(30);
                } catch (Exception e) {
                    break;
                }
            }
            super.run();
        }
    }
}
