/*
 * Runs a four-column tile-tapping game through static state shared by every caller. board[x][y]
 * holds four columns and five rows, with row 0 at the bottom of the screen and new rows entering
 * at row 4, and cellTimes mirrors it with tap times. update() advances the timer and the scroll
 * according to GameInfo.mode, and onTouch() maps a touch to a cell and then scores it or fails the
 * round. Both change GameStatus.sStatus, which moves from READY through PLAY, PAUSE and RESUME to
 * over. resetBoard() must run before a round, and setGameView and setEventListener must run before
 * endGame can report results or play sounds.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.graphics.Point;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.game.GameView;

import java.text.DecimalFormat;
import java.util.Random;

public class GameEngine {
	public static final Random random = new Random();

	private static GameView gameView;
	private static SoundPlayer eventListener;

	public static long startTime;
	public static long elapsedTime;

	/**
	 * Cell size is taken from ScreenInfo once, when the class is first loaded.
	 */
	public static float cellWidth = ScreenInfo.screenWidth / 4.0f;
	public static float cellHeight = ScreenInfo.screenHeight / 4.0f;
	/**
	 * Vertical pixel shift of the board; scrollBoard and scrollTimes shift rows only when it drops
	 * below previousScrollOffset.
	 */
	public static float scrollOffset = 0.0f;
	public static float previousScrollOffset = 0.0f;

	public static int[][] board = new int[4][5];
	public static long[][] cellTimes = new long[4][5];
	public static boolean boardReady = false;
	public static int score = 0;
	public static float speed = 3.0f;

	public static long pauseTime;

	private static long lastDropTime;

	public static void setGameView(GameView gameView) {
		GameEngine.gameView = gameView;
	}

	public static void setEventListener(SoundPlayer eventListener) {
		GameEngine.eventListener = eventListener;
	}

	public static void release() {
		gameView = null;
		eventListener = null;
	}

	public static void resetBoard() {
		for (int x = 0; x < board.length; ++x) {
			for (int y = 0; y < board[x].length; ++y) {
				board[x][y] = -1;
			}
		}
		// Row 0 starts filled with -2, row 1 gets one start tile (0), and rows 2 to 4 each get one
		// tile to tap (1), each in a random column.
		for (int x = 0; x < 4; ++x) {
			board[x][0] = -2;
		}
		board[random.nextInt(4)][1] = 0;
		for (int y = 2; y < 5; ++y) {
			board[random.nextInt(4)][y] = 1;
		}
		scrollOffset = 0;
		previousScrollOffset = 0;
		score = 0;
		elapsedTime = 0;
		GameStatus.sStatus = GameStatus.READY;
		
		GameInfo.continued = false;
		GameInfo.resultHandled = false;
		GameInfo.bonusPoints = 0;
	}

	public static void startTimer() {
		startTime = System.currentTimeMillis();
		GameStatus.sStatus = GameStatus.PLAY;
	}

	public static void endGame(boolean failed) {
		// Runs at most once per round; pausing first freezes elapsedTime at its finishing value.
		if (!GameStatus.isOver()) {
			pauseGame();

			if (gameView != null) {
				// Only a failed CLASSIC round is passed on as failed.
				GameInfo.startGame(gameView.getContext(),
						GameInfo.mode, getScoreText(), failed
								&& GameInfo.mode == GameInfo.GameMode.CLASSIC);
			}

			// The listener only gates the end sound; the sound itself comes from the
			// network-package SoundPlayer and plays only when sounds are enabled.
			if (eventListener != null) {
				if (failed) {
					if (StatusFlags.getInstance(GameHelper.getContext())
							.isSoundEnabled()) {
						com.sytadex.go.dynamicscreen.egg.network.SoundPlayer
								.getInstance(GameHelper.getContext()).playSound(
										107, 0);
					}
				} else {
					if (StatusFlags.getInstance(GameHelper.getContext())
							.isSoundEnabled()) {
						com.sytadex.go.dynamicscreen.egg.network.SoundPlayer
								.getInstance(GameHelper.getContext()).playSound(
										101, 0);
					}
				}
			}

			GameStatus.over(failed);
		}
	}

	public static void resumeTimer() {
		if (GameStatus.sStatus == GameStatus.RESUME) {
			// Shifts startTime forward by the paused span so elapsedTime leaves out the pause; a
			// 2000 ms pause adds 2000 to startTime.
			startTime = startTime + System.currentTimeMillis() - pauseTime;
			GameStatus.sStatus = GameStatus.PLAY;
		}
	}

	public static void setResuming() {
		GameStatus.sStatus = GameStatus.RESUME;
	}

	public static void pauseGame() {
		if (GameStatus.sStatus == GameStatus.PLAY) {
			pauseTime = System.currentTimeMillis();
			GameStatus.sStatus = GameStatus.PAUSE;
		}
	}

	public static void clearMarkedCells() {
		for (int x = 0; x < board.length; ++x) {
			for (int y = 0; y < board[x].length; ++y) {
				// Cells marked 3 by a wrong tap are emptied, and the board enters RESUME so that
				// update() scrolls it back.
				if (board[x][y] == 3)
					board[x][y] = -1;
			}
		}
		GameStatus.sStatus = GameStatus.RESUME;
		GameInfo.continued = true;
	}

	private static Point touchCell = new Point();
	private static int touchY = 0;
	private static int touchOffset = 0;
	public static String getScoreText() {
		String scoreText = null;
		switch (GameInfo.mode) {
		case CLASSIC:
			// CLASSIC reports elapsed seconds with three decimals, e.g. 12345 ms gives "12.345".
			scoreText = new DecimalFormat("#####0.000")
					.format(((float) elapsedTime) / 1000);
			break;
		case ARCADE:
			scoreText = score + "";
			break;
		case ZEN:
			scoreText = score + "";
			break;
		}
		return scoreText;
	}

	public static String getTimeText() {
		final DecimalFormat formatter = new DecimalFormat("###,##0.000");
		String timeText = null;
		switch (GameInfo.mode) {
		case CLASSIC:
			timeText = formatter.format((float) elapsedTime / 1000) + "\"";
			break;
		case ARCADE:
			timeText = score + "";
			break;
		case ZEN:
			// ZEN counts down from 30 s and clamps at zero, so 12500 ms elapsed gives "17.500\"".
			long timeRemaining = 30000 - elapsedTime;
			if (timeRemaining < 0) timeRemaining = 0;
			timeText = formatter.format((float) (timeRemaining) / 1000) + "\"";
			break;
		}
		return timeText;
	}

	public static void update() {
		if (GameStatus.sStatus == GameStatus.PLAY) {
			elapsedTime = System.currentTimeMillis() - startTime;

			if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
				advanceClassicScroll();
			} else if (GameInfo.mode == GameInfo.GameMode.ARCADE) {
				updateArcadeSpeed(15000);
			} else if (GameInfo.mode == GameInfo.GameMode.ZEN) {
				advanceClassicScroll();
				// ZEN ends as a normal finish, not a failure, once 30 s have elapsed.
				if (elapsedTime > 30000) {
					endGame(false);
				}
			}
			scrollTimes();
		} else if (GameStatus.sStatus == GameStatus.RESUME) {
			// RESUME halves the offset on each call. Once it is under one pixel and row 0 still
			// holds a tile to tap, rows move up one, row 0 is emptied and the offset restarts at a
			// full cell.
			previousScrollOffset = scrollOffset /= 2.0f;
			if (scrollOffset < 1.0f && !isRowFull(0)) {
				for (int i = 0; i < board.length; ++i) {
					for (int j = board[i].length - 2; j >= 0; --j) {
						board[i][j + 1] = board[i][j];
					}
				}
				for (int i = 0; i < 4; ++i) {
					board[i][0] = -1;
				}
				scrollOffset = cellHeight;
				previousScrollOffset = scrollOffset;
			}
		}
	}

	private static void advanceClassicScroll() {
		// Rows 0 and 1 both lacking any 0 or 1 tile means both were cleared; setting the offset to
		// -1 against a previous value of 0 forces scrollBoard and scrollTimes to drop one row.
		if (isRowFull(0) && isRowFull(1)) {
			scrollOffset = -1;
			previousScrollOffset = 0;
			scrollBoard();
			scrollTimes();
			previousScrollOffset = scrollOffset = -cellHeight;
			lastDropTime = System.currentTimeMillis();
		} else {
			previousScrollOffset = scrollOffset;
			// Otherwise the board slides from -cellHeight toward 0 at nine cell heights per
			// second. With cellHeight 480, the offset 50 ms after a drop is -480 + 216 = -264, and
			// it clamps at 0 after about 111 ms.
			scrollOffset = -cellHeight + (System.currentTimeMillis() - lastDropTime)
					* cellHeight * 3 * 3 / 1000;
			if (scrollOffset >= 0)
				scrollOffset = 0;
		}
	}

	private static void updateArcadeSpeed(int rateOfSpeedUp) {
		previousScrollOffset = scrollOffset;
		// Speed in rows per second grows with the square root of time: after 60000 ms it is
		// sqrt(4) + 3 = 5.
		speed = (float) Math.sqrt(elapsedTime * 1f / rateOfSpeedUp) + 3;
		float time = (float) elapsedTime / 1000;
		// The offset wraps every cell height; the wrap makes it smaller than previousScrollOffset,
		// which is what lets scrollBoard add a row.
		scrollOffset = (elapsedTime * speed * cellHeight / 1000) % cellHeight;
		// The round fails when row 0 still has a tile to tap after the offset passes two thirds of
		// a cell.
		if (scrollOffset > 2 * cellHeight / 3 && !isRowFull(0)) {
			endGame(true);
		}
		scrollBoard();
	}

	/**
	 * Returns true when row y holds no cell with value 0 or 1, or when y lies outside rows 0 to 4.
	 */
	public static boolean isRowFull(int y) {
		if (y < 0 || y >= 5)
			return true;
		for (int x = 0; x < 4; ++x) {
			if (!isCellFree(x, y))
				return false;
		}
		return true;
	}

	public static boolean isCellFree(int x, int y) {
		if (x > 4 || y > 5) {
			return true;
		}
		try {
			// Only 0 and 1 count as occupied; an out-of-range index that reaches here is caught
			// and reported as free.
			return board[x][y] != 1 && board[x][y] != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}

	private static void scrollBoard() {
		if (scrollOffset < previousScrollOffset) {
			for (int i = 0; i < board.length; ++i) {
				for (int j = 0; j < board[i].length - 1; ++j) {
					board[i][j] = board[i][j + 1];
				}
			}
			for (int i = 0; i < 4; ++i) {
				board[i][4] = -1;
			}
			// In CLASSIC, the row added when score is 47 is filled with -3 and later rows with -4
			// instead of a random tile.
			if (GameInfo.mode == GameInfo.GameMode.CLASSIC && score == 47) {
				for (int i = 0; i < 4; ++i) {
					board[i][4] = -3;
				}
			} else if (GameInfo.mode == GameInfo.GameMode.CLASSIC && score > 47) {
				for (int i = 0; i < 4; ++i) {
					board[i][4] = -4;
				}
			} else {
				board[random.nextInt(4)][4] = 1;
			}
		}
	}

	private static void scrollTimes() {
		if (scrollOffset < previousScrollOffset) {
			for (int i = 0; i < cellTimes.length; ++i) {
				for (int j = 0; j < cellTimes[i].length - 1; ++j) {
					cellTimes[i][j] = cellTimes[i][j + 1];
				}
			}
		}
	}

	public static void onTouch(MotionEvent e) {
		// The column comes from x. The row comes from y corrected by the scroll offset, counted
		// down from row 3 at the top, and anything above that is row 4. E.g. cellHeight 480,
		// scrollOffset -240 and y 100 give touchY 340, row 3 and touchOffset 340.
		touchCell.x = (int) (e.getX() / cellWidth);
		touchY = (int) (e.getY() - scrollOffset);
		if(touchY < 0) {
			touchCell.y = 4;
		} else {
			touchCell.y = 3 - (touchY / (int) cellHeight); 
		}
		// touchOffset is the touch's distance below the top edge of its row.
		touchOffset = touchY - (3 - touchCell.y) * (int) cellHeight;
		// Near the middle of a cell, a touch is moved to the next row when that row holds the tile
		// still to be tapped.
		if(isRowFull(touchCell.y) && !isCellFree(touchCell.x, touchCell.y + 1) && touchOffset < (cellHeight / 2)) {
			touchCell.y++;
		}else if(!isRowFull(touchCell.y) && !isRowFull(touchCell.y - 1) && isRowFull(touchCell.y - 2) && !isCellFree(touchCell.x, touchCell.y - 1) && touchOffset > (cellHeight / 2)) {
			touchCell.y--;
		}
		// Only the lowest row that still has a tile to tap accepts touches.
		if(!isRowFull(touchCell.y) && isRowFull(touchCell.y - 1)) {
			for (int i = 0; i < board.length; ++i) {
				if (board[touchCell.x][touchCell.y] == 0) {
					// A start tile (0) begins the clock before being scored.
					startTimer();
					onCellTapped(touchCell.x, touchCell.y);
				} else if (board[touchCell.x][touchCell.y] == 1) {
					onCellTapped(touchCell.x, touchCell.y);
				} else if (board[touchCell.x][touchCell.y] != 2
						&& !GameStatus.isWaiting()) {
					// Tapping a cell that is not 0, 1 or 2 ends the round as failed, unless
					// GameStatus.isWaiting(), and marks it 3 so clearMarkedCells can empty it
					// later.
					endGame(true);
					board[touchCell.x][touchCell.y] = 3;
				}
			}
		}
	}

	private static void onCellTapped(int x, int y) {
		++score;
		// CLASSIC finishes successfully at the 50th tap.
		if (GameInfo.mode == GameInfo.GameMode.CLASSIC && score >= 50) {
			endGame(false);
		}
		if (GameStatus.isWaiting()) {
			resumeTimer();
		}
		if (eventListener != null) {
			eventListener.playRandomNote();
		}
		cellTimes[x][y] = System.currentTimeMillis();
		board[x][y] = 2;
	}
}
