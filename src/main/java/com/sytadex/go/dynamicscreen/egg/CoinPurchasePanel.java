/*
 * Draws four gold packs in a 2x2 grid and turns a tap on a pack's button into a purchase screen.
 * The constructor loads the bitmaps and works out each icon and button centre once from the design
 * size. draw paints every slot and shows the pressed image for the tracked pack. handleTouch
 * tracks a press from DOWN to UP. pressedPack is the state that draw and handleTouch share.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.upgrade.ConsumablePayEntrance;

/**
 * The shop's gold category: the four gold packs ConsumablePayEntrance sells, in the goods slots.
 * Tapping a pack's button opens ConsumablePayEntrance for it ("consume_price_style_key" 0..3).
 */
public class CoinPurchasePanel {
	/** Gold in each pack, in ConsumablePayEntrance's price-style order. */
	private static final int[] PACK_GOLD = { 10000, 25000, 40000, 55000 };

	/** Slot centres and offsets as in ShopGoodView. */
	private static final float[][] slotPositions = new float[][] {
			{ 0.35f, 0.43f },
			{ 0.72f, 0.43f },
			{ 0.35f, 0.58f },
			{ 0.72f, 0.58f }
	};
	/**
	 * Offsets are fractions of the design size added to a slot centre: the icon sits 12.5% of the
	 * width left of it, and the button 5% right and 2.35% down.
	 */
	private static final float[] iconOffset = { -0.125f, 0f };
	private static final float[] buttonOffset = { 0.05f, 0.0235f };
	private static final String[] buttonImageNames = { "epm_shop_pay_button_unpress", "epm_shop_pay_button_press" };

	private Bitmap iconBitmap;
	private Bitmap[] buttonBitmaps = new Bitmap[2];
	private float[][] iconPositions = new float[4][2];
	private float[][] buttonPositions = new float[4][2];

	private int pressedPack = -1;
	private float downX;
	private float downY;

	/**
	 * The handler is not used: a pack opens its Activity directly.
	 */
	public CoinPurchasePanel(Handler handler) {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		iconBitmap = cache.getBitmap("gold_coin_icon");
		for (int i = 0; i < 2; i++) {
			buttonBitmaps[i] = cache.getBitmap(buttonImageNames[i]);
		}
		for (int i = 0; i < 4; i++) {
			// For slot 0 the icon x is designWidth * (0.35 - 0.125) = 0.225 * designWidth, and the
			// button x is 0.40 * designWidth.
			iconPositions[i][0] = GameHelper.designWidth * (slotPositions[i][0] + iconOffset[0]);
			iconPositions[i][1] = GameHelper.designHeight * (slotPositions[i][1] + iconOffset[1]);
			buttonPositions[i][0] = GameHelper.designWidth * (slotPositions[i][0] + buttonOffset[0]);
			buttonPositions[i][1] = GameHelper.designHeight * (slotPositions[i][1] + buttonOffset[1]);
		}
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		paint.setTextSize(30);
		paint.setColor(0xFF2B5285);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 4; i++) {
			drawBitmap(canvas, paint, iconBitmap, iconPositions[i][0], iconPositions[i][1]);
			// Image index 1 is the pressed look; only the pack held in pressedPack uses it.
			drawBitmap(canvas, paint, buttonBitmaps[pressedPack == i ? 1 : 0], buttonPositions[i][0], buttonPositions[i][1]);
			// The label is centred on the button by the CENTER alignment set above, 10 units below
			// the button centre.
			canvas.drawText(String.valueOf(PACK_GOLD[i]), buttonPositions[i][0], buttonPositions[i][1] + 10, paint);
		}
		// The paint is passed in by the caller, so the default LEFT alignment is put back for
		// whatever draws next.
		paint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * Returns true while a press that began on a pack's button is tracked.
	 */
	public boolean handleTouch(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Cleared before the hit test. If buttons overlapped, the later slot would win,
			// because the loop keeps the last match. Only the unpressed bitmap's size is used for
			// hits.
			pressedPack = -1;
			for (int i = 0; i < 4; i++) {
				if (hitTest(buttonBitmaps[0], buttonPositions[i][0], buttonPositions[i][1], x, y)) {
					pressedPack = i;
				}
			}
			// Returning false when no button was hit leaves the touch to other handlers.
			return pressedPack >= 0;
		case MotionEvent.ACTION_MOVE:
			boolean tracking = pressedPack >= 0;
			// Moving more than 15 design units drops the press.
			if (tracking && (Math.abs(x - downX) > 15 * GameHelper.uniformScale || Math.abs(y - downY) > 15 * GameHelper.uniformScale)) {
				pressedPack = -1;
			}
			// The result is whether a press was tracked before this move, so the move that drops
			// the press is still consumed.
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The pack is read before the field is cleared, so the button redraws unpressed
			// whether the gesture ends in UP or in CANCEL. Only UP opens the pack.
			int pack = pressedPack;
			pressedPack = -1;
			if (pack >= 0 && event.getAction() == MotionEvent.ACTION_UP) {
				Intent intent = new Intent(GameHelper.getContext(), ConsumablePayEntrance.class);
				intent.putExtra("consume_price_style_key", pack);
				// NEW_TASK lets the Activity start from a context that is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameHelper.getContext().startActivity(intent);
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean hitTest(Bitmap bitmap, float x, float y, float tx, float ty) {
		// Design coordinates are scaled by uniformScale and compared with raw touch coordinates. A
		// hit must fall within half the scaled bitmap size: a 200-wide button at scale 1.5 accepts
		// touches up to 150 px left or right of its centre.
		return bitmap != null && Math.abs(x * GameHelper.uniformScale - tx) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - ty) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float x, float y) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Null or recycled bitmaps are skipped. Otherwise the bitmap is drawn centred on (x,
			// y).
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, paint);
		}
	}
}
