/*
 * Owns nine holes in a 3x3 grid and runs rounds: scheduleRound picks 2 to 5 random holes and one
 * target, then SequenceTask activates them 200 ms apart through this object's Handler. draw
 * renders every hole and, once none is busy in GameState.state 1, starts the next round, or asks
 * GameManager to restart when GameState.gameOver is set. Touches go to the first hole that
 * consumes them.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class HoleManager {
	private int targetIndex;
	private int stepIndex;
	private Random random = new Random();
	private Handler handler = new Handler();
	private SequenceTask sequenceTask = new SequenceTask();
	private List<HoleAnimation> holes = new ArrayList<HoleAnimation>();
	private List<Integer> holeOrder = new ArrayList<Integer>();
	private List<Integer> activeHoles = new ArrayList<Integer>();

	public HoleManager(Context context) {
		int hx = 25;
		int hy = 450;
		// Columns sit at x 25, 250 and 475, and rows at y 450, 650 and 850, in design units.
		for (int i = 0; i < 9; i++) {
			holes.add(new HoleAnimation(context, hx, hy));
			if ((i + 1) % 3 == 0) {
				hx = 25;
				hy += 200;
			} else {
				hx += 225;
			}
			holeOrder.add(i);
		}
	}

	public void release() {
		random = null;
		handler = null;
		sequenceTask = null;
		for (HoleAnimation holeAnim : holes) {
			holeAnim.reset();
		}
		holes.clear();
		holeOrder.clear();
		activeHoles.clear();
	}
	
	public void resetAll() {
		if (holes != null && !holes.isEmpty()) {
			for (HoleAnimation hole : holes) {
				hole.resetState();
			}
		}
	}

	public void scheduleRound() {
		Collections.shuffle(holeOrder);
		activeHoles.clear();
		// nextInt(4) gives 0 to 3, so 2 to 5 holes. With order [6, 1, 4, ...] and count 3 the
		// holes are 6, 1 and 4, and position 2 makes 4 the target.
		int defendCount = 2 + random.nextInt(4);
		for (int i = 0; i < defendCount; i++) {
			activeHoles.add(holeOrder.get(i));
		}
		int position = random.nextInt(defendCount);
		targetIndex = activeHoles.get(position);

		stepIndex = 0;
		handler.post(sequenceTask);
	}

	public void draw(Canvas canvas) {
		if (GameState.state == 3) {
			resetAll();
		}
		boolean hasMore = false;
		for (HoleAnimation hole : holes) {
			hasMore |= hole.draw(canvas);
		}
		if (!hasMore && GameState.state == 1) {
			if (GameState.gameOver) {
				GameManager.getInstance(GameHelper.getContext()).restartGame();
			} else {
				scheduleRound();
			}
		}
	}

	public boolean handleTouch(MotionEvent event) {
		boolean handled = false;
		boolean consume = false;
		for (HoleAnimation hole : holes) {
			handled = hole.handleTouch(event);
			consume |= handled;
			if (consume) {
				break;
			}
		}

		return consume;
	}

	private class SequenceTask implements Runnable {
		@Override
		public void run() {
			if (stepIndex < activeHoles.size()) {
				int center = activeHoles.get(stepIndex);
				holes.get(center).activate(
						random.nextBoolean() && center == targetIndex);
				stepIndex++;
			}
			if (stepIndex < activeHoles.size()) {
				handler.postDelayed(this, 200);
			}
		}
	}
}
