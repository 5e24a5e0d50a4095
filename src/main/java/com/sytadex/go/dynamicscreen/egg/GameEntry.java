/*
 * Draws a row of game-launch buttons over a background panel and turns taps on them into handler
 * messages. The constructor reads two preferences to pick the background image and which optional
 * buttons appear, loads the bitmaps from RawBitmapCache, then converts fractional position configs
 * into design-space centers. Each draw call rebuilds a fixed item list and paints the panel and
 * buttons around those centers. onTouch hit-tests the same centers, scaled by
 * GameHelper.uniformScale, and tracks a pressed flag per button across down, move and up. On
 * release it sends the matching message id to the Handler given to the constructor.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.orhanobut.logger.d;

import java.util.ArrayList;

public class GameEntry {

	private Bitmap bgBitmap;
	/**
	 * Static, so a name set by one constructor call stays in place for every later instance; the
	 * default is kept when neither preference flag is 1.
	 */
	private static String bgImageName = "button_home_game_bg_two";

	/**
	 * Center of the background panel as fractions of the design size; with a design width of 1000
	 * the panel is centered at x = 470.
	 */
	private static final float[] gameBgPos = { 0.47f, 0.605f };
	private static String game2048Name = "button_home_game_2048";
	// Whac-A-Mole Gaga脚步 老虎机 Gaga机器人
	/** Whac-A-Mole */
	private Bitmap whacBitmap;
	/** Gaga脚步 */
	private Bitmap footplateBitmap;
	/** Slot machine */
	private Bitmap slotBitmap;

	private Bitmap game2048Bitmap;

	/** Gaga */
	private Bitmap[] gagaBitmaps;
	private static final String[] gagaImageNames = { "button_home_game_gaga", "button_home_game_gaga_down" };

	/** Gaga机器人按钮 */
	private Bitmap[] gagaFlipBitmaps;
	private static final String[] gagaFlipImageNames = { "button_home_game_gagaflip", "button_home_game_gagaflip_down" };

	// 位置
	/** Whac-A-Mole */
	private static final float[] whacPosCfg = { 0.516f, 0.600f };
	/** Gaga脚步 */
	private static final float[] footplatePosCfg = { 0.655f, 0.600f };
	/** Slot machine */
	private static final float[] slotPosCfg = { 0.270f, 0.600f };
	/** 2048 game */
	private static final float[] game2048PosCfg = { 0.390f, 0.600f };

	/**
	 * Page selector: in mode 0 the game buttons are drawn and released buttons send their mode-0
	 * ids; in mode 1 only the background is drawn.
	 */
	private int mode = 0;

	/**
	 * Design-space centers filled by computePositions from the matching *PosCfg fractions; drawing
	 * uses them unscaled, while isHit multiplies them by uniformScale before comparing with touch
	 * coordinates.
	 */
	private float[] bgDrawPos = new float[2];
	/** Whac-A-Mole */
	private float[] whacDrawPos = new float[2];
	/** Gaga脚步 */
	private float[] footplateDrawPos = new float[2];
	/** Slot machine */
	private float[] slotDrawPos = new float[2];

	private float[] game2048DrawPos = new float[2];

	private Bitmap[] loopsBitmaps;
	private static final String[] loopsImageNames = { "button_home_game_loops", "button_home_game_loops_down" };

	private Bitmap[] crushBitmaps;
	private static final String[] crushImageNames = { "button_home_game_crush", "button_home_game_crush_down" };

	private Bitmap[] nextBitmaps;
	private static final String[] nextImageNames = { "button_home_next", "button_home_next_press" };

	private static final float[] nextPosCfg = { 0.745f, 0.600f };

	private float[] nextDrawPos = new float[2];
	/**
	 * One press flag per button, set on ACTION_DOWN, cleared when the finger drifts or the gesture
	 * is cancelled, and read on ACTION_UP to choose a message.
	 */
	private boolean gagaFlipPressed, whacPressed, footplatePressed, slotPressed, game2048Pressed, nextPressed;
	private Handler handler;
	/**
	 * Set by a down that lands on any button; cleared by a swipe, a cancel, or a release that
	 * reaches the end of the ACTION_UP case.
	 */
	private boolean touchActive;
	/**
	 * Reference point for the move thresholds; moved to the current point after a swipe is
	 * detected.
	 */
	private float downX, downY;

	/**
	 * After updateItemList, activeItems is the same list object as allItems, not a copy.
	 */
	private ArrayList<String> activeItems = new ArrayList<String>();
	private ArrayList<String> allItems = new ArrayList<String>();
	
	/**
	 * Read from preferences when the field is initialized, then set to 0 by the constructor.
	 */
	int showIcon = UtilsPreferences.getInstance().getInt("isShowIcon", 0);
	int showUnityIcon;
	private int itemCount;

	private void initGameState() {
	}

	public GameEntry(Handler handler) {
		showIcon = 0;
		// When showUnityIcon is 1, the third background is used and the 2048 button is drawn and
		// can send its message.
		showUnityIcon = UtilsPreferences.getInstance().getInt("isShowUnityIcon", 0);
		if (showIcon == 1) {
			this.bgImageName = "button_home_game_bg";
		} else if (showUnityIcon == 1) {
			this.bgImageName = "button_home_game_bg_three";
			
		}
		this.handler = handler;
		initGameState();
		loadBitmaps();
		// Reads GameHelper.designWidth and designHeight, so both must be set before an entry is
		// built.
		computePositions();
	}

	/**
	 * Multiplies each x fraction by the design width and each y fraction by the design height; for
	 * example, next at 0.745 × 1000 = 745 when the width is 1000.
	 */
	private void computePositions() {
		bgDrawPos[0] = gameBgPos[0] * GameHelper.designWidth;
		bgDrawPos[1] = gameBgPos[1] * GameHelper.designHeight;

		whacDrawPos[0] = whacPosCfg[0] * GameHelper.designWidth;
		whacDrawPos[1] = whacPosCfg[1] * GameHelper.designHeight;

		footplateDrawPos[0] = footplatePosCfg[0] * GameHelper.designWidth;
		footplateDrawPos[1] = footplatePosCfg[1] * GameHelper.designHeight;

		slotDrawPos[0] = slotPosCfg[0] * GameHelper.designWidth;
		slotDrawPos[1] = slotPosCfg[1] * GameHelper.designHeight;

		game2048DrawPos[0] = game2048PosCfg[0] * GameHelper.designWidth;
		game2048DrawPos[1] = game2048PosCfg[1] * GameHelper.designHeight;

		nextDrawPos[0] = nextPosCfg[0] * GameHelper.designWidth;
		nextDrawPos[1] = nextPosCfg[1] * GameHelper.designHeight;
	}

	/**
	 * 加载图片
	 * 
	 */

	private void loadBitmaps() {

		// If the cache is null, none of the bitmap fields or arrays are assigned.
		RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {

			bgBitmap = bitmapCache.getBitmap(bgImageName);
			whacBitmap = bitmapCache.getBitmap("button_home_game_whac_a_mole");
			footplateBitmap = bitmapCache.getBitmap("button_home_game_footplate");
			slotBitmap = bitmapCache.getBitmap("button_home_game_slot_machine");
			game2048Bitmap = bitmapCache.getBitmap(game2048Name);

			// Each two-entry array holds the normal image at index 0 and the pressed image at
			// index 1, following the order of its name array.
			gagaBitmaps = new Bitmap[2];
			gagaBitmaps[0] = bitmapCache.getBitmap(gagaImageNames[0]);
			gagaBitmaps[1] = bitmapCache.getBitmap(gagaImageNames[1]);

			gagaFlipBitmaps = new Bitmap[2];
			gagaFlipBitmaps[0] = bitmapCache.getBitmap(gagaFlipImageNames[0]);
			gagaFlipBitmaps[1] = bitmapCache.getBitmap(gagaFlipImageNames[1]);

			loopsBitmaps = new Bitmap[2];
			loopsBitmaps[0] = bitmapCache.getBitmap(loopsImageNames[0]);
			loopsBitmaps[1] = bitmapCache.getBitmap(loopsImageNames[1]);

			crushBitmaps = new Bitmap[2];
			crushBitmaps[0] = bitmapCache.getBitmap(crushImageNames[0]);
			crushBitmaps[1] = bitmapCache.getBitmap(crushImageNames[1]);

			nextBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				nextBitmaps[i] = bitmapCache.getBitmap(nextImageNames[i]);
			}

		}
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		updateItemList();
		drawContent(camera, matrix, canvas, paint);
	}

	/**
	 * Clears and refills the same six fixed names on every call, so itemCount ends at 6 each time.
	 */
	private void updateItemList() {
		if (allItems != null) {
			allItems.clear();
		}
		allItems.add("bg0");
		allItems.add("bg1");
		allItems.add("bg2");
		allItems.add("bg3");
		allItems.add("fl0");
		allItems.add("fl1");

		// 现在还没有记录哪些是已经解锁了。
		activeItems = allItems;
		
		if (activeItems != null){
			itemCount = activeItems.size();
		}
	}

	/**
	 * The background is drawn first so the buttons paint over it. In mode 0 the 2048 and slot
	 * buttons appear only when their preference flag is 1, while whac and footplate are drawn
	 * every time.
	 */
	public void drawContent(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// 背景
		drawBitmap(canvas, paint, bgBitmap, 1, 255, bgDrawPos[0], bgDrawPos[1], 0, 0, false, 0);
		if (mode == 0) {
			if (showUnityIcon == 1) {
				drawBitmap(canvas, paint, game2048Bitmap, 1, 255, game2048DrawPos[0], game2048DrawPos[1], 0, 0, false, 0);
			}
			if (showIcon == 1) {
				drawBitmap(canvas, paint, slotBitmap, 1, 255, slotDrawPos[0], slotDrawPos[1], 0, 0, false, 0);
			}

			drawBitmap(canvas, paint, whacBitmap, 1, 255, whacDrawPos[0], whacDrawPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, footplateBitmap, 1, 255, footplateDrawPos[0], footplateDrawPos[1], 0, 0, false, 0);
		} else if (mode == 1) {
		}

	}

	public boolean onTouch(MotionEvent event) {
		boolean isConsume = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// A touch outside the background panel returns false at once and leaves every press flag
		// unchanged.
		if (isHit(bgBitmap, bgDrawPos[0], bgDrawPos[1], x, y) == false) {
			return false;
		}
		// Getting here means the panel was hit, so isConsume is true unless a case below resets
		// it.
		isConsume |= isHit(bgBitmap, bgDrawPos[0], bgDrawPos[1], x, y);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 按下
			downX = x;
			downY = y;
			// Each button is tested on its own, so overlapping hit boxes can set more than one
			// flag; ACTION_UP then acts only on the first set flag in its fixed order.
			whacPressed = isHit(whacBitmap, whacDrawPos[0], whacDrawPos[1], x, y);
			footplatePressed = isHit(whacBitmap, footplateDrawPos[0], footplateDrawPos[1], x, y);
			game2048Pressed = isHit(game2048Bitmap, game2048DrawPos[0], game2048DrawPos[1], x, y);
			slotPressed = isHit(slotBitmap, slotDrawPos[0], slotDrawPos[1], x, y);
			gagaFlipPressed = isHit(gagaFlipBitmaps[0], footplateDrawPos[0], footplateDrawPos[1], x, y);
			nextPressed = isHit(nextBitmaps[0], nextDrawPos[0], nextDrawPos[1], x, y);

			if (whacPressed || footplatePressed || slotPressed || gagaFlipPressed || nextPressed || game2048Pressed) {
				touchActive = true;
				isConsume = true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Horizontal swipe test. At uniformScale 1, a move of 60 px sideways and 10 px
			// vertically passes (60 > 55, 10 < 22). It clears touchActive, so later moves in the
			// same gesture take the else branch.
			if (Math.abs(x - downX) > 55 * GameHelper.uniformScale && Math.abs(y - downY) < 22 * GameHelper.uniformScale && touchActive) {
				if (mode == 0) {

				} else if (mode == 1) {

				}

				downX = x;
				downY = y;
				touchActive = false;
				isConsume = true;
			} else {
				if (whacPressed || footplatePressed || slotPressed || gagaFlipPressed || nextPressed || game2048Pressed) {
					// 按下取消选择
					if (Math.abs(x - downX) > 15 * GameHelper.uniformScale || Math.abs(y - downY) > 15 * GameHelper.uniformScale) {
						whacPressed = false;
						footplatePressed = false;
						slotPressed = false;
						gagaFlipPressed = false;
						nextPressed = false;
						game2048Pressed = false;
					}
					isConsume = true;
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			whacPressed = false;
			footplatePressed = false;
			slotPressed = false;
			gagaFlipPressed = false;
			nextPressed = false;
			game2048Pressed = false;
			touchActive = false;
			break;
		case MotionEvent.ACTION_UP:
			// 释放
			if (whacPressed) {
				if (mode == 0) {
					handler.sendEmptyMessage(20012);
				} else if (mode == 1) {
					handler.sendEmptyMessage(200123);
				}
				isConsume = false;
				break;
			}
			if (footplatePressed) {
				if (mode == 0) {
					handler.sendEmptyMessage(200121);
				} else if (mode == 1) {
					handler.sendEmptyMessage(200122);
				}
				isConsume = false;
				break;
			}
			if (slotPressed) {
				if (mode == 0) {
					// The slot message is sent only when showIcon is 1, the same condition that
					// controls drawing the slot button.
					if(showIcon == 1){
						handler.sendEmptyMessage(30035);
					}
				}
				isConsume = false;
				break;
			}
			if (gagaFlipPressed) {
				if (mode == 0) {
					handler.sendEmptyMessage(200125);
				}
				isConsume = false;
				break;
			}
			if (game2048Pressed) {
				if (showUnityIcon == 1) {
					d.a("click 2048 game");
					handler.sendEmptyMessage(60011);
				}
				isConsume = false;
				break;
			}

			// The next button puts the view in mode 0 from either mode and clears its own flag.
			if (nextPressed) {
				if (mode == 0) {
					mode = 0;
				} else if (mode == 1) {
					mode = 0;
				}
				nextPressed = false;
			}
			// A release on no launch button ends here and clears touchActive.
			touchActive = false;
			break;
		}

		return isConsume;
	}

	/**
	 * Compares the scaled center with raw touch coordinates using half the scaled bitmap size;
	 * with center x 100, uniformScale 2 and width 80, a touch is a hit for x from 120 to 280. A
	 * null bitmap never hits.
	 */
	public boolean isHit(Bitmap bitmap, float centerX, float centerY, float downX, float downY) {
		if (bitmap != null) {
			if (Math.abs(centerX * GameHelper.uniformScale - downX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
					&& Math.abs(centerY * GameHelper.uniformScale - downY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {
				return true;
			}
		}

		return false;
	}

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float drawX, float drawY, float offsetX, float offsetY, boolean rotateMode, int rotateDegree) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int saveCount = canvas.save();
		// Integer halves of the bitmap size put its center at drawX, drawY; a 100-px-wide bitmap
		// at x 500 starts at 450.
		canvas.translate(drawX - bitmap.getWidth() / 2 + offsetX, drawY - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (rotateMode) {
			canvas.rotate(rotateDegree, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}

		if (alpha < 0) {
			alpha = 0;
			paint.setAlpha(alpha);
		} else if (alpha > 255) {
			alpha = 255;
			paint.setAlpha(alpha);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawBitmap(bitmap, 0, 0, paint);
		// Alpha is reset to 255 so the shared Paint does not carry this call's alpha into later
		// draws.
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

}
