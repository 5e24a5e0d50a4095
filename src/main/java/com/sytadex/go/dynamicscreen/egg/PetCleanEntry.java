/*
 * Shows a cleaning panel with up to three slot buttons and count badges, and maps taps on the
 * slots to handler messages. Each draw refreshes the bath, sweep and towel counts from the pet
 * stores, rebuilds the list of active items from those counts, and paints the background. It then
 * paints each item's button, plus its badge and outlined count. Slots are positional: item i is
 * drawn at the i-th fixed button position whatever its kind. onTouch hit-tests the three positions
 * and, on release, sends the message id of the item in the touched slot.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

public class PetCleanEntry {

	/** 背景 */
	private Bitmap bgBitmap;
	/** 洗澡 */
	private Bitmap bathBitmap;
	/** 打扫 */
	private Bitmap sweepBitmap;
	/** 毛巾 */
	private Bitmap towelBitmap;

	private Bitmap  numSignBitmap, shopBitmap;
	/** 背景坐标 */
	private float[] bgDrawPos = new float[2];
	/** 洗澡 */
	private float[] bathDrawPos = new float[2];
	/** 扫地 */
	private float[] sweepDrawPos = new float[2];
	/** 擦身 */
	private float[] towelDrawPos = new float[2];
	/**
	 * Badge centers in design space, offset from each button center by the *NumPosCfg fractions.
	 */
	private float[] bathNumDrawPos = new float[2];
	private float[] sweepNumDrawPos = new float[2];
	private float[] towelNumDrawPos = new float[2];
	private Handler handler;
	
	/**
	 * The press flags name slots by position, not by item: bathPressed means slot 0, whatever item
	 * is currently shown there.
	 */
	private boolean bathPressed;
	private boolean sweepPressed;
	private boolean towelPressed;
	private float downX;
	private float downY;

	// 配置项
	/** 背景底板 */
	private static final float[] bgButtonPos = { 0.4f, 0.605f };
	/** bathtub */
	private static final float[] bathButtonPos = { 0.250f, 0.600f };
	/** sweep */
	private static final float[] sweepButtonPos = { 0.390f, 0.600f };
	/** towel */
	private static final float[] towelButtonPos = { 0.525f, 0.600f };
	
	/**
	 * Places the badge up and to the right of the button; for bath this gives {0.29, 0.5795} of
	 * the design size.
	 */
	private static final float [] bathNumPosCfg = {bathButtonPos[0] + 0.04f, bathButtonPos[1] - 0.0205f};
	
	private static final float [] sweepNumPosCfg = {sweepButtonPos[0] + 0.04f, sweepButtonPos[1] - 0.0205f};
	
	
	private static final float [] towelNumPosCfg = {towelButtonPos[0] + 0.04f, towelButtonPos[1] - 0.0205f};
	
	
	/** 打扫，洗澡，擦身的次数 */
	private int bathCount, sweepCount, towelCount;

	/**
	 * Size of activeItems after the last updateItemList, between 1 and 3.
	 */
	private int itemCount;
	
	private ArrayList<String> activeItems = new ArrayList<String>();
	private ArrayList<String> allItems = new ArrayList<String>();

	public PetCleanEntry(Handler handler) {
		this.handler = handler;
		// Counts, then bitmaps, then positions; computePositions needs GameHelper.designWidth and
		// designHeight already set.
		refreshCounts();
		loadBitmaps();
		computePositions();
	}

	/**
	 * 刷新当前最新的洗澡擦身打扫的数字
	 */
	private void refreshCounts() {
		// Bath and sweep counts come from PetStateStore and the towel count from
		// PetNewFoodandCleanStatusBean; getInstance is called on every read.
		bathCount = PetStateStore.getInstance(GameHelper.getContext()).getBatheCount();
		sweepCount = PetStateStore.getInstance(GameHelper.getContext()).getSweepCount();
		towelCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTowelCount();
	}

	private void computePositions() {
		bgDrawPos[0] = bgButtonPos[0] * GameHelper.designWidth;
		bgDrawPos[1] = bgButtonPos[1] * GameHelper.designHeight;

		bathDrawPos[0] = bathButtonPos[0] * GameHelper.designWidth;
		bathDrawPos[1] = bathButtonPos[1] * GameHelper.designHeight;

		sweepDrawPos[0] = sweepButtonPos[0] * GameHelper.designWidth;
		sweepDrawPos[1] = sweepButtonPos[1] * GameHelper.designHeight;

		towelDrawPos[0] = towelButtonPos[0] * GameHelper.designWidth;
		towelDrawPos[1] = towelButtonPos[1] * GameHelper.designHeight;
		
		
		bathNumDrawPos[0] = bathNumPosCfg[0] * GameHelper.designWidth;
		bathNumDrawPos[1] = bathNumPosCfg[1] * GameHelper.designHeight;
		
		sweepNumDrawPos[0] = sweepNumPosCfg[0] * GameHelper.designWidth;
		sweepNumDrawPos[1] = sweepNumPosCfg[1] * GameHelper.designHeight;
		
		towelNumDrawPos[0] = towelNumPosCfg[0] * GameHelper.designWidth;
		towelNumDrawPos[1] = towelNumPosCfg[1] * GameHelper.designHeight;
		
	}

	/**
	 * A null cache leaves all six bitmap fields null; drawBitmap skips null bitmaps.
	 */
	private void loadBitmaps() {
		RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {
			bgBitmap = bitmapCache.getBitmap("button_home_clean_bg");

			bathBitmap = bitmapCache.getBitmap("button_home_clean_bathe");

			sweepBitmap = bitmapCache.getBitmap("button_home_clean_sweep");

			towelBitmap = bitmapCache.getBitmap("button_home_clean_towel");
			
			numSignBitmap = bitmapCache.getBitmap("num_sign");
			
			shopBitmap  = bitmapCache.getBitmap("button_home_decoration_goshop");

		}
	}

	/**
	 * Only delegates; drawContent does its own count refresh and list rebuild.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		drawContent(camera, matrix, canvas, paint);
	}

	
	//只控制那些的显示问题
	
	private void updateItemList(){
		// Adds one entry for each positive count, in bath, sweep, towel order. All counts zero
		// gives [fl3]; all positive gives [bg0, bg1, bg2].
		if (allItems != null) {
			allItems.clear();
		}
		if (bathCount > 0) {
			allItems.add("bg0");
		}
		if (sweepCount > 0) {
			allItems.add("bg1");
		}
		if (towelCount > 0) {
			allItems.add("bg2");
		}
		// The shop entry takes the next slot only when fewer than three counts are positive; for
		// example bath 2, sweep 0, towel 5 gives [bg0, bg2, fl3].
		if (allItems != null && allItems.size()<3){
			allItems.add("fl3");
		}
		activeItems = allItems;
		if (activeItems != null) {
			itemCount = activeItems.size();
		}
		
	}

	/**
	 * 描画内容
	 */
	public void drawContent(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

		// Refreshing before the rebuild makes the item list and the printed numbers come from the
		// same counts.
		refreshCounts();
		updateItemList();
		// 绘出背景底板
		drawBitmap(canvas, paint, bgBitmap, 1, 255, bgDrawPos[0], bgDrawPos[1], 0, 0, false, 0);

		// Item i is drawn at slot i; with [bg0, bg2, fl3] the towel button appears at the sweep
		// position and the shop at the towel position.
		if (activeItems != null && activeItems.size() > 0) {
			drawItem(activeItems.get(0), 0, canvas, paint);
		}

		if (activeItems != null && activeItems.size() > 1) {
			drawItem(activeItems.get(1), 1, canvas, paint);
		}

		if (activeItems != null && activeItems.size() > 2) {
			drawItem(activeItems.get(2), 2, canvas, paint);
		}
	}

	/**
	 * For a count item, draws its button at the slot, then the badge, then the count. The count is
	 * white text with a countColor outline, size 21. It is anchored 0.4 of the badge height below
	 * the badge center before drawOutlinedText shifts it.
	 */
	private void drawItem(String name, int index, Canvas canvas, Paint paint) {
		if (name.equals("bg0")) {
			drawBitmap(canvas, paint, bathBitmap, 1, 255, getButtonPos(index)[0], getButtonPos(index)[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1, 255, getNumPos(index)[0], getNumPos(index)[1], 0, 0, false, 0);
			drawOutlinedText(canvas, paint, ""+bathCount, 1, 255, getNumPos(index)[0], getNumPos(index)[1]+numSignBitmap.getHeight()*0.4f, 0, 0, Color.WHITE, 21f, false, 2, countColor);
		}
		if (name.equals("bg1")) {
			drawBitmap(canvas, paint, sweepBitmap, 1, 255, getButtonPos(index)[0], getButtonPos(index)[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1, 255, getNumPos(index)[0], getNumPos(index)[1], 0, 0, false, 0);
			drawOutlinedText(canvas, paint, ""+sweepCount, 1, 255, getNumPos(index)[0], getNumPos(index)[1]+numSignBitmap.getHeight()*0.4f, 0, 0, Color.WHITE, 21f, false, 2, countColor);
		}
		if (name.equals("bg2")) {
			drawBitmap(canvas, paint, towelBitmap, 1, 255, getButtonPos(index)[0], getButtonPos(index)[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1, 255, getNumPos(index)[0], getNumPos(index)[1], 0, 0, false, 0);
			drawOutlinedText(canvas, paint, ""+towelCount, 1, 255, getNumPos(index)[0], getNumPos(index)[1]+numSignBitmap.getHeight()*0.4f, 0, 0, Color.WHITE, 21f, false, 2, countColor);
			
		}
		// The shop entry draws only its button, with no badge or count.
		if (name.endsWith("fl3")){
			//购物
			drawBitmap(canvas, paint, shopBitmap, 1, 255, getButtonPos(index)[0], getButtonPos(index)[1], 0, 0, false, 0);
		}
	}

	/**
	 * Maps a slot index to its button center; any index outside 0–2 falls back to slot 0.
	 */
	private float[] getButtonPos(int index) {
		if (index == 0) {
			return bathDrawPos;
		} else if (index == 1) {
			return sweepDrawPos;

		} else if (index == 2) {
			return towelDrawPos;
		}

		return bathDrawPos;
	}
	
	private float []getNumPos(int index){
		if (index == 0) {
			return bathNumDrawPos;
		} else if (index == 1) {
			return sweepNumDrawPos;

		} else if (index == 2) {
			return towelNumDrawPos;
		}

		return bathNumDrawPos;
	}
	public boolean onTouch(MotionEvent event) {
		boolean isConsume = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		// A touch outside the panel returns false without changing the press flags.
		if (isHit(bgBitmap, bgDrawPos[0], bgDrawPos[1], x, y) == false) {
			return false;
		}
		isConsume |= isHit(bgBitmap, bgDrawPos[0], bgDrawPos[1], x, y);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 按下
			downX = x;
			downY = y;

			// Each slot is hit-tested with the size of the bitmap normally drawn there, whichever
			// item currently occupies it.
			bathPressed = isHit(bathBitmap, bathDrawPos[0], bathDrawPos[1], x, y);
			sweepPressed = isHit(sweepBitmap, sweepDrawPos[0], sweepDrawPos[1], x, y);
			towelPressed = isHit(towelBitmap, towelDrawPos[0], towelDrawPos[1], x, y);

			if (bathPressed || sweepPressed || towelPressed) {
				isConsume = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (bathPressed || sweepPressed || towelPressed) {
				// 按下取消选择
				if (Math.abs(x - downX) > 15 * GameHelper.uniformScale || Math.abs(y - downY) > 15 * GameHelper.uniformScale) {
					bathPressed = false;
					sweepPressed = false;
					towelPressed = false;
				}
				isConsume = true;
			}

			break;

		case MotionEvent.ACTION_CANCEL:
			bathPressed = false;
			sweepPressed = false;
			towelPressed = false;
			isConsume = false;
			break;
		case MotionEvent.ACTION_UP:
			// 释放
			if (bathPressed || sweepPressed || towelPressed) {
				// 执行动作

				if (bathPressed) {
					// Each flag sends the id of the item in that slot; with [bg1, fl3], a tap on
					// slot 0 sends 20009 and a tap on slot 1 sends 40019.
					handler.sendEmptyMessage(getMessageId(activeItems.get(0)));
				}
				// a slot may be empty when fewer items are shown
				if (sweepPressed && activeItems.size() > 1) {
					handler.sendEmptyMessage(getMessageId(activeItems.get(1)));
				}
				if (towelPressed && activeItems.size() > 2) {
					handler.sendEmptyMessage(getMessageId(activeItems.get(2)));
				}
				bathPressed = false;
				sweepPressed = false;
				towelPressed = false;
				isConsume = false;

			} else {
				bathPressed = false;
				sweepPressed = false;
				towelPressed = false;
			}
			break;
		}

		return isConsume;
	}

	/**
	 * Maps item names to handler message ids; an unknown name yields -1.
	 */
	private int getMessageId(String name) {
		if (name.equals("bg0")) {
			return 20008;
		}
		if (name.equals("bg1")) {
			return 20009;
		}
		if (name.equals("bg2")) {
			return 20025;
		}
		if (name.equals("fl3")){
			return 40019;
		}
		return -1;
	}

	/**
	 * A touch is a hit when it lies within half the scaled bitmap size of the scaled center on
	 * both axes; a null bitmap never hits.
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

	/**
	 * Centers the bitmap on drawX, drawY, clamps alpha to 0–255 for this draw, then resets the
	 * Paint alpha to 255.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float drawX, float drawY, float offsetX, float offsetY, boolean rotateMode, int rotateDegree) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int saveCount = canvas.save();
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
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}
	
	private void drawOutlinedText(Canvas canvas, Paint paint, String message, float scale, int alpha, float startX, float startY, float offsetX, float offsetY, int mainColor,
			float textSize, boolean isCenter, float gap, int outLinedColor) {
		int savedCount = canvas.save();
		// 设置字体大小 坐标
		paint.setTextSize(textSize);
		if (isCenter) {
			canvas.translate(startX + offsetX, startY + offsetY);
		} else {
			// When isCenter is false, the text is shifted left by half its measured width and up
			// by half its height; for example, a 24-wide string anchored at x 300 starts at 288.
			canvas.translate(startX - paint.measureText(message) / 2 + offsetX, startY - measureTextHeight(textSize) / 2 + offsetY);
		}

		canvas.scale(scale, scale);
		if (alpha < 0) {
			alpha = 0;
			paint.setAlpha(alpha);
		} else if (alpha > 255) {
			alpha = 255;
			paint.setAlpha(alpha);
		} else {
			paint.setAlpha(alpha);
		}
		// Eight copies in the outline color, offset by gap along both axes and both diagonals,
		// form a border; the main-color copy is drawn last, on top.
		paint.setColor(outLinedColor);
		canvas.drawText(message, 0, -gap, paint);
		canvas.drawText(message, 0, gap, paint);
		canvas.drawText(message, -gap, 0, paint);
		canvas.drawText(message, gap, 0, paint);

		canvas.drawText(message, gap, gap, paint);
		canvas.drawText(message, gap, -gap, paint);
		canvas.drawText(message, -gap, gap, paint);
		canvas.drawText(message, -gap, -gap, paint);

		paint.setColor(mainColor);
		canvas.drawText(message, 0, 0, paint);

		// After return the Paint keeps mainColor and this text size; only alpha is reset.
		paint.setAlpha(255);
		canvas.restoreToCount(savedCount);
	}
	
	/**
	 * 计算需要的字体高度
	 * 
	 */

	public float measureTextHeight(float textSize) {
		// Uses its own Paint so the caller's Paint settings do not affect the measurement. Ascent
		// is negative, so descent minus ascent is the full line height, rounded up.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		float totalHeight = 0;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		totalHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		return totalHeight;

	}
	 /**
	  * Outline color for the count text drawn on the badges.
	  */
	 private static final int countColor =   Color.parseColor("#935106");
}
