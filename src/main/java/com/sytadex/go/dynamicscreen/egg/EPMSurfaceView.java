/*
 * A transparent SurfaceView, placed on top of its window, creates the egg screen controller once
 * its surface exists. It then runs a background thread that redraws the controller about every 60
 * ms. Each frame clears the canvas, shifts it vertically by GameHelper's offsets, scales it by
 * uniformScale and hands it to the controller. Touches have the same vertical shift undone before
 * they reach the controller. Other threads write the running and paused flags and the draw loop
 * reads them, which is why both are volatile.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

/**
 * 用 Canvas 绘制蛋界面的 SurfaceView
 * 
 */
public class EPMSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * surfaceHolder对象
	 */
	private SurfaceHolder surfaceHolder = null;

	/**
	 * 蛋的控制器
	 */
	private EggScreenController screenHost;

	/**
	 * 画布线程
	 */
	private DrawThread drawThread;

	/**
	 * 线程运行状态
	 */
	public volatile boolean running = false;

	/**
	 * 线程暂停状态
	 */
	public volatile boolean paused = false;

	/**
	 * camera对象
	 */
	private Camera camera = new Camera();

	/**
	 * matrix对象
	 */
	private Matrix matrix = new Matrix();

	/**
	 * paint对象
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context对象
	 */
	public EPMSurfaceView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context对象
	 * @param attrs
	 *            属性集
	 */
	public EPMSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context对象
	 * @param attrs
	 *            属性集
	 * @param defStyle
	 *            默认类型
	 */
	public EPMSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            context对象
	 */
	private void initView(Context context) {

		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		// A transparent format with setZOrderOnTop(true) lets what lies behind show wherever a
		// frame leaves pixels cleared.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		setFocusable(true);
		setZOrderOnTop(true);

		paint.setFilterBitmap(true);
		SceneUtils.applyGameFont(paint, context);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The controller is created each time the surface is created, before the thread starts,
		// because the loop calls screenHost.draw on every frame.
		screenHost = EggScreenController.createInstance(this);
		startDrawThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Stopping waits for the thread to end, so no frame locks the canvas after the surface
			// is gone; any exception here is swallowed.
			stopDrawThread();
		} catch (Exception e) {
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		try {
			stopDrawThread();
		} catch (Exception e) {
		}

		if (screenHost != null) {
			// After release screenHost is null, so the dispatch in onTouchEvent throws, is caught,
			// and the method returns false.
			screenHost.release();
			screenHost = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 按绘制时的偏移修正触点的纵坐标
		float y = event.getY() + GameHelper.baseOffset - GameHelper.horizontalOffset;
		event.setLocation(event.getX(), y);
		boolean handle = false;
		try {
			handle |= screenHost.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handle;
	}

	/**
	 * 开启线程
	 */
	private synchronized void startDrawThread() {
		running = true;
		drawThread = new DrawThread("epm_screen_draw_thread");
		drawThread.start();
	}

	/**
	 * 停止线程
	 */
	private synchronized void stopDrawThread() {
		// The draw thread sees running as false at its next loop check and exits; this call waits
		// for it to finish.
		running = false;
		if (drawThread != null) {
			// interrupt() wakes the thread from Thread.sleep, whose exception breaks the loop, so
			// join() does not wait out the sleep.
			drawThread.interrupt();
			try {
				drawThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			drawThread = null;
		}
	}

	/**
	 * 线程暂停
	 */
	public synchronized void pause() {
		paused = true;
	}

	/**
	 * 线程开始
	 */
	public synchronized void resume() {
		paused = false;
	}

	/**
	 * 画布线程
	 */
	public class DrawThread extends Thread {

		/**
		 * 构造
		 * 
		 * @param threadName
		 *            线程名称
		 */
		public DrawThread(String threadName) {
			super(threadName);
		}

		@Override
		public void run() {
			try {
				while (true) {
					if (Thread.interrupted() || !running) {
						break;
					}
					long used = 0;
					// While paused, the loop still wakes every 60 ms but locks no canvas and posts
					// nothing.
					if (!paused) {
						Canvas canvas = null;
						try {
							// If lockCanvas returns null, canvas.save throws, the catch sets used
							// to 0, and the finally skips unlocking.
							canvas = surfaceHolder.lockCanvas();
							synchronized (surfaceHolder) {
								long startTime = SystemClock.uptimeMillis();
								// 绘制
								int save = canvas.save();
								canvas.translate(0, -GameHelper.baseOffset);
								canvas.translate(0, GameHelper.horizontalOffset);
								canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);
								// CLEAR ignores the colour and wipes every pixel, so each frame
								// starts fully transparent.
								canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								screenHost.draw(camera, matrix, canvas, paint);
								canvas.restoreToCount(save);
								used = SystemClock.uptimeMillis() - startTime;
							}
						} catch (Exception e) {
							used = 0;
						} finally {
							if (canvas != null) {
								surfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
					}
					try {
						// The thread sleeps for what remains of a 60 ms budget. For example, a 15
						// ms frame sleeps 45 ms, and a frame over 60 ms sleeps 0.
						Thread.sleep(Math.max(0, 60 - used));
					} catch (Exception e) {
						break;
					}
				}
			} catch (Exception e) {
				// 出错时结束绘制
			}
			super.run();
		}
	}
}
