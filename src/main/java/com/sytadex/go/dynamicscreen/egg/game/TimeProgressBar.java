/*
 * Draws a 30-second timer as a background, a fill clipped to the remaining fraction and an icon,
 * and sets GameState.gameOver once that fraction reaches zero. Elapsed time leaves out
 * GameState.totalPauseTime; outside state 1 or 2 the bar shows full.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TimeProgressBar {
	private Bitmap progressBg;
	private Bitmap progressIcon;
	private Bitmap progressContent;
	private BitmapCache resources;
	private float progress;

	public TimeProgressBar(Context context) {
		resources = BitmapCache.getInstance(context);
		progressBg = resources.getBitmap("game_time_progress_bg");
		progressContent = resources.getBitmap("game_time_progress_content");
		progressIcon = resources.getBitmap("game_time_progress_icon");
		progress = 1;
	}

	public void release() {
		progressBg = null;
		progressContent = null;
		progressIcon = null;
		resources = null;
	}

	public void draw(Canvas canvas) {
		long now = System.currentTimeMillis();
		int saveTranslate = canvas.save();
		// Centres the bar in a 720-unit width, then moves it right by 35.
		int x = (720 - progressBg.getWidth()) / 2 + 35;
		int y = 10;
		canvas.translate(x, y);

		if (GameState.state == 1
				|| GameState.state == 2) {
			// With start 0, now 12000 and 3000 ms paused, 9000 ms have elapsed, so progress is
			// 0.7.
			progress = 1 - (now - GameState.totalPauseTime - GameState.startTime) / 30000.0F;
		} else {
			progress = 1;
		}

		if (progressBg == null || progressBg.isRecycled()) {
			progressBg = resources.getBitmap("game_time_progress_bg");
		}
		canvas.drawBitmap(progressBg, 0, 0, null);
		int saveClip = canvas.save();
		if (progressContent == null || progressContent.isRecycled()) {
			progressContent = resources.getBitmap("game_time_progress_content");
		}
		// Fill width runs from 15 at progress 0 to width minus 15 at 1, so a 430-wide fill at 0.7
		// shows 295 px.
		canvas.clipRect(
				0,
				0,
				15 + (progressContent.getWidth() - 30) * progress,
				progressContent.getHeight());
		canvas.drawBitmap(progressContent, 0, 0, null);
		canvas.restoreToCount(saveClip);

		int saveIcon = canvas.save();
		if (progressIcon == null || progressIcon.isRecycled()) {
			progressIcon = resources.getBitmap("game_time_progress_icon");
		}
		// Centres the icon on the bar's left edge.
		canvas.translate(-progressIcon.getWidth() / 2, 0);
		canvas.drawBitmap(progressIcon, 0, 0, null);
		canvas.restoreToCount(saveIcon);

		canvas.restoreToCount(saveTranslate);

		if (progress <= 0) {
			if (!GameState.gameOver) {
				GameState.gameOver = true;
			}
		}
	}
}
