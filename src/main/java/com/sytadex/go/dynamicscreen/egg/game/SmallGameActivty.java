/*
 * Runs a 2048 game drawn on one custom view. onCreate installs BoardView and calls newGame, which
 * resets the board and places two tiles. BoardView.onTouchEvent turns touches into calls to
 * onSwipe. onSwipe runs move, and only when a tile moved does it add a tile and check canMove to
 * set gameOver. The board, score and gameOver fields are shared by the game logic and BoardView's
 * drawing, all on the UI thread.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;

import java.util.Random;

/**
 * The 2048 mini-game opened from the home game menu (message 60011): a 4x4 board, a swipe moves
 * every tile that way and merges equal neighbours, and each move adds a new 2 (or 4). A tap after
 * the game is over starts a new one.
 */
public class SmallGameActivty extends Activity {

	private static final int SIZE = 4;

	/**
	 * Indexed [row][column], with 0 for an empty cell; newGame replaces the whole array.
	 */
	private int[][] board = new int[SIZE][SIZE];
	/**
	 * The sum of every merged tile's new value, drawn above the board.
	 */
	private int score;
	/**
	 * Once set, swipes are ignored and a short tap starts a new game.
	 */
	private boolean gameOver;
	private Random random = new Random();
	private BoardView boardView;

	/**
	 * A null context does nothing, and any failure to start the activity is swallowed.
	 */
	public static void start(Context context) {
		if (context != null) {
			try {
				Intent intent = new Intent(context, SmallGameActivty.class);
				// Needed when the context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boardView = new BoardView(this);
		setContentView(boardView);
		newGame();
	}

	/**
	 * Called from onCreate and from a tap after the game ends; the tap handler redraws afterwards.
	 */
	private void newGame() {
		board = new int[SIZE][SIZE];
		score = 0;
		gameOver = false;
		addTile();
		addTile();
	}

	/**
	 * Puts a 2 (one time in ten a 4) on a random empty cell.
	 */
	private void addTile() {
		// Counting the empty cells first lets a single nextInt pick among them uniformly; a full
		// board gets no tile.
		int empty = 0;
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (board[r][c] == 0) {
					empty++;
				}
			}
		}
		if (empty == 0) {
			return;
		}
		// target counts down over the empty cells in row-major order: with 3 empty cells and
		// target 1, the second empty cell gets the tile.
		int target = random.nextInt(empty);
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (board[r][c] == 0) {
					if (target == 0) {
						board[r][c] = random.nextInt(10) == 0 ? 4 : 2;
						return;
					}
					target--;
				}
			}
		}
	}

	/**
	 * Moves the board one way: dr/dc is the direction (-1, 0, 1). Returns true if any tile moved.
	 */
	private boolean move(int dr, int dc) {
		boolean moved = false;
		// Marks cells produced by a merge in this move so they are not merged again: the row 2 2 4
		// 0 swiped left becomes 4 4 0 0, not 8 0 0 0.
		boolean[][] merged = new boolean[SIZE][SIZE];
		// Tiles nearest the target edge move first.
		int start = (dr > 0 || dc > 0) ? SIZE - 1 : 0;
		int step = (dr > 0 || dc > 0) ? -1 : 1;
		// i picks the column for vertical moves or the row for horizontal ones, and j walks along
		// it starting from the target edge.
		for (int i = 0; i < SIZE; i++) {
			for (int j = start; j >= 0 && j < SIZE; j += step) {
				int r = dr != 0 ? j : i;
				int c = dr != 0 ? i : j;
				if (board[r][c] == 0) {
					continue;
				}
				int nr = r, nc = c;
				// Slides the tile over empty cells until the next cell is off the board or
				// occupied.
				while (inside(nr + dr, nc + dc) && board[nr + dr][nc + dc] == 0) {
					nr += dr;
					nc += dc;
				}
				// Merges into the occupied neighbour only when it holds the same value and was not
				// made by a merge this move; the score grows by the new value, so two 8s add 16.
				if (inside(nr + dr, nc + dc) && board[nr + dr][nc + dc] == board[r][c]
						&& !merged[nr + dr][nc + dc]) {
					nr += dr;
					nc += dc;
					board[nr][nc] *= 2;
					score += board[nr][nc];
					merged[nr][nc] = true;
					board[r][c] = 0;
					moved = true;
				} else if (nr != r || nc != c) {
					// Otherwise the tile only slides; a tile that stays in place leaves moved
					// unchanged.
					board[nr][nc] = board[r][c];
					board[r][c] = 0;
					moved = true;
				}
			}
		}
		return moved;
	}

	private boolean inside(int r, int c) {
		return r >= 0 && r < SIZE && c >= 0 && c < SIZE;
	}

	/**
	 * An empty cell or any equal right or lower neighbour means some swipe can still change the
	 * board; checking right and down covers every adjacent pair once.
	 */
	private boolean canMove() {
		for (int r = 0; r < SIZE; r++) {
			for (int c = 0; c < SIZE; c++) {
				if (board[r][c] == 0) {
					return true;
				}
				if (c + 1 < SIZE && board[r][c] == board[r][c + 1]) {
					return true;
				}
				if (r + 1 < SIZE && board[r][c] == board[r + 1][c]) {
					return true;
				}
			}
		}
		return false;
	}

	private void onSwipe(int dr, int dc) {
		if (gameOver) {
			return;
		}
		// A swipe that changes nothing adds no tile and leaves gameOver as it was.
		if (move(dr, dc)) {
			addTile();
			// Checked after the new tile is placed, because that tile may fill the last empty
			// cell.
			gameOver = !canMove();
		}
		boardView.invalidate();
	}

	private class BoardView extends View {
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private RectF cell = new RectF();
		private float downX, downY;

		BoardView(Context context) {
			super(context);
			if (GameHelper.comicFont != null) {
				paint.setTypeface(GameHelper.comicFont);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int width = getWidth();
			int height = getHeight();
			canvas.drawColor(Color.rgb(250, 248, 239));

			// The board is a centred square, 90% of the shorter side, with SIZE+1 gaps of 2% each:
			// a 1000px-wide view gives a 900 board, an 18 gap and cells of (900-90)/4 = 202.5.
			float boardSize = Math.min(width, height) * 0.9f;
			float left = (width - boardSize) / 2;
			float top = (height - boardSize) / 2;
			float gap = boardSize * 0.02f;
			float cellSize = (boardSize - gap * (SIZE + 1)) / SIZE;

			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(Color.rgb(119, 110, 101));
			paint.setTextSize(cellSize * 0.35f);
			// Drawn in the strip above the board; adding a third of the text size moves the
			// baseline down so the text sits near the strip's middle.
			canvas.drawText(getResources().getString(R.string.small_game_score, score), width / 2f,
					top / 2 + paint.getTextSize() / 3, paint);

			paint.setColor(Color.rgb(187, 173, 160));
			cell.set(left, top, left + boardSize, top + boardSize);
			canvas.drawRoundRect(cell, gap, gap, paint);

			for (int r = 0; r < SIZE; r++) {
				for (int c = 0; c < SIZE; c++) {
					float x = left + gap + c * (cellSize + gap);
					float y = top + gap + r * (cellSize + gap);
					cell.set(x, y, x + cellSize, y + cellSize);
					int value = board[r][c];
					paint.setColor(tileColor(value));
					canvas.drawRoundRect(cell, gap, gap, paint);
					if (value != 0) {
						String text = String.valueOf(value);
						paint.setColor(value <= 4 ? Color.rgb(119, 110, 101) : Color.WHITE);
						// Numbers of three or more digits get smaller text so they fit the cell.
						paint.setTextSize(cellSize * (text.length() <= 2 ? 0.45f : 0.3f));
						canvas.drawText(text, cell.centerX(), cell.centerY() + paint.getTextSize() / 3, paint);
					}
				}
			}

			// A translucent white layer covers the board, with the game-over text at its centre.
			if (gameOver) {
				paint.setColor(Color.argb(160, 255, 255, 255));
				cell.set(left, top, left + boardSize, top + boardSize);
				canvas.drawRect(cell, paint);
				paint.setColor(Color.rgb(119, 110, 101));
				paint.setTextSize(cellSize * 0.3f);
				canvas.drawText(getResources().getString(R.string.small_game_over), width / 2f,
						top + boardSize / 2, paint);
			}
		}

		private int tileColor(int value) {
			switch (value) {
			case 0:
				return Color.rgb(205, 193, 180);
			case 2:
				return Color.rgb(238, 228, 218);
			case 4:
				return Color.rgb(237, 224, 200);
			case 8:
				return Color.rgb(242, 177, 121);
			case 16:
				return Color.rgb(245, 149, 99);
			case 32:
				return Color.rgb(246, 124, 95);
			case 64:
				return Color.rgb(246, 94, 59);
			// Every value above 64 shares this colour.
			default:
				return Color.rgb(237, 204, 97);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				// The view must consume ACTION_DOWN to receive the matching ACTION_UP.
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				// A swipe needs at least 30dp of travel on one axis; scaling by density keeps that
				// distance the same across screens.
				float slop = 30 * getResources().getDisplayMetrics().density;
				// After the game ends, a short touch counts as a tap and restarts; a longer drag
				// still reaches onSwipe, which ignores it.
				if (gameOver && Math.abs(dx) < slop && Math.abs(dy) < slop) {
					newGame();
					invalidate();
				} else if (Math.abs(dx) >= slop || Math.abs(dy) >= slop) {
					// The larger axis decides the direction: dx 120 with dy -40 is a right swipe.
					// Screen y grows downward, so a positive dy moves tiles down.
					if (Math.abs(dx) > Math.abs(dy)) {
						onSwipe(0, dx > 0 ? 1 : -1);
					} else {
						onSwipe(dy > 0 ? 1 : -1, 0);
					}
				}
				return true;
			default:
				return true;
			}
		}
	}
}
