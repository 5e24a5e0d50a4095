/*
 * Shows a given game view as a dialog's content on a transparent window. Each show resumes the
 * view if it implements GameLifecycle, calls GameStatus.result(), and keeps GameEngine.boardReady
 * false until clearFlagTask sets it back to true 1000 ms later.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;
import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.GameStatus;

/**
 * 游戏弹出框模板
 */
public class GameDialog extends Dialog {
	private Handler handler = new Handler();
	private Runnable clearFlagTask = new Runnable() {
		@Override
		public void run() {
			GameEngine.boardReady = true;
		}
	};

	View contentView;

	public GameDialog(Context context, int theme, View contentView) {
		super(context, theme);
		this.contentView = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void show() {
		super.show();
		if (contentView instanceof GameLifecycle) {
			((GameLifecycle) contentView).onResume();
		}

		GameStatus.result();

		// Cleared after the view resumes, so the board stays blocked for about one second.
		GameEngine.boardReady = false;
		handler.postDelayed(clearFlagTask, 1000L);
	}

	/**
	 * Left empty, so the Back key does not dismiss the dialog.
	 */
	@Override
	public void onBackPressed() {
	}
}
