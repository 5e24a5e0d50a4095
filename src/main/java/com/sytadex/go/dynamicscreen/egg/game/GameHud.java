/*
 * Draws the top of the game screen in design units, since the caller has already scaled the
 * canvas. It draws the background, a coin panel with a number read from PetStateStore, the score
 * as a row of digit images and a pause button. Every bitmap comes from the shared BitmapCache and
 * is fetched again before drawing if it is null or was recycled by BitmapCache.clear.
 * GameState.state decides which score is shown. handleTouch tracks a press on the pause button
 * and, on release, pauses or resumes the game; isInPauseButton tests the same box that
 * drawPauseButton draws.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 
 * 游戏界面头部.展示分数和鸡蛋数,暂停按钮
 * 
 */
public class GameHud {

	/**
	 * Index i holds the image for digit i, so a digit value serves directly as the list index.
	 */
	private static final String[] scoreImageNames = new String[] {
			"game_score_0", "game_score_1", "game_score_2", "game_score_3",
			"game_score_4", "game_score_5", "game_score_6", "game_score_7",
			"game_score_8", "game_score_9" };

	private Bitmap bgBitmap;
	private Bitmap topBitmap;
	private Bitmap coinPanelBitmap;
	private Bitmap scoreIconBitmap;
	private Bitmap pauseBitmap;
	private Bitmap pausePressedBitmap;
	private List<Bitmap> scoreBitmaps;

	/**
	 * True from a DOWN inside the pause button until the next UP; while set, the pressed image is
	 * drawn.
	 */
	private boolean pausePressed;

	private BitmapCache bitmapCache;

	private Paint textPaint;

	public GameHud(Context context) {
		bitmapCache = BitmapCache.getInstance(context);
		bgBitmap = bitmapCache.getBitmap("game_bg");
		topBitmap = bitmapCache.getBitmap("game_bg_top");
		coinPanelBitmap = bitmapCache.getBitmap("game_coin_panel");
		scoreIconBitmap = bitmapCache.getBitmap("game_score_icon");
		pauseBitmap = bitmapCache.getBitmap("game_pause_btn");
		pausePressedBitmap = bitmapCache.getBitmap("game_pause_btn_pressed");
		scoreBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < scoreImageNames.length; i++) {
			scoreBitmaps.add(bitmapCache.getBitmap(scoreImageNames[i]));
		}
		pausePressed = false;

		// 蛋的数量
		textPaint = new Paint();
		textPaint.setFilterBitmap(true);
		SceneUtils.applyGameFont(textPaint, context);
		textPaint.setAntiAlias(true);
		// The stroke width grows with the horizontal scale, so DisplayConfig.init must have run
		// first.
		textPaint.setStrokeWidth(2.0f * DisplayConfig.scaleX + 1);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.parseColor("#ffffff"));
		textPaint.setTextSize(30);
		 
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Only references are dropped; the bitmaps stay in the cache, which GameManager clears
		// separately. draw must not be called after this, because bitmapCache is null and nothing
		// can be fetched again.
		bgBitmap = null;
		topBitmap = null;
		coinPanelBitmap = null;
		scoreIconBitmap = null;
		pauseBitmap = null;
		pausePressedBitmap = null;
		scoreBitmaps.clear();
		bitmapCache = null;
	}

	/**
	 * 画HUD界面
	 */
	public void draw(Canvas canvas) {
		if (bgBitmap == null || bgBitmap.isRecycled()) {
			bgBitmap = bitmapCache.getBitmap("game_bg");
		}
		canvas.drawBitmap(bgBitmap, 0, 0, null);
		if (topBitmap == null || topBitmap.isRecycled()) {
			topBitmap = bitmapCache.getBitmap("game_bg_top");
		}
		canvas.drawBitmap(topBitmap, 0, 0, null);
		// 画蛋的数量面板
		drawCoins(canvas);
		// 画分数面板
		if (GameState.state == 1
				|| GameState.state == 2) {
			drawScore(canvas, GameState.score);
		} else if (GameState.state == 0
				|| GameState.state == 4) {
			drawScore(canvas, 0);
		}
		// 画暂停按钮
		drawPauseButton(canvas);

	}

	/**
	 * 画蛋的数量面板
	 */
	private void drawCoins(Canvas canvas) {

		// The number on the coin panel is the interval value from PetStateStore, read again on
		// every frame.
		int tem = PetStateStore.getInstance(GameHelper.getContext())
				.getInterval();
		int save = canvas.save();
		// The panel sits 10 units below the top. The text then goes at (46, 42) inside it, where
		// drawText treats y as the baseline.
		canvas.translate(0, 10);

		// 画图标背景
		if (coinPanelBitmap == null || coinPanelBitmap.isRecycled()) {
			coinPanelBitmap = bitmapCache.getBitmap("game_coin_panel");
		}
		canvas.drawBitmap(coinPanelBitmap, 0, 0, null);

		// 画蛋的个数
		int saved = canvas.save();
		canvas.translate(46, 42);
		canvas.drawText("" + tem, 0, 0, textPaint);
		canvas.restoreToCount(saved);
		canvas.restoreToCount(save);
	}

	/**
	 * 画分数表盘
	 */
	private void drawScore(Canvas canvas, int score) {
		int save = canvas.save();
		canvas.translate(10, 200);
		// 画图标背景
		canvas.drawBitmap(scoreIconBitmap, 0, 0, null);
		// 画分数
		float dx = scoreIconBitmap.getWidth();
		canvas.translate(dx, 0);
		Bitmap temp;
		// Zero is handled on its own because the digit loop below would push nothing and draw an
		// empty score.
		if (score == 0) {
			Bitmap bitmap = scoreBitmaps.get(0);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = bitmapCache.getBitmap(scoreImageNames[0]);
				scoreBitmaps.set(0, bitmap);
			}
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			// Digits are pushed least significant first and popped most significant first. For 305
			// the loop pushes 5, 0, 3 and pops 3, 0, 5; each digit is drawn and then the canvas
			// shifts right by that digit image's width.
			Stack<Integer> stack = new Stack<Integer>();
			while (score != 0) {
				stack.push(score % 10);
				score = score / 10;
			}
			while (!stack.empty()) {
				int position = stack.pop();
				temp = scoreBitmaps.get(position);
				if (temp == null || temp.isRecycled()) {
					temp = bitmapCache.getBitmap(scoreImageNames[position]);
					scoreBitmaps.set(position, temp);
				}
				canvas.drawBitmap(temp, 0, 0, null);
				canvas.translate(temp.getWidth(), 0);
			}
		}
		canvas.restoreToCount(save);
	}

	/**
	 * 画暂停按钮
	 */
	private void drawPauseButton(Canvas canvas) {

		int save = canvas.save();
		// The right edge sits 20 units inside the 720-wide design width, so the button spans x
		// from 700 - width to 700. This is the same box isInPauseButton tests.
		float dx = 720 - pauseBitmap.getWidth() - 20;
		float dy = 15;
		canvas.translate(dx, dy);
		if (!pausePressed) {
			if (pauseBitmap == null || pauseBitmap.isRecycled()) {
				pauseBitmap = bitmapCache.getBitmap("game_pause_btn");
			}
			canvas.drawBitmap(pauseBitmap, 0, 0, null);
		} else {
			if (pausePressedBitmap == null || pausePressedBitmap.isRecycled()) {
				pausePressedBitmap = bitmapCache
						.getBitmap("game_pause_btn_pressed");
			}
			canvas.drawBitmap(pausePressedBitmap, 0, 0, null);
		}

		canvas.restoreToCount(save);

	}

	/**
	 * 处理暂停按钮的触摸
	 * 
	 * @return true if handled
	 */
	public boolean handleTouch(MotionEvent event) {
		// A press counts only if it starts inside the button, but the action fires on release
		// wherever the finger is lifted. In state 1 the release pauses, in state 2 it resumes, and
		// once pressed the UP is consumed in every state.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isInPauseButton(event.getX(), event.getY())) {
				if (!pausePressed ) {
					pausePressed = true;
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pausePressed) {
				pausePressed = false;
				if (GameState.state == 1) {
					GameState.pause();
				} else if (GameState.state == 2) {
					GameState.resume();
				}
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isInPauseButton(float eventX, float eventY) {
		// Touch coordinates are in screen pixels, so the design-unit box is multiplied by the
		// scale. For example, with a width of 60 and scaleX 1.5, x runs from 960 to 1050.
		if (eventX >= (700 - pauseBitmap.getWidth()) * DisplayConfig.scaleX
				&& eventX <= 700 * DisplayConfig.scaleX
				&& eventY >= 15 * DisplayConfig.scaleY
				&& eventY <= (pauseBitmap.getHeight() + 15) * DisplayConfig.scaleY) {
			return true;
		}
		return false;
	}
}
