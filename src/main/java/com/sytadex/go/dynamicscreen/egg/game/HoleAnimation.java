/*
 * Animates and hit-tests one hole: an empty hole image when idle, a hamster or pet sequence of
 * seven frames, and a four-frame beaten sequence topped by a fading score label. HoleManager
 * places it, calls activate to start a sequence, forwards touches to handleTouch and calls draw
 * every frame. draw advances frames on elapsed wall-clock time and returns to idle through
 * resetState when a sequence ends. Hits change the shared GameState score and flags directly.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.ArrayList;
import java.util.List;

public class HoleAnimation {
	private static final int highlightColor = Color.parseColor("#3882db");
	/**
	 * Names are looked up in BitmapCache in playback order; the same index picks the preloaded
	 * list entry and the fallback name in draw.
	 */
	private static final String[] hamsterFrames = { "hole_hamster_1",
			"hole_hamster_2", "hole_hamster_3", "hole_hamster_4",
			"hole_hamster_5", "hole_hamster_6", "hole_hamster_7" };
	private static final String[] petFrames = { "hole_pet_1", "hole_pet_2",
			"hole_pet_3", "hole_pet_4", "hole_pet_5", "hole_pet_6",
			"hole_pet_7" };
	private static final String[] hamsterBeatenFrames = { "hole_hamster_beaten_1",
			"hole_hamster_beaten_2", "hole_hamster_beaten_3",
			"hole_hamster_beaten_4" };
	private static final String[] petBeatenFrames = { "hole_pet_beaten_1",
			"hole_pet_beaten_2", "hole_pet_beaten_3", "hole_pet_beaten_4" };
	private BitmapCache resources;
	/**
	 * active means a sequence is running; released blocks further touches once the finger has
	 * lifted.
	 */
	private boolean active;
	private boolean released;
	private boolean isPet;
	private boolean beaten;
	private float posX;
	private float posY;
	private int holeWidth;
	private int holeHeight;
	private Bitmap holeBitmap;
	private List<Bitmap> hamsterList;
	private List<Bitmap> petList;
	private List<Bitmap> hamsterBeatenList;
	private List<Bitmap> petBeatenList;
	private long hamsterTime;
	private long petTime;
	private long hamsterBeatenTime;
	private long petBeatenTime;
	/**
	 * The Y values move up 12 px per drawn frame while the label fades.
	 */
	private float scoreX;
	private float scoreY;
	private float minusX;
	private float minusY;
	private int hamsterIndex;
	private int petIndex;
	private int hamsterBeatenIndex;
	private int petBeatenIndex;
	private Paint paint;
	private int alpha;

	public HoleAnimation(Context context, float x, float y) {
		posX = x;
		posY = y;

		resources = BitmapCache.getInstance(context);

		holeBitmap = resources.getBitmap("hole");
		// If the bitmap is missing, width and height stay 0 and the hit area shrinks to a single
		// point.
		if (holeBitmap != null && !holeBitmap.isRecycled()) {
			holeWidth = holeBitmap.getWidth();
			holeHeight = holeBitmap.getHeight();
		}

		hamsterList = new ArrayList<Bitmap>();
		for (int i = 0; i < hamsterFrames.length; i++) {
			hamsterList.add(resources.getBitmap(hamsterFrames[i]));
		}
		hamsterIndex = 0;

		petList = new ArrayList<Bitmap>();
		for (int i = 0; i < petFrames.length; i++) {
			petList.add(resources.getBitmap(petFrames[i]));
		}
		petIndex = 0;

		hamsterBeatenList = new ArrayList<Bitmap>();
		for (int i = 0; i < hamsterBeatenFrames.length; i++) {
			hamsterBeatenList.add(resources.getBitmap(hamsterBeatenFrames[i]));
		}
		// These start at 1 here, while resetState sets them to 0 and a finger lift sets 1 again.
		hamsterBeatenIndex = 1;

		petBeatenList = new ArrayList<Bitmap>();
		for (int i = 0; i < petBeatenFrames.length; i++) {
			petBeatenList.add(resources.getBitmap(petBeatenFrames[i]));
		}
		petBeatenIndex = 1;

		paint = new Paint();
		paint.setFilterBitmap(true);
		SceneUtils.applyGameFont(paint, context);
		paint.setAntiAlias(true);
		// Stroke width grows with DisplayConfig.scaleX, e.g. 4 at scale 1.5, while text size stays
		// 72.
		paint.setStrokeWidth(1 + DisplayConfig.scaleX * 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(72);

		// Centres the label over the first beaten frame: a 200-wide frame and a 60-wide "+5" give
		// 70.
		scoreX = hamsterBeatenList.get(0).getWidth() / 2
				- paint.measureText("+5") / 2;
		scoreY = 125;

		minusX = petBeatenList.get(0).getWidth() / 2
				- paint.measureText("-10") / 2;
		minusY = 125;
	}

	public void reset() {
		holeBitmap = null;
		hamsterList.clear();
		petList.clear();
		hamsterBeatenList.clear();
		petBeatenList.clear();
		resetState();
	}

	public boolean draw(Canvas canvas) {
		int saveTranslate = canvas.save();
		canvas.translate(posX, posY);
		// Frames are drawn in state 1 or 2 but advance only in state 1, so in state 2 the current
		// frame stays on screen.
		if ((GameState.state == 1 || GameState.state == 2)
				&& active) {
			long time = System.currentTimeMillis();
			if (isPet) {
				if (beaten) {
					Bitmap currentFrame = petBeatenList.get(petBeatenIndex);
					// Falls back to a fresh lookup when the cached bitmap is gone or recycled.
					if (currentFrame == null || currentFrame.isRecycled()) {
						currentFrame = resources
								.getBitmap(petBeatenFrames[petBeatenIndex]);
					}
					canvas.drawBitmap(currentFrame, 0, 0, null);
					if (alpha > 0) {
						// Draws the label eight times offset by 3 px, then once in white, giving
						// an outline. Alpha goes 255, 230, ... 5, so the label shows for 11 frames
						// and rises 132 px.
						int saveScore = canvas.save();
						canvas.translate(minusX, minusY);
						paint.setColor(Color.RED);
						paint.setAlpha(alpha);
						canvas.drawText("-10", 0, -3, paint);
						canvas.drawText("-10", 0, 3, paint);
						canvas.drawText("-10", -3, 0, paint);
						canvas.drawText("-10", 3, 0, paint);
						canvas.drawText("-10", 3, 3, paint);
						canvas.drawText("-10", 3, -3, paint);
						canvas.drawText("-10", -3, 3, paint);
						canvas.drawText("-10", -3, -3, paint);
						paint.setColor(Color.WHITE);
						paint.setAlpha(alpha);
						canvas.drawText("-10", 0, 0, paint);
						canvas.restoreToCount(saveScore);
						alpha -= 25;
						minusY -= 12;
					}
					// Frame 1 is held over 250 ms and later frames over 100 ms each, so after a
					// lift the sequence lasts at least about 450 ms before reaching size 4 and
					// resetState.
					if (petBeatenIndex == 1) {
						if ((time - petBeatenTime) > 250
								&& GameState.state == 1) {
							petBeatenTime = time;
							petBeatenIndex++;
						}
					} else {
						// After resetState the index and timestamp are 0, so a hit still held down
						// moves to frame 1 on the first draw in state 1.
						if ((time - petBeatenTime) > 100
								&& GameState.state == 1) {
							petBeatenTime = time;
							petBeatenIndex++;
							if (petBeatenIndex == petBeatenList.size()) {
								resetState();
							}
						}
					}
				} else {
					Bitmap currentFrame = petList.get(petIndex);
					if (currentFrame == null || currentFrame.isRecycled()) {
						currentFrame = resources.getBitmap(petFrames[petIndex]);
					}
					canvas.drawBitmap(currentFrame, 0, 0, null);
					// Each of the 7 frames lasts over 100 ms, so an unhit pet ends after about 700
					// ms with no score change.
					if ((time - petTime) > 100
							&& GameState.state == 1) {
						petTime = time;
						petIndex++;
						if (petIndex == petList.size()) {
							resetState();
						}
					}
				}
			} else {
				if (beaten) {
					Bitmap currentFrame = hamsterBeatenList
							.get(hamsterBeatenIndex);
					if (currentFrame == null || currentFrame.isRecycled()) {
						currentFrame = resources.getBitmap(
								hamsterBeatenFrames[hamsterBeatenIndex]);
					}
					canvas.drawBitmap(currentFrame, 0, 0, null);
					if (alpha > 0) {
						int saveScore = canvas.save();
						canvas.translate(scoreX, scoreY);
						paint.setColor(highlightColor);
						paint.setAlpha(alpha);
						canvas.drawText("+5", 0, -3, paint);
						canvas.drawText("+5", 0, 3, paint);
						canvas.drawText("+5", -3, 0, paint);
						canvas.drawText("+5", 3, 0, paint);
						canvas.drawText("+5", 3, 3, paint);
						canvas.drawText("+5", 3, -3, paint);
						canvas.drawText("+5", -3, 3, paint);
						canvas.drawText("+5", -3, -3, paint);
						paint.setColor(Color.WHITE);
						paint.setAlpha(alpha);
						canvas.drawText("+5", 0, 0, paint);
						canvas.restoreToCount(saveScore);
						alpha -= 25;
						scoreY -= 12;
					}
					if (hamsterBeatenIndex == 1) {
						if ((time - hamsterBeatenTime) > 250
								&& GameState.state == 1) {
							hamsterBeatenTime = time;
							hamsterBeatenIndex++;
						}
					} else {
						if ((time - hamsterBeatenTime) > 100
								&& GameState.state == 1) {
							hamsterBeatenTime = time;
							hamsterBeatenIndex++;
							if (hamsterBeatenIndex == hamsterBeatenList.size()) {
								resetState();
							}
						}
					}
				} else {
					Bitmap currentFrame = hamsterList.get(hamsterIndex);
					if (currentFrame == null || currentFrame.isRecycled()) {
						currentFrame = resources
								.getBitmap(hamsterFrames[hamsterIndex]);
					}
					canvas.drawBitmap(currentFrame, 0, 0, null);
					if ((time - hamsterTime) > 100
							&& GameState.state == 1) {
						hamsterTime = time;
						hamsterIndex++;
						// An unhit hamster reaching its last frame clears GameState.noMiss, unlike
						// an unhit pet.
						if (hamsterIndex == hamsterList.size()) {
							GameState.noMiss = false;
							resetState();
						}
					}
				}
			}
		} else {
			canvas.drawBitmap(holeBitmap, 0, 0, null);
		}
		canvas.restoreToCount(saveTranslate);
		// Tells HoleManager whether this hole is still busy, which decides when the next round
		// starts.
		return (GameState.state == 1 || GameState.state == 2)
				&& active;
	}

	public boolean isBeaten() {
		return beaten;
	}

	/**
	 * Compares screen-pixel touches with the design-unit rectangle scaled by DisplayConfig; posX
	 * 250 at scaleX 1.5 starts at 375 px.
	 */
	public boolean hitTest(float x, float y) {
		return (x >= posX * DisplayConfig.scaleX && x <= (posX + holeWidth)
				* DisplayConfig.scaleX)
				&& (y >= posY * DisplayConfig.scaleY && y <= (posY + holeHeight)
						* DisplayConfig.scaleY);
	}

	public boolean handleTouch(MotionEvent event) {
		boolean consume = false;
		// Only an active hole with no finger lift yet reacts, and it consumes every such event,
		// including moves.
		if (hitTest(event.getX(), event.getY()) && active && !released) {
			consume = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (!isBeaten()) {
					beaten = true;
					alpha = 255;
					if (isPet) {
						minusY = 125;
						GameState.injured = true;
						// Floors at 0: score 25 becomes 15, and score 7 becomes 0.
						GameState.score = GameState.score >= 10 ? GameState.score - 10
								: 0;
					} else {
						scoreY = 125;
						GameState.score += 5;
					}
				}

				break;
			}
			case MotionEvent.ACTION_UP: {
				released = true;
				if (beaten) {
					if (isPet) {
						// Restarts the beaten sequence at frame 1 so its 250 ms hold counts from
						// the lift; the sound plays only when StatusFlags reports sound enabled.
						petBeatenIndex = 1;
						petBeatenTime = System.currentTimeMillis();
						if (StatusFlags.getInstance(GameHelper.getContext())
								.isSoundEnabled()) {
							SoundPlayer
									.getInstance(GameHelper.getContext())
									.playSound(111, 0);
						}
					} else {
						hamsterBeatenIndex = 1;
						hamsterBeatenTime = System.currentTimeMillis();
						if (StatusFlags.getInstance(GameHelper.getContext())
								.isSoundEnabled()) {
							SoundPlayer.getInstance(GameHelper.getContext())
									.playSound(109, 0);
						}
					}
				}
				break;
			}
			}
		}
		return consume;
	}

	/**
	 * Returns to idle, so draw shows the empty hole and returns false.
	 */
	public void resetState() {
		beaten = false;
		active = false;
		isPet = false;
		released = false;
		hamsterBeatenIndex = 0;
		petBeatenIndex = 0;
		hamsterIndex = 0;
		petIndex = 0;
		hamsterBeatenTime = 0;
		petBeatenTime = 0;
		hamsterTime = 0;
		petTime = 0;
	}

	/**
	 * Restarts only the chosen sequence's index and timer and does not clear beaten or released.
	 */
	public void activate(boolean isPet) {
		active = true;
		this.isPet = isPet;

		if (this.isPet) {
			petIndex = 0;
			petTime = System.currentTimeMillis();
		} else {
			hamsterIndex = 0;
			hamsterTime = System.currentTimeMillis();
		}
	}
}
