/*
 * Draws a modal download offer over the scene and turns taps on its close and share buttons into
 * handler messages and DownloadHelper calls. The constructor loads bitmaps from RawBitmapCache and
 * turns the fixed ratio tables into design-space centres. After that, draw and onTouchEvent do
 * nothing until setVisible(true). setRewardType chooses, for values 0 to 3, which pair of reward
 * bitmaps, which yellow caption and which DownloadHelper call apply. Touch state (downX, downY,
 * the pressed flags and touchActive) is shared across the DOWN, MOVE and UP events of one gesture.
 * A release on a pressed button hides the dialog, clears SceneUtils.isSceneReady and sends message
 * 40024.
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

import com.sytadex.go.dynamicscreen.egg.game.util.DownloadHelper;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

public class EggDownloadDialog {
	/*
	 * Statuses
	 */

	private boolean visible;

	/*
	 * Bitmaps and positions
	 */
	// background
	private Bitmap background;

	// close buttons
	private static final String[] closeButtonNames = {
			"epm_dialog_button_close", "epm_dialog_button_close_press" };
	/**
	 * Index 0 is the normal image and index 1 the pressed one, chosen in draw by closePressed;
	 * isHit always tests against index 0.
	 */
	private Bitmap[] closeButtons;
	/**
	 * Fractions of the design width and height that initPositions multiplies out; with a 720-wide
	 * design the close button centre lands at x = 0.81 * 720 = 583.2.
	 */
	private static final float[] closeRatio = { 0.81f, 0.36f };

	// share buttons
	private static final String[] shareButtonNames = {
			"epm_dialog_button_share_up", "epm_dialog_button_share_down" };
	/**
	 * Same normal/pressed pair as closeButtons; index 0 also sets the hit area and the offsets of
	 * the icon and the Download label.
	 */
	private Bitmap[] shareButtons;
	
	private Bitmap downIcon;
	
	/**
	 * Drawn at rewardPos1 for types 0, 2 and 3; its size also places both white caption lines,
	 * whatever the reward type.
	 */
	private Bitmap gagaDialog1;
	private Bitmap gagaDialog2;
	
	/**
	 * Used only for reward type 1.
	 */
	private Bitmap pululuflipDialog1;
	private Bitmap pululuflipDialog2;
	
	/**
	 * Second images for reward types 2 and 3, drawn at rewardPos2.
	 */
	private Bitmap loopsDialog2;
	private Bitmap clashDialog2;
	
	/*
	 * Overlay settings
	 */
	private static final int overlayColor = Color.parseColor("#77000000");

	/*
	 * Positions
	 */
	// ratios and coordinates
	private static final float[] bgRatio = { 0.50f, 0.475f };

	private static final float[] shareRatio = { 0.50f, 0.64f };
	
	/**
	 * rewardPos1 comes from this ratio and anchors the small image and the white captions;
	 * rewardRatio gives rewardPos2 for the large image and the yellow lines below it.
	 */
	private static final float[] rewardTextRatio = { 0.25f, 0.38f };
	private static final float[] rewardRatio = { 0.5f, 0.47f };

	/**
	 * Design-space centres filled once by initPositions; drawImage centres bitmaps on them, and
	 * isHit scales them by uniformScale to compare with touch pixels.
	 */
	private float[] bgPos = new float[2];

	private float[] sharePos = new float[2];

	private float[] closePos = new float[2];
	
	private float[] rewardPos1 = new float[2];
	
	private float[] rewardPos2 = new float[2];

	/*
	 * Touch interaction
	 */
	private float downX;
	private float downY;
	/**
	 * The pressed flags pick the pressed bitmaps while a gesture that began on a button stays
	 * within the slop; touchActive marks that such a gesture is in progress.
	 */
	private boolean closePressed;
	private boolean sharePressed;
	private boolean touchActive;

	/*
	 * Reward type and handler
	 */
	private int rewardType;
	/**
	 * Receives message 40024 on release of either button and on any event outside the dialog area.
	 */
	private Handler handler;

	/*
	 * Constructor region
	 */
	public EggDownloadDialog(Handler handler) {
		// Positions depend only on the ratio tables and the GameHelper design size, not on the
		// bitmaps; hide() makes the dialog start invisible.
		this.handler = handler;
		hide();
		loadBitmaps();
		initPositions();
	}

	private void hide() {
		visible = false;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Read at each draw and at share release; values other than 0 to 3 draw no reward images or
	 * type caption and start no download.
	 */
	public void setRewardType(int type) {
		rewardType = type;
	}

	// measuring
	private void initPositions() {
		// Example: a 720 by 1280 design gives bgPos (360, 608) and sharePos (360, 819.2).
		bgPos[0] = GameHelper.designWidth * bgRatio[0];
		bgPos[1] = GameHelper.designHeight * bgRatio[1];
		sharePos[0] = GameHelper.designWidth * shareRatio[0];
		sharePos[1] = GameHelper.designHeight * shareRatio[1];
		closePos[0] = GameHelper.designWidth * closeRatio[0];
		closePos[1] = GameHelper.designHeight * closeRatio[1];
		
		rewardPos1[0] = GameHelper.designWidth * rewardTextRatio[0];
		rewardPos1[1] = GameHelper.designHeight * rewardTextRatio[1];
		rewardPos2[0] = GameHelper.designWidth * rewardRatio[0];
		rewardPos2[1] = GameHelper.designHeight * rewardRatio[1];

	}

	// load bitmaps
	private void loadBitmaps() {
		RawBitmapCache rawBitmapCache = RawBitmapCache
				.getInstance(GameHelper.getContext());
		// When the cache instance is null, nothing is loaded and every bitmap field stays null.
		if (rawBitmapCache != null) {
			// background
			background = rawBitmapCache.getBitmap("shop_dialog_bg");

			// close buttons
			closeButtons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				closeButtons[i] = rawBitmapCache
						.getBitmap(closeButtonNames[i]);
			}
			
			// shareButtons
			shareButtons = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				shareButtons[i] = rawBitmapCache
						.getBitmap(shareButtonNames[i]);
			}
			
			downIcon = rawBitmapCache.getBitmap("google_down_icon");
			
			gagaDialog1 = rawBitmapCache.getBitmap("gaga_dialog1");
			gagaDialog2 = rawBitmapCache.getBitmap("gaga_dialog2");
			
			pululuflipDialog1 = rawBitmapCache.getBitmap("pululuflip_dialog1");
			pululuflipDialog2 = rawBitmapCache.getBitmap("pululuflip_dialog2");
			
			loopsDialog2 = rawBitmapCache.getBitmap("loops_dialog2");
			clashDialog2 = rawBitmapCache.getBitmap("clash_dialog2");
		}
	}

	/*
	 * Drawing region
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// The drawing order sets the stacking: overlay, background, buttons, icon and label,
		// reward images, then the captions on top.
		if (visible) {
			// Draw overlay
			int canvasState = canvas.save();
			// Fills the whole current clip with translucent black, so the scene drawn before this
			// call shows dimmed behind the dialog.
			canvas.drawColor(overlayColor);
			canvas.restoreToCount(canvasState);

			// Draw dialog
			drawImage(canvas, paint, background, 1f, 255, bgPos[0], bgPos[1],
					0, 0, false, 0);

			// Draw close button
			int closeId = closePressed ? 1 : 0;
			// Index 1 is the pressed image while closePressed is set.
			drawImage(canvas, paint, closeButtons[closeId], 1f, 255,
					closePos[0], closePos[1], 0, 0, false, 0);

			// Draw share button
			int shareId = sharePressed ? 1 : 0;
			drawImage(canvas, paint, shareButtons[shareId], 1f, 255, sharePos[0], sharePos[1], 0, 0, false, 0);
			
			// The icon centre sits 0.3 share widths left of the button centre; a 300-pixel-wide
			// bitmap puts it 90 units left.
			drawImage(canvas, paint, downIcon, 1f, 255, sharePos[0] - 0.3f*shareButtons[0].getWidth(), sharePos[1], 0, 0, false, 0);

			// drawText centres the string on this point: 0.08 share widths right of the button
			// centre and 0.4 heights down, so the label sits beside the icon.
			drawText(canvas, paint, "Download", 1f, 255, sharePos[0] + 0.08f * shareButtons[0].getWidth(), sharePos[1] + 0.4f*shareButtons[0].getHeight(), 0, 0,
					Color.parseColor("#2f78d7"), 42f, false);
			
			// Each type draws its own pair of images; types 2 and 3 reuse gagaDialog1 as the small
			// image.
			if (rewardType == 0) {
				drawImage(canvas, paint, gagaDialog1, 1f, 255, rewardPos1[0], rewardPos1[1], 0, 0, false, 0);
				drawImage(canvas, paint, gagaDialog2, 1f, 255, rewardPos2[0], rewardPos2[1], 0, 0, false, 0);
			} else if (rewardType == 1) {
				drawImage(canvas, paint, pululuflipDialog1, 1f, 255, rewardPos1[0], rewardPos1[1], 0, 0, false, 0);
				drawImage(canvas, paint, pululuflipDialog2, 1f, 255, rewardPos2[0], rewardPos2[1], 0, 0, false, 0);
			} else if (rewardType == 2) {
				drawImage(canvas, paint, gagaDialog1, 1f, 255, rewardPos1[0], rewardPos1[1], 0, 0, false, 0);
				drawImage(canvas, paint, loopsDialog2, 1f, 255, rewardPos2[0], rewardPos2[1], 0, 0, false, 0);
			} else if (rewardType == 3) {
				drawImage(canvas, paint, gagaDialog1, 1f, 255, rewardPos1[0], rewardPos1[1], 0, 0, false, 0);
				drawImage(canvas, paint, clashDialog2, 1f, 255, rewardPos2[0], rewardPos2[1], 0, 0, false, 0);
			}
			
			// Both white lines are placed from gagaDialog1's size for every reward type, 1.11 and
			// 1.18 bitmap widths right of rewardPos1.
			drawText(
					canvas,
					paint,
					GameHelper.getContext().getResources()
							.getString(R.string.gaga_down_text1), 1f, 255, rewardPos1[0] + 1.11f * gagaDialog1.getWidth(), rewardPos1[1] + 0.3f * gagaDialog1.getHeight(), 0, 0,
					Color.parseColor("#ffffff"), 34f, false);
			
			drawText(
					canvas,
					paint,
					GameHelper.getContext().getResources()
							.getString(R.string.gaga_down_text2), 1f, 255, rewardPos1[0] + 1.18f * gagaDialog1.getWidth(), rewardPos1[1] + 1.1f * gagaDialog1.getHeight(), 0, 0,
					Color.parseColor("#ffffff"), 34f, false);
			
			// One yellow caption per type, 0.78 gagaDialog2 heights below rewardPos2; the last
			// line sits at 1.2 heights for all types.
			if (rewardType == 0) {
				drawText(
						canvas,
						paint,
						GameHelper.getContext().getResources()
								.getString(R.string.gaga_down_text3), 1f, 255, rewardPos2[0], rewardPos2[1] + 0.78f * gagaDialog2.getHeight(), 0, 0,
						Color.parseColor("#ffec18"), 26f, false);
			} else if (rewardType == 1) {
				drawText(
						canvas,
						paint,
						GameHelper.getContext().getResources()
								.getString(R.string.gaga_down_text31), 1f, 255, rewardPos2[0], rewardPos2[1] + 0.78f * gagaDialog2.getHeight(), 0, 0,
						Color.parseColor("#ffec18"), 26f, false);
			} else if (rewardType == 2) {
				drawText(
						canvas,
						paint,
						GameHelper.getContext().getResources()
								.getString(R.string.gaga_down_text32), 1f, 255, rewardPos2[0], rewardPos2[1] + 0.78f * gagaDialog2.getHeight(), 0, 0,
						Color.parseColor("#ffec18"), 26f, false);
			} else if (rewardType == 3) {
				drawText(
						canvas,
						paint,
						GameHelper.getContext().getResources()
								.getString(R.string.gaga_down_text33), 1f, 255, rewardPos2[0], rewardPos2[1] + 0.78f * gagaDialog2.getHeight(), 0, 0,
						Color.parseColor("#ffec18"), 26f, false);
			}
			
			drawText(
					canvas,
					paint,
					GameHelper.getContext().getResources()
							.getString(R.string.gaga_down_text4), 1f, 255, rewardPos2[0], rewardPos2[1] + 1.2f * gagaDialog2.getHeight(), 0, 0,
					Color.parseColor("#ffec18"), 26f, false);
			
		}
	}

	// draw with a special anchor
	private void drawText(Canvas canvas, Paint paint, String text, float scale,
			int alpha, float x, float y, float offsetX, float offsetY,
			int color, float textSize, boolean anchorLeftTop) {
		// The canvas save covers only translate and scale, and only paint alpha is reset
		// afterwards, so text size and color stay on the shared paint for later callers.
		int canvasState = canvas.save();
		// set text size
		paint.setTextSize(textSize);
		// translate
		if (anchorLeftTop) {
			canvas.translate(x + offsetX, y + offsetY);
		} else {
			// For the centred anchor the text shifts left by half its measured width and up by
			// half the getTextHeight value; a 200-pixel string at x = 360 starts at 260.
			canvas.translate(
					x - paint.measureText(text) / 2 + offsetX,
					y - getTextHeight(textSize) / 2 + offsetY);
		}
		// scaling
		canvas.scale(scale, scale);
		// set alpha
		if (alpha < 0) {
			// Alpha is clamped into 0..255 before use.
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		// set color
		paint.setColor(color);
		// drawing
		canvas.drawText(text, 0, 0, paint);
		// restore to unmodified paint
		paint.setAlpha(255);

		canvas.restoreToCount(canvasState);
	}

	/**
	 * Builds a fresh Paint so the shared one is left untouched. Ascent is negative, so descent -
	 * ascent is the full line height: ascent -32.5 and descent 8.5 give 41, rounded up.
	 */
	public float getTextHeight(float textSize) {
		Paint paint = new Paint();
		// set text size for measuring
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	// draw with center anchor
	private void drawImage(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float x, float y, float offsetX,
			float offsetY, boolean doRotate, int degree) {
		// Null or recycled bitmaps are skipped without drawing.
		if (bitmap != null && !bitmap.isRecycled()) {
			int canvasState = canvas.save();
			// Moves the origin to the bitmap's top-left so its centre lands on (x, y). Scaling
			// then happens around that corner, not the centre. getWidth() / 2 is integer division.
			canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y
					- bitmap.getHeight() / 2 + offsetY);
			canvas.scale(scale, scale);
			// Rotation is about the bitmap centre in the translated, scaled space.
			if (doRotate) {
				canvas.rotate(degree, bitmap.getWidth() * 0.5f,
						bitmap.getHeight() * 0.5f);
			}
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// Leaves the shared paint fully opaque for the next caller.
			paint.setAlpha(255); // restore

			canvas.restoreToCount(canvasState);
		}
	}

	/*
	 * Touch interaction region
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false whenever the dialog is hidden, leaving the event to other handlers.
		if (visible) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// The background and share areas count as inside the dialog. Any event outside both,
			// whatever its action, sends 40024 before the switch runs.
			boolean isHitOnBg = isHit(background, bgPos[0], bgPos[1], x, y);
			boolean isHitOnShare = isHit(shareButtons[0], sharePos[0],
					sharePos[1], x, y);

			// a touch outside the dialog sends the dismiss message
			if (!isHitOnBg && !isHitOnShare) {
				handler.sendEmptyMessage(40024);
			}

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// A press counts only if the DOWN lands on a button; returning true claims the
				// rest of the gesture.
				closePressed = isHit(closeButtons[0], closePos[0], closePos[1],
						x, y);
				if (closePressed) {
					touchActive = true;
				}
				sharePressed = isHit(shareButtons[0], sharePos[0], sharePos[1],
						x, y);
				if (sharePressed) {
					touchActive = true;
				}
				return closePressed || sharePressed;
			case MotionEvent.ACTION_MOVE:
				if (touchActive) {
					float dx = Math.abs(x - downX);
					float dy = Math.abs(y - downY);
					// The slop is 15 design units in screen pixels, 22.5 px at uniformScale 1.5.
					// Moving further clears the press, so the later UP triggers nothing.
					if (dx > 15 * GameHelper.uniformScale || dy > 15 * GameHelper.uniformScale) {
						touchActive = false;
						closePressed = false;
						sharePressed = false;
					}
					// This move is consumed even when it has just cleared the press; later moves
					// fall through and return false.
					return true;
				}
				break;
			// CANCEL shares the reset with UP, but only UP triggers a pressed button.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean handled = true;
				if (touchActive && action == MotionEvent.ACTION_UP) {
					// Close and share are checked separately. Both hide the dialog, clear
					// SceneUtils.isSceneReady and send 40024; share first calls the DownloadHelper
					// method that matches rewardType.
					if (closePressed) {
						visible = false;
						SceneUtils.isSceneReady = false;
						handler.sendEmptyMessage(40024);
					}
					if (sharePressed) {
						visible = false;
						if (rewardType == 0) {
							DownloadHelper.downloadGaga(GameHelper.getContext());
						} else if (rewardType == 1) {
							DownloadHelper.downloadPululuflip(GameHelper.getContext());
						} else if (rewardType == 2) {
							DownloadHelper.downloadLoops(GameHelper.getContext());
						} else if (rewardType == 3) {
							DownloadHelper.downloadClash(GameHelper.getContext());
						}
						SceneUtils.isSceneReady = false;
						handler.sendEmptyMessage(40024);
					}
				} else {
					handled = false;
				}
				// The reset runs for UP and CANCEL alike, so no pressed image outlives the
				// gesture.
				touchActive = false;
				closePressed = false;
				sharePressed = false;
				// Returns true only when a release ends a press that began on a button; otherwise
				// the event is left for other handlers.
				return handled;
			default:
				break;
			}
		}
		return false;
	}

	/*
	 * Public helper methods
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float pointX,
			float pointY) {
		// Compares in screen pixels, with both the design centre and the half-size scaled by
		// uniformScale. For x = 360, width 300 and scale 2, the centre is 720 and the half-width
		// 300, so pointX from 420 to 1020 hits.
		if (bitmap == null) {
			return false;
		}
		if (Math.abs(x * GameHelper.uniformScale - pointX) <= bitmap.getWidth()
				* GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - pointY) <= bitmap.getHeight()
						* GameHelper.uniformScale * 0.5f) {
			return true;
		} else {
			return false;
		}
	}
}
