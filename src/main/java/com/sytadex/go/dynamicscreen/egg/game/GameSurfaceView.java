/*
 * Hosts the game on a SurfaceView. Construction initialises DisplayConfig and GameState, gets the
 * renderer from GameManager.getInstance and registers for surface callbacks. When the surface is
 * created, a DrawThread locks the canvas, has the renderer draw, posts the frame and sleeps 20 ms
 * in a loop. When the surface is destroyed, the thread is stopped and joined before the renderer
 * is released. Touch events go to the renderer on the UI thread.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder = null;
    private DrawThread drawThread;
    private GameManager renderer;
    /**
     * Volatile so the draw thread sees the false that stopDrawThread writes from the UI thread.
     */
    public volatile boolean running = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Context context;

    public GameSurfaceView(Context context) {
        super(context);
        initView(context);
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        DisplayConfig.init(this.context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        this.setFocusable(true);

        paint.setAntiAlias(true);

        renderer = GameManager.getInstance(this.context);

        GameState.init(context);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startDrawThread();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Drawing is stopped and joined first, so the renderer is not drawing while it is
        // released.
        try {
            stopDrawThread();
            renderer.release();
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        try {
            // If the renderer throws, consume stays false and the event is reported as not
            // handled.
            consume |= renderer.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return consume;
    }

    private void startDrawThread() {
        running = true;
        drawThread = new DrawThread("game_draw_thread");
        drawThread.start();
    }

    private void stopDrawThread() {
        running = false;
        if (drawThread != null) {
            // The interrupt wakes the thread from its 20 ms sleep. Join then waits until no frame
            // can be in progress before the surface goes away.
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt status; drawThread is still cleared even if the
                // join did not finish.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    public class DrawThread extends Thread {

        public DrawThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                // The loop ends when either the interrupt flag or running says stop.
                while (!Thread.interrupted() && running) {

                    Canvas canvas = null;
                    try {
                        canvas = surfaceHolder.lockCanvas();
                        // If lockCanvas returns null, canvas.save throws. The frame is skipped,
                        // and the null check in finally avoids posting a canvas that was never
                        // locked.
                        synchronized (surfaceHolder) {
                            canvas.save();
                            renderer.draw(canvas);
                            canvas.restore();
                        }
                    } catch (Exception e) {
                        // skip this frame
                    } finally {
                        if (canvas != null) {
                            surfaceHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                    // With 20 ms between frames plus drawing time, the rate stays at or below
                    // about 50 frames per second.
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // a failed post or an interrupted sleep ends the drawing loop
            }
            super.run();
        }
    }

}
