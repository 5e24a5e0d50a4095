/*
 * Runs a background render thread that draws a tile-board game from GameEngine's static state onto
 * this surface, and forwards touch-downs to GameEngine. The constructor registers the view with
 * GameEngine. The thread starts only once the surface exists and GameSettings.isLocked is true,
 * and it stops when the surface is destroyed or the view is paused. Each frame advances
 * GameEngine, then draws the background, board, timer and coin panel. On the first frame after
 * GameStatus reports the game over, it posts a dialog request to the parent and broadcasts a
 * game-over intent. getScreenshot reuses drawFrame on an offscreen bitmap under the same holder
 * lock.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.game.util.BitmapManager;
import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;
import com.sytadex.go.dynamicscreen.egg.game.util.GameInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.GameSettings;
import com.sytadex.go.dynamicscreen.egg.game.util.GameStatus;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.SoundPlayer;

/**
 * mgame主界面面板
 * 
 *
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, GameLifecycle {
	// 按下时把触摸事件交给游戏逻辑
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			// SimpleOnGestureListener's default onDown returns false, so only the down event
			// reaches the game, not later moves or taps.
			GameEngine.onTouch(event);
			return super.onDown(event);
		}
	};

	/**
	 * Field initializers run after super(context), so getContext() is already valid here.
	 */
	private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);
	private GameThread gameThread;  // 负责绘制游戏画面的线程
	private boolean surfaceReady = false;

	/**
	 * 构造主界面游戏时调用
	 * @param context
	 */
	public GameView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Places this surface above the window, so the game draws over the rest of the layout.
		setZOrderOnTop(true);

		GameEngine.setGameView(this);
		GameEngine.setEventListener(SoundPlayer.getInstance(getContext()));
		GameInfo.getCoins();
	}

	@Override
	public void onResume() {
		GameEngine.setResuming();
	}

	@Override
	public void saveState(Bundle outState) {
	}

	@Override
	public void onPrepareResume() {
		GameEngine.pauseGame();
	}

	@Override
	public void onPause() {
		// The thread is copied to a local because stopThread nulls the field. Joining before
		// release makes sure the last frame has finished before its bitmaps are recycled.
		GameEngine.release();
		try {
			GameThread thread = gameThread;
			stopThread();
			if (thread != null) {
				thread.join();
				thread.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Always consuming the event keeps the rest of the gesture stream coming to this view.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		// Starting the thread needs a surface to lock, so it only happens once the surface is
		// ready.
		startThread();
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg0, int arg1, int arg2) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// This only asks the thread to stop and does not wait for it. onPause is where the join
		// happens.
		stopThread();
	}

	private void startThread() {
		// The null check stops a second render thread from starting if the surface is created
		// again while one is still running.
		if (GameSettings.isLocked && surfaceReady && gameThread == null) {
			try {
				gameThread = new GameThread(getHolder());
				gameThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopThread() {
		if (gameThread != null) {
			try {
				gameThread.interrupt();
				// Clearing the field lets a later startThread build a fresh thread.
				gameThread = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class GameThread extends Thread {
		private boolean stopRequested;
		/**
		 * This flag ensures one game-over notification per game over. drawFrame clears it again as
		 * soon as the status is no longer over.
		 */
		private boolean overNotified;
		private SurfaceHolder holder;
		private Paint p, paint, paint2;
		private float scale = 1f;
		long lastFrameTime;
		private long pressElapsed = 0;
		private Bitmap bg;
		private Bitmap bg3;
		private Bitmap bg2;
		private BitmapManager loader = BitmapManager.getInstance(getContext());

		public GameThread(SurfaceHolder holder) {
			stopRequested = false;
			this.holder = holder;
			p = new Paint();

			// For example, a scaleX of 1.5 gives round(3.75) = 4 pixels.
			p.setStrokeWidth(Math.round(2.5 * ScreenInfo.scaleX));

			paint = new Paint();
			paint.setTypeface(TimeView.font);
			paint.setTextSize(84 * ScreenInfo.scaleX);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(0xff792f0d);

			paint2 = new Paint();
			paint2.setFilterBitmap(true);
			paint2.setTypeface(Typeface.createFromAsset(getContext().getResources()
					.getAssets(), "font/comicbd_1.ttf"));
			paint2.setAntiAlias(true);  //去除字体锯齿
			paint2.setStrokeWidth(DisplayConfig.scaleX * 2 + 1);
			paint2.setStyle(Paint.Style.FILL);
			paint2.setColor(Color.parseColor("#ffffff"));
			paint2.setTextSize(30 * ScreenInfo.scaleX);
		}

		@Override
		public void interrupt() {
			// The flag is set before calling super, so the loop exits even if the thread is not
			// sleeping when interrupted. When it is sleeping, the InterruptedException is caught
			// in run and the loop then sees the flag.
			stopRequested = true;
			super.interrupt();
		}

		@Override
		public void run() {
			Canvas c = null;
			while (!stopRequested) {
				lastFrameTime = System.currentTimeMillis();
				c = null;
				try {
                    // The 10 ms pause between frames keeps the loop from spinning.
                    sleep(10);
                    // lockCanvas can return null when the surface is not available, and that frame
                    // is simply skipped.
                    c = holder.lockCanvas();
                    if (c != null) {
                        // Locking on the holder keeps this from overlapping with getScreenshot
                        // calling drawFrame from another thread.
                        synchronized (holder) {
                            drawFrame(c);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
					// A canvas is posted only if it was actually locked.
					if (c != null) {
						try {
							holder.unlockCanvasAndPost(c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		public void drawFrame(Canvas c) {
			if (GameStatus.isOver())
			{
				if (!overNotified) {
					overNotified = true;
					// drawFrame runs off the UI thread, so the dialog request is posted rather
					// than called directly. A screenshot taken after the game ends can also
					// trigger this.
					scheduleDraw();
					getContext().sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.ACTION_RECT_GAME_OVER"));
				}
			} else {
				overNotified = false;
			}

			// The engine is updated before drawing so the frame shows the newest state. Later
			// draws paint over earlier ones.
			GameEngine.update();
			drawBackground(c);
			drawBoard(c);
			drawTimer(c);
		}

		private void drawTimer(Canvas c) {
			if (bg2 == null) {
				bg2 = BitmapManager.getInstance(getContext()).
						getScaledBitmap(getResources(), R.drawable.time_bg,
								ScreenInfo.scaleX);
			}

			c.drawBitmap(bg2, 0, 0, null);
			// Because the Paint is center-aligned, the text is centered at half the screen width
			// with its baseline at 80 * scaleX.
			c.drawText(GameEngine.getTimeText(), ScreenInfo.screenWidth / 2, 80 * ScreenInfo.scaleX, paint);
			drawCoinPanel(c);
		}

		private void drawCoinPanel(Canvas c) {
			// The nested save/restoreToCount pairs put the coin text at (46, 50) * scaleX. With a
			// scaleX of 2 that is (92, 100).
			int save = c.save();
			c.translate(0, 10 * ScreenInfo.scaleX);

			// Unlike bg and bg2, this bitmap is also reloaded if it was recycled.
			if (bg3 == null || bg3.isRecycled()) {
				bg3 = BitmapManager.getInstance(getContext()).
						getScaledBitmap(getResources(), R.drawable.game_coin_panel,
								ScreenInfo.scaleX);
			}
			c.drawBitmap(bg3, 0f, 0f, null);

			int save2 = c.save();
			c.translate(46 * ScreenInfo.scaleX, 40 * ScreenInfo.scaleX);
			c.drawText("" + GameInfo.coins, 0f, 0f, paint2);
			c.restoreToCount(save2);

			c.restoreToCount(save);
		}

		private void drawBackground(Canvas c) {
			if (bg == null) {
				bg = loader.getScaledBitmap(getResources(), R.drawable.bg,
						ScreenInfo.scaleX);
			}
			c.drawBitmap(bg, 0, 0, null);
		}

		private Bitmap[] bitmaps;

		private void drawBoard(Canvas c) {
			c.save();
			c.translate(0, GameEngine.scrollOffset);
			for (int i = 0; i < GameEngine.board.length; i++) {
				for (int j = 0; j < GameEngine.board[i].length; j++) {
					// The board is indexed as [column i][row j].
					drawPlate(c, GameEngine.board[i][j], i, j);
				}
			}
			c.restore();
		}

		private void drawPlate(Canvas c, int value, int i, int j) {
			if (bitmaps == null) {
				bitmaps = new Bitmap[] {
						loader.getScaledBitmapXY(getResources(), R.drawable.plate_start,
								ScreenInfo.scaleX, ScreenInfo.scaleY),
						loader.getScaledBitmapXY(getResources(), R.drawable.plate,
								ScreenInfo.scaleX, ScreenInfo.scaleY),
						loader.getScaledBitmapXY(getResources(), R.drawable.plate_press,
								ScreenInfo.scaleX, ScreenInfo.scaleY),
						loader.getScaledBitmapXY(getResources(), R.drawable.plate_error,
								ScreenInfo.scaleX, ScreenInfo.scaleY),
				};
			}

			c.save();
			// Each cell is drawn with the canvas moved to its center. Rows are flipped so j = 0
			// sits lowest. For example, with a cellWidth of 100 and a cellHeight of 200, cell i =
			// 1, j = 0 is centered at (150, 700).
			c.translate(GameEngine.cellWidth * i + GameEngine.cellWidth / 2f,
					GameEngine.cellHeight * (3 - j) + GameEngine.cellHeight / 2f);

			// A value of -2 draws only a tinted fill, -3 draws only the two lines, and -4 draws
			// nothing. Any other value gets an outline, then either the press animation (for 2) or
			// a sprite.
			if (value == -2) {
				drawFilledCell(c);

			} else if (value == -3) {
				drawGridLines(c);

			} else if (value != -4) {
				drawCellOutline(c);
				if (value == -2) {
					drawFilledCell(c);

				} else if (value == 2) {
					drawPressEffect(c, i, j); // 涂黑时候的效果
				} else {
					drawPlateSprite(c, value); //平常游戏执行时候
				}
			}
			c.restore();
		}

		private void drawPlateSprite(Canvas c, int value) {
			// Values outside 0 to 3, such as -1, leave the cell with just its outline.
			if (value >= 0 && value < bitmaps.length) {
				c.drawBitmap(bitmaps[value], -bitmaps[value].getWidth() / 2, -bitmaps[value].getHeight() / 2, null);
			}
		}

		/**
		 * 负责点击涂黑时候的效果
		 * @param c
		 * @param i
		 * @param j
		 */
		private void drawPressEffect(Canvas c, int i, int j) {
			// cellTimes holds the time in milliseconds at which the cell was pressed.
			pressElapsed = System.currentTimeMillis() - GameEngine.cellTimes[i][j];

			if (pressElapsed < 500) { // 点击消失的动画效果
				// The sprite shrinks around the cell center. At 250 ms, for example, the scale is
				// 0.5.
				scale = 1 - (pressElapsed / 500f);  // 500毫秒内逐渐缩小
				c.scale(scale, scale);
				c.drawBitmap(bitmaps[2],
						-bitmaps[2].getWidth() / 2,
						-bitmaps[2].getHeight() / 2,
						null);
			} else {
				scale = 1;
				// Once the 500 ms are over, the render thread itself sets the cell to -1, so later
				// frames draw it as an empty outline.
				GameEngine.board[i][j] = -1;
			}
		}

		private void drawGridLines(Canvas c) {
			p.setStyle(Paint.Style.FILL);
			// The two lines lie along the cell's bottom edge, the second one 20 * scaleY above the
			// first.
			p.setColor(0xff5ceffc);
			// 画格子的底边线
			c.drawLine(-GameEngine.cellWidth / 2f,
					GameEngine.cellHeight / 2f,
					GameEngine.cellWidth / 2f,
					GameEngine.cellHeight / 2f,
					p);
			// 画底边线上方的第二条线
			c.drawLine(-GameEngine.cellWidth / 2f,
					GameEngine.cellHeight / 2f - ScreenInfo.scaleY * 20,
					GameEngine.cellWidth / 2f,
					GameEngine.cellHeight / 2f - ScreenInfo.scaleY * 20,
					p);
		}

		private void drawFilledCell(Canvas c) {
			p.setStyle(Paint.Style.FILL);
			// The color is ARGB, so this fill is semi-transparent.
			p.setColor(0x5f01d7fe);
			c.drawRect(-GameEngine.cellWidth / 2f, -GameEngine.cellHeight / 2f, GameEngine.cellWidth / 2f, GameEngine.cellHeight / 2f, p);
		}

		private void drawCellOutline(Canvas c) {
			p.setStyle(Paint.Style.STROKE);
			p.setColor(0x9fffffff);
			c.drawRect(-GameEngine.cellWidth / 2f, -GameEngine.cellHeight / 2f, GameEngine.cellWidth / 2f, GameEngine.cellHeight / 2f, p);
		}

		/**
		 * onPause calls this after join. Each bitmap is recycled only if it is still live, and the
		 * loader's cache is then cleared.
		 */
		public void release() {
			if (bg != null && !bg.isRecycled()) {
				bg.recycle();
				bg = null;
			}

			if (bg3 != null && !bg3.isRecycled()) {
				bg3.recycle();
				bg3 = null;
			}

			if (bitmaps != null && bitmaps.length > 0) {
				for (int i = 0; i < bitmaps.length; i++) {
					if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
						bitmaps[i].recycle();
					}
				}
				bitmaps = null;
			}

			// 释放bg2资源
			if (bg2 != null && !bg2.isRecycled()) {
				bg2.recycle();
				bg2 = null;
			}

			if (loader != null) {
				loader.clearCache();
			}
		}
	}

	// --------- 在view的反格里截取到当前游戏的截图
	private Runnable redrawTask = new Runnable() {

		@Override
		public void run() {
			try {
				((FirstGameView) getParent()).showDialog();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	};

	public void scheduleDraw() {
		post(redrawTask);
	}

	public Bitmap getScreenshot() {
		Bitmap screenshot = null;

		try {
			// A full-screen ARGB_8888 bitmap. If it runs out of memory, the method returns null.
			screenshot = Bitmap.createBitmap(ScreenInfo.screenWidth, ScreenInfo.screenHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// 页面截图失败 报OutOfMemoryError错误了
		}
		
		if (screenshot != null) {
			Canvas c = new Canvas(screenshot);

			// Without a running render thread, the returned bitmap stays blank.
			if (gameThread != null) {
				synchronized (getHolder()) {
					gameThread.drawFrame(c);
				}
			}
		}
		return screenshot;
	}
	// ---------------------------------------------------
}
