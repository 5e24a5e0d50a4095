/*
 * Singleton that owns the game's layers and drives them from the static GameState.state. draw
 * scales the canvas once to the 720x1280 design space, paints the HUD, game layer and progress
 * layer on every frame, and then adds the overlay for the current state. onTouchEvent routes each
 * event to the layer for the current state. The two timed transitions each post a Runnable that
 * changes state one second later and calls the listener. release tears down the layers, clears the
 * shared bitmap cache and drops the instance, so the next getInstance builds a new one.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.game.util.ShareImageAssets;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;

import java.io.File;

/**
 * 
 * 游戏入口,负责整个游戏逻辑处理, 游戏管理器负责游戏的显示,响应用户输入, 游戏开始的开始和结束，游戏逻辑处理
 * 
 */
public class GameManager {

	private Context context;
	private Handler handler;
	private Bitmap startBitmap;
	private Bitmap overBitmap;
	private GameHud hud;
	private HoleManager gameLayer;
	private TimeProgressBar effectLayer;
	private StartPanel startLayer;
	private GameOverPanel resultLayer;
	private PausePanel pauseLayer;
	private ShareImageAssets toastLayer;
	private BitmapCache cache;
	private GameCallback listener;

	private static GameManager instance;

	/**
	 * Computed from the external storage path when the class loads; SHARE_IMAGE_PATH names a file
	 * in this DCIM folder.
	 */
	public static final String SCREENSHOT_DIR = Environment
			.getExternalStorageDirectory().getPath() + File.separator + "DCIM"
			+ File.separator;

	public static final String SHARE_IMAGE_PATH = SCREENSHOT_DIR
			+ "Eelctronic_Pet_Game_Share.jpg";

	private GameManager() {
	}

	private GameManager(Context context) {
		this.context = context;
		handler = new Handler();
		cache = BitmapCache.getInstance(this.context);
		startBitmap = cache.getBitmap("game_start_waiting");
		overBitmap = cache.getBitmap("game_over_waiting");
		hud = new GameHud(this.context);
		gameLayer = new HoleManager(this.context);
		effectLayer = new TimeProgressBar(this.context);
		startLayer = new StartPanel(this.context);
		resultLayer = new GameOverPanel(this.context);
		pauseLayer = new PausePanel(this.context);
		toastLayer = new ShareImageAssets(this.context);

	}

	/**
	 * Only the first call's context is used. Later calls return the existing instance until
	 * release sets it to null.
	 */
	public static GameManager getInstance(Context context) {
		if (instance == null) {
			instance = new GameManager(context);
		}
		return instance;
	}

	public void setListener(GameCallback listener) {
		this.listener = listener;
	}

	/**
	 * 画整个游戏界面
	 */
	public void draw(Canvas canvas) {

		int save = canvas.save();
		// Every layer below draws in design units. This scale maps them to screen pixels, and
		// restoreToCount at the end removes it.
		canvas.scale(DisplayConfig.scaleX, DisplayConfig.scaleY);

		// 在开始 等待 和 正在游戏中都要显示Hud
		hud.draw(canvas);
		// 在开始 等待 和 正在游戏中都要游戏层
		gameLayer.draw(canvas);
		// 在开始 等待 和 正在游戏中都要效果层
		effectLayer.draw(canvas);

		// 画开始界面
		if (GameState.state == 0) {
			startLayer.draw(canvas);
		}

		// 画开始等待界面
		if (GameState.state == 4) {
			drawStart(canvas);
		}

		if (GameState.state == 5) {
			drawGameOver(canvas);
		}

		// 画暂停界面
		if (GameState.state == 2) {
			pauseLayer.draw(canvas);
		}
		// 画结果面板
		if (GameState.state == 3) {
			resultLayer.draw(canvas);
		}
		canvas.restoreToCount(save);
	}

	/**
	 * 画结束界面
	 */
	public void drawGameOver(Canvas canvas) {
		int save = canvas.save();

		if (overBitmap == null || overBitmap.isRecycled()) {
			overBitmap = cache.getBitmap("game_over_waiting");
		}
		// Centres the image in the portrait design area; for example, a 400x200 image is placed at
		// (160, 540).
		int dx = (720 - overBitmap.getWidth()) / 2;
		int dy = (1280 - overBitmap.getHeight()) / 2;

		canvas.translate(dx, dy);
		canvas.drawBitmap(overBitmap, 0, 0, null);
		canvas.restoreToCount(save);
	}

	/**
	 * 画开始界面
	 */
	public void drawStart(Canvas canvas) {
		int save = canvas.save();

		if (startBitmap == null || startBitmap.isRecycled()) {
			startBitmap = cache.getBitmap("game_start_waiting");
		}
		int dx = (720 - startBitmap.getWidth()) / 2;
		int dy = (1280 - startBitmap.getHeight()) / 2;

		canvas.translate(dx, dy);
		canvas.drawBitmap(startBitmap, 0, 0, null);
		canvas.restoreToCount(save);
	}

	/**
	 * 游戏结束
	 */
	public void onGameOver() {
		if (StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
			SoundPlayer.getInstance(GameHelper.getContext()).playSound(
					110, 0);
		}
		// State 4 shows the waiting image and matches no branch in onTouchEvent. GameState.start
		// is called one second later by the posted task.
		GameState.state = 4;

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				GameState.start();
				if (listener != null) {
					listener.onGameOver();
				}
			}
		}, 1000);
	}

	/**
	 * 游戏重新开始
	 */
	public void restartGame() {

		// State 5 shows the over-waiting image and ignores touches. After one second
		// GameState.finish runs, then state 3 brings up the result panel; the context falls back
		// to GameHelper's if release has already cleared it.
		GameState.state = 5;
		if (StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
			SoundPlayer.getInstance(GameHelper.getContext()).playSound(101,
					0);
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				GameState.finish(context != null ? context : GameHelper.getContext());
				GameState.state = 3;
				if (listener != null) {
					listener.onGameReplay();
				}
			}
		}, 1000);
	}

	/**
	 * 结束游戏,释放所有资源
	 */
	public void release() {
		context = null;
		handler = null;
		hud.release();
		gameLayer.release();
		effectLayer.release();
		startLayer.release();
		resultLayer.release();
		pauseLayer.release();
		toastLayer.release();
		startBitmap = null;
		overBitmap = null;
		pauseLayer = null;
		toastLayer = null;
		cache.clear();
		cache = null;
		instance = null;
	}

	public void resume() {
		gameLayer.resetAll();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		// 若在游戏中, 先判断是否在暂停按钮处点击
		if (GameState.state == 1) {
			b |= hud.handleTouch(event);
			if (b) {
				return b;
			}
		}

		// 若在游戏中, 则判断是否在地图中点击
		if (GameState.state == 1) {
			b |= gameLayer.handleTouch(event);
			if (b) {
				return b;
			}
		}
		// 若是在等待中, 判断是否点击开始按钮
		if (GameState.state == 0) {
			b |= startLayer.onTouchEvent(event);
			if (b) {
				return b;
			}
		}

		if (GameState.state == 3) {
			b |= resultLayer.onTouchEvent(event);
			if (b) {
				return b;
			}
		}

		if (GameState.state == 2) {
			b |= pauseLayer.onTouchEvent(event);
			if (b) {
				return b;
			}
		}

		return false;
	}

	public interface GameCallback {
		public void onGameOver();

		public void onGameReplay();
	}
}
