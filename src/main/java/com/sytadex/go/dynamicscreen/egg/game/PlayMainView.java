/*
 * Serves as the root play area: a full-size frame on the home background that holds one
 * FirstGameView built with the game-over dialog. Each GameLifecycle call is passed on to every
 * child that implements GameLifecycle, and onPause also releases the shared SoundPlayer. On
 * creation it loads the shared TimeView font once and shows a loading toast.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.SoundPlayer;

public class PlayMainView extends FrameLayout implements GameLifecycle {
	private FirstGameView gameView;
	private SoundPlayer gameManager;

	public PlayMainView(Context context, Dialog dialog) {
		super(context);
		setBackgroundResource(R.drawable.home_bg);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		setLayoutParams(params);

		// Initiallize the font for textview
		if (TimeView.font == null) {
			// The font is kept in a static field, so it is loaded from assets only the first time
			// any PlayMainView is built.
			TimeView.font = Typeface.createFromAsset(getContext().getAssets(),
					"font/DINSRG.TTF");
		}

		addGameView(dialog);

		try {
			// Any exception from showing the toast is caught, so construction still goes on.
			Toast.makeText(getContext(), R.string.loading_tips, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
		gameManager = SoundPlayer.getInstance(getContext());
	}

	/**
	 * Returns null when no game view exists.
	 */
	public Bitmap getScreenshot() {
		return gameView != null ? gameView.getScreenshot() : null;
	}

	/**
	 * Sets up the gameView and adds it to the view hierarchy.
	 */
	private void addGameView(Dialog dialog) {
		gameView = new FirstGameView(getContext(), dialog);
		addView(gameView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Resetting stops the current game through FirstGameView.stopGame.
	 */
	public void reset() {
		if (gameView != null) {
			gameView.stopGame();
		}
	}

	@Override
	public void onResume() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof GameLifecycle) {
				((GameLifecycle) child).onResume();
			}
		}
	}

	@Override
	public void saveState(Bundle savedInstanceState) {
		int count = this.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof GameLifecycle) {
				((GameLifecycle) child).saveState(savedInstanceState);
			}
		}
	}

	@Override
	public void onPrepareResume() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof GameLifecycle) {
				((GameLifecycle) child).onPrepareResume();
			}
		}
	}

	@Override
	public void onPause() {
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof GameLifecycle) {
				((GameLifecycle) child).onPause();
			}
		}
		// The sound player is released after all children have been paused.
		gameManager.release();
	}

	/**
	 * Returns true when there is no game view; otherwise it returns the result of hideOpenPanels.
	 */
	public boolean canExit() {
		if (gameView != null)
			return gameView.hideOpenPanels();
		return true;
	}

}
