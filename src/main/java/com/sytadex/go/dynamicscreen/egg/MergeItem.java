/*
 * Shows one selectable icon in the merge selection dialog. The constructor picks an item or pet
 * frame bitmap and fixes a design-space position from the item's slot on its six-item page. draw
 * paints that bitmap centred on the position, and onTouchEvent turns a tap inside it into a
 * SelectListener call with the item id. hitTest scales the stored position by
 * GameHelper.uniformScale before comparing it with touch coordinates.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;

public class MergeItem {
	
	/**
	 * Slot centres as fractions of the design width and height; the single-row y of 0.46 lies
	 * between the two rows of a full page (0.42 and 0.5).
	 */
	private static final float[] TOP_ROW_LEFT = {0.33f, 0.46f};
	private static final float[] TOP_ROW_CENTER = {0.5f, 0.46f};
	private static final float[] TOP_ROW_RIGHT = {0.67f, 0.46f};
	private static final float[] MIDDLE_ROW_LEFT = {0.33f, 0.42f};
	private static final float[] MIDDLE_ROW_CENTER = {0.5f, 0.42f};
	private static final float[] MIDDLE_ROW_RIGHT = {0.67f, 0.42f};
	private static final float[] BOTTOM_ROW_LEFT = {0.33f, 0.5f};
	private static final float[] BOTTOM_ROW_CENTER = {0.5f, 0.5f};
	private static final float[] BOTTOM_ROW_RIGHT = {0.67f, 0.5f};
	
	private static final float[][] FIRST_ROW_POSITIONS = {
		TOP_ROW_LEFT,
		TOP_ROW_CENTER,
		TOP_ROW_RIGHT,
	};
	
	/**
	 * Slots 0 to 2 form the upper row of a full page and 3 to 5 the lower row, indexed by index %
	 * 6.
	 */
	private static final float[][] SLOT_POSITIONS = {
		MIDDLE_ROW_LEFT,
		MIDDLE_ROW_CENTER,
		MIDDLE_ROW_RIGHT,
		BOTTOM_ROW_LEFT,
		BOTTOM_ROW_CENTER,
		BOTTOM_ROW_RIGHT,
	};

	private Bitmap icon;
	private float[] position = new float[2];
	/**
	 * Position in the whole list: index / 6 is the zero-based page and index % 6 the slot on it.
	 */
	private int index;
	private int totalCount;
	
	private int type;
	private int itemId;
	
	private float downX;
	private float downY;
	
	private boolean pressed;
	
	private MergeSelectDialog.SelectListener listener;
	
	public MergeItem(int index, int totalCount, int type, int itemId) {
		this.index = index;
		this.totalCount = totalCount;
		this.type = type;
		this.itemId = itemId;
		switch (this.type) {
		case 1:
			icon = PetBitmapProvider.getInstance().getItemMergeSelectFrame(this.itemId);
			break;
		default:
			icon = PetBitmapProvider.getInstance().getPetMergeSelectFrame(this.itemId);
			break;
		}
		// A last page holding at most three items shows them in a single centered row
		if (this.index % 6 < 3 
				&& this.index / 6 + 1 == (int)Math.ceil(this.totalCount / 6.0)
				&& this.totalCount % 6 <= 3 && this.totalCount % 6 > 0) {
			// Example: with 8 items, index 7 is slot 1 on page 2, and page 2 is the last because
			// ceil(8 / 6) = 2; since 8 % 6 = 2, it takes the centre of the single row, while index
			// 0 on page 1 uses SLOT_POSITIONS[0].
			position[0] = GameHelper.designWidth * FIRST_ROW_POSITIONS[this.index % 6][0];
			position[1] = GameHelper.designHeight * FIRST_ROW_POSITIONS[this.index % 6][1];
		} else {
			position[0] = GameHelper.designWidth * SLOT_POSITIONS[this.index % 6][0]; 
			position[1] = GameHelper.designHeight * SLOT_POSITIONS[this.index % 6][1];
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setListener(MergeSelectDialog.SelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Centres the bitmap on (x, y) plus the offsets, using integer halves of its size; scale
	 * applies after the translate, so it grows from the top-left corner, while rotation turns
	 * about the centre. Alpha goes back to 255 and the canvas is restored afterwards.
	 */
	private void drawBitmap(Canvas c, Paint p, Bitmap b, float scale,
			int alpha, float x, float y, float wRatio, float hRatio,
			boolean rotate, int angle) {
		if (b == null || b.isRecycled()) {
			return;
		}
		int sc = c.save();
		c.translate(x - b.getWidth() / 2 + wRatio, y - b.getHeight() / 2
				+ hRatio);
		c.scale(scale, scale);
		if (rotate) {
			c.rotate(angle, b.getWidth() * 0.5f, b.getHeight() * 0.5f);
		}
		if (alpha < 0) {
			p.setAlpha(0);
		} else if (alpha > 255) {
			p.setAlpha(255);
		} else {
			p.setAlpha(alpha);
		}
		c.drawBitmap(b, 0, 0, p);
		p.setAlpha(255);
		c.restoreToCount(sc);
	}
	
	/**
	 * cam and matrix are unused; the icon is drawn at full size and opacity.
	 */
	public void draw(Camera cam, Matrix matrix, Canvas c, Paint p) {
		drawBitmap(c, p, icon, 1, 255, position[0], position[1], 0, 0, false, 0);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			pressed = hitTest(icon, position[0], position[1], x, y);
			handled = pressed;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed) {
                // A drag beyond 15 scaled pixels on either axis drops the press, so the later UP
                // selects nothing, yet this MOVE still counts as handled.
                if (Math.abs(x - downX) > GameHelper.uniformScale * 15
                    || Math.abs(y - downY) > GameHelper.uniformScale * 15) {
                	pressed = false;
                }
                handled = true;
            } else {
                return handled;
            }
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL only clears the press; it never selects the item.
			if (pressed) {
				if (listener != null && action == MotionEvent.ACTION_UP) {
					listener.onSelected(itemId);
				}
				handled = true;
			}
			pressed = false;
			break;
		}
		return handled;
	}
	
	/**
	 * x and y are design coordinates, rx and ry touch coordinates. Example: a 100-pixel-wide
	 * bitmap at x = 200 with uniformScale 2 accepts rx from 300 to 500.
	 */
	public boolean hitTest(Bitmap button, float x, float y, float rx, float ry) {
		if (button == null) {
			return false;
		}
		if (Math.abs(GameHelper.uniformScale * x - rx) <= button.getWidth()
				* GameHelper.uniformScale * 0.5f
				&& Math.abs(GameHelper.uniformScale * y - ry) <= button
						.getHeight() * GameHelper.uniformScale * 0.5f) {
			return true;
		}
		return false;
	}

}
