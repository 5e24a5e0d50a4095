/*
 * Shows a paged panel of up to six MergeItems per page with a close button, previous and next
 * arrows and a page counter, or wrapped hint text when there is nothing to pick. The constructor
 * loads bitmaps and design-space positions, then builds the items. setListener must come after
 * setItems, since it is the only place the listener reaches the items. onTouchEvent gives touches
 * first to the current page's items, then to the buttons, and both report through
 * SelectListener.onSelected.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.ArrayList;
import java.util.List;

public class MergeSelectDialog {
	
	private static final float[] BG_POS_SCALE = {0.5f, 0.475f};
	
	/**
	 * Index 0 is the normal bitmap and index 1 the pressed one, as for the other button arrays;
	 * draw picks by the pressed flag, while hitTest always measures index 0.
	 */
	private static final String[] CLOSE_BUTTON_NAMES = {
		"epm_dialog_button_close",
		"epm_dialog_button_close_press",
	};
	
	private static final float[] CLOSE_BUTTON_POS = {0.745f, 0.375f};
	
	private static final String[] NEXT_BUTTON_NAMES = {
		"button_home_next",
		"button_home_next_press",
	};
	
	private static final float[] NEXT_BUTTON_POS = {0.78f, 0.48f};
	
	private static final String[] LAST_BUTTON_NAMES = {
		"button_home_last",
		"button_home_last_press",
	};
	
	private static final float[] LAST_BUTTON_POS = {0.22f, 0.48f};
	
	private static final float[] TIP_POS = {0.5f, 0.555f};

	private Bitmap background;
	private float[] backgroundPos = new float[2];
	
	private Bitmap[] closeButtons;
	private float[] closePos = new float[2];
	
	private Bitmap[] nextButtons;
	private float[] nextPos = new float[2];
	
	private Bitmap[] lastButtons;
	private float[] lastPos = new float[2];
	
	private float[] tipPos = new float[2];
	
	private int itemCount;
	/**
	 * ceil(itemCount / 6.0): 13 items give 3 pages, zero items give 0.
	 */
	private int pageCount;
	/**
	 * Zero-based; only items whose index / 6 equals it are drawn and get touches, and the arrows
	 * keep it between 0 and pageCount - 1.
	 */
	private int currentPage;
	
	private TextPaint textPaint;
	
	private boolean visible;
	private boolean pressed;
	/**
	 * Each button flag is set by a DOWN inside that button and cleared on UP, CANCEL or a drag
	 * past the slop; pressed marks that some button was hit.
	 */
	private boolean closePressed;
	private boolean nextPressed;
	private boolean lastPressed;
	
	private float downX;
	private float downY;
	
	private List<MergeItem> items;
	
	private SelectListener listener;
	
	/**
	 * True only when built with no ids and type 1; it replaces the items, arrows and counter with
	 * the hint text.
	 */
	private boolean empty;
	private String emptyTip = "You have no crystal balls now. But they appear randomly when you feed Pululu or play mini games.";
	
	public MergeSelectDialog(List<Integer> itemIds, int type) {
		initPaint();
		loadBitmaps();
		initPositions();
		setItems(itemIds, type);
		// initPaint has already reset empty to false, so this check runs after it and after
		// setItems.
		if (itemIds.size() == 0 && type == 1) {
			empty = true;
			emptyTip = GameHelper.getContext().getResources().getString(R.string.merge_no_item_tip);
		}
	}
	
	private void initPaint() {
		visible = false;
		empty = false;
		textPaint = new TextPaint();
		textPaint.setFilterBitmap(true);
		SceneUtils.applyGameFont(textPaint, GameHelper.getContext());
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(2);
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	private void initPositions() {
		backgroundPos[0] = GameHelper.designWidth * BG_POS_SCALE[0];
		backgroundPos[1] = GameHelper.designHeight * BG_POS_SCALE[1];
		closePos[0] = GameHelper.designWidth * CLOSE_BUTTON_POS[0];
		closePos[1] = GameHelper.designHeight * CLOSE_BUTTON_POS[1];
		lastPos[0] = GameHelper.designWidth * LAST_BUTTON_POS[0];
		lastPos[1] = GameHelper.designHeight * LAST_BUTTON_POS[1];
		nextPos[0] = GameHelper.designWidth * NEXT_BUTTON_POS[0];
		nextPos[1] = GameHelper.designHeight * NEXT_BUTTON_POS[1];
		tipPos[0] = GameHelper.designWidth * TIP_POS[0];
		tipPos[1] = GameHelper.designHeight * TIP_POS[1];
	}
	
	/**
	 * Rebuilds every item and returns to the first page; the new items get no listener until
	 * setListener is called again.
	 */
	public void setItems(List<Integer> ids, int type) {
		itemCount = ids.size();
		pageCount = (int)Math.ceil(itemCount / 6.0);
		currentPage = 0;
		items = new ArrayList<MergeItem>();
		for (int i = 0; i < ids.size(); i++) {
			MergeItem item = new MergeItem(i, itemCount, type, ids.get(i));
			items.add(item);
		}
	}
	
	public void setListener(SelectListener listener) {
		this.listener = listener;
		if (items != null) {
			for (MergeItem item : items) {
				item.setListener(listener);
			}
		}
	}
	
	private void loadBitmaps() {
		RawBitmapCache rbc = RawBitmapCache.getInstance(GameHelper
				.getContext());
		if (rbc != null) {
			background = rbc.getBitmap("epm_merge_select_dialog_bg");
			closeButtons = new Bitmap[2];
			for (int i = 0; i < closeButtons.length; i++) {
				closeButtons[i] = rbc.getBitmap(CLOSE_BUTTON_NAMES[i]);
			}
			lastButtons = new Bitmap[2];
			for (int i = 0; i < lastButtons.length; i++) {
				lastButtons[i] = rbc.getBitmap(LAST_BUTTON_NAMES[i]);
			}
			nextButtons = new Bitmap[2];
			for (int i = 0; i < nextButtons.length; i++) {
				nextButtons[i] = rbc.getBitmap(NEXT_BUTTON_NAMES[i]);
			}
		}
	}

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
	 * The draw order sets the layering: background, then close button, then either the hint or the
	 * page's items, arrows and counter on top.
	 */
	public void draw(Camera cam, Matrix matrix, Canvas c, Paint p) {
		if (visible) {
			drawBitmap(c, p, background, 1, 255, backgroundPos[0], backgroundPos[1], 0, 0, false, 0);
			drawBitmap(c, p, closeButtons[closePressed ? 1 : 0], 1, 255, closePos[0], closePos[1], 0, 0, false, 0);
			if (empty) {
				if (background != null) {
					// The hint box starts 195 left of and 110 above the background centre and is
					// 30 narrower than the background; text is white, size 27, wrapped to that
					// width.
					drawText(c, p, emptyTip, 1, 255, 
							backgroundPos[0] - 195, backgroundPos[1] - 110, 
							0, 0, 0xffffffff, 27, background.getWidth() - 30);
				}
			} else {
				for (MergeItem item : items) {
					if (item.getIndex() / 6 == currentPage) {
						item.draw(cam, matrix, c, p);
					}
				}
				drawBitmap(c, p, lastButtons[lastPressed ? 1 : 0], 1, 255, lastPos[0], lastPos[1], 0, 0, false, 0);
				drawBitmap(c, p, nextButtons[nextPressed ? 1 : 0], 1, 255, nextPos[0], nextPos[1], 0, 0, false, 0);
				drawPageIndicator(c, p);
			}
		}
	}
	
	/**
	 * The shared Paint is left white with text size 30; only the canvas state is restored.
	 */
	private void drawPageIndicator(Canvas c, Paint p) {
		int sc = c.save();
		try {
			p.setColor(0xffffffff);
			p.setTextSize(30);
			p.setAlpha(255);
			String text = (currentPage + 1) + "/" + pageCount;
			// (tipPos[0] + tipPos[0]) / 2 equals tipPos[0], and subtracting half the measured
			// width centres the text. Example: currentPage 1 of 3 pages shows "2/3", with its
			// baseline 10 below tipPos[1].
			c.translate((tipPos[0] + tipPos[0]) / 2 - p.measureText(text) / 2, tipPos[1] + 10);
			c.drawText(text, 0, 0, p);
		} catch (Exception e) {
			e.printStackTrace();
		}
		c.restoreToCount(sc);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (visible) {
			// The first current-page item that handles the event ends processing, so a tap on an
			// item never reaches the buttons.
			for (MergeItem item : items) {
				if (item.getIndex() / 6 == currentPage) {
					handled |= item.onTouchEvent(event);
					if (handled) {
						return handled;
					}
				}
			}
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// Any touch inside the background is reported as handled even when it hits no button;
			// a MOVE without a press still returns false below.
			handled |= hitTest(background, backgroundPos[0], backgroundPos[1], x, y);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				closePressed = hitTest(closeButtons[0], 
						closePos[0], closePos[1], x, y);
				if (closePressed) {
					pressed = true;
					handled = true;
				}
				lastPressed = hitTest(lastButtons[0], 
						lastPos[0], lastPos[1], x, y);
				if (lastPressed) {
					pressed = true;
					handled = true;
				}
				nextPressed = hitTest(nextButtons[0], 
						nextPos[0], nextPos[1], x, y);
				if (nextPressed) {
					pressed = true;
					handled = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
                    if (Math.abs(x - downX) > GameHelper.uniformScale * 15
                        || Math.abs(y - downY) > GameHelper.uniformScale * 15) {
                    	pressed = false;
                    	closePressed = false;
                    	lastPressed = false;
                    	nextPressed = false;
                    }
                    handled = true;
                } else {
                    return false;
                }
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL only clears the presses, so a still-pressed button acts on UP alone.
				if (pressed) {
					// Close hides the dialog and passes -1 to the listener instead of an item id.
					if (closePressed && action == MotionEvent.ACTION_UP) {
						visible = false;
						if (listener != null) {
							listener.onSelected(-1);
						}
					}
					if (lastPressed && action == MotionEvent.ACTION_UP) {
						lastPressed = false;
						// Paging clamps: previous does nothing on page 0, and next does nothing on
						// the last page or when there are no pages.
						if (currentPage > 0) {
							currentPage--;
						}
					}
					if (nextPressed && action == MotionEvent.ACTION_UP) {
						nextPressed = false;
						if (currentPage < pageCount - 1) {
							currentPage++;
						}
					}
					handled = true;
				}
				pressed = false;
				closePressed = false;
				lastPressed = false;
				nextPressed = false;
				break;
			}
		}
		return handled;
	}
	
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
	
	/**
	 * StaticLayout centres the text in a box of the given width with 1.4 line spacing, so (x, y)
	 * plus the offsets is the box's top-left corner, not a centre as in drawBitmap. The TextPaint
	 * normally comes from initPaint; the fallback copies p's typeface.
	 */
	private void drawText(Canvas c, Paint p, String text, float scale,
			int alpha, float x, float y, float wRatio, float hRatio, int color,
			float size, int width) {
		if (text == null || text.length() == 0) {
			return;
		}
		int sc = c.save();
		if (textPaint == null) {
			textPaint = new TextPaint();
			textPaint.setFilterBitmap(true);
			textPaint.setTypeface(p.getTypeface());
			textPaint.setAntiAlias(true);
			textPaint.setStrokeWidth(2);
			textPaint.setStyle(Paint.Style.FILL);
		}
		textPaint.setTextSize(size);
		c.translate(x + wRatio, y + hRatio);
		c.scale(scale, scale);
		if (alpha < 0) {
			textPaint.setAlpha(0);
		} else if (alpha > 255) {
			textPaint.setAlpha(255);
		} else {
			textPaint.setAlpha(alpha);
		}
		textPaint.setColor(color);
		StaticLayout layout = new StaticLayout(text, textPaint, width,
				Layout.Alignment.ALIGN_CENTER, 1.4f, 0, false);
		layout.draw(c);
		textPaint.setAlpha(255);
		c.restoreToCount(sc);
	}
	
	/**
	 * onSelected receives a chosen item's id from a MergeItem, or -1 when the close button is
	 * tapped.
	 */
	public interface SelectListener {
		public void onSelected(int id);
	}

}
