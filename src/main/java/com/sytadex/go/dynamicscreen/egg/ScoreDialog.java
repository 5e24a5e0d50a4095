/*
 * Draws a three-step rating prompt on a canvas and turns button taps into messages on a Handler.
 * currentDialog picks which content and button pair draw shows, and which yes-side image
 * onTouchEvent hit-tests. A completed tap hides the dialog, sends messages and advances
 * currentDialog, so the next time the dialog is made visible the following step appears. From the
 * enjoy step, yes leads to the rate step and no to the feedback step, each with a delayed second
 * message; the other two steps return to enjoy. Positions are design-pixel fractions computed
 * once, while touches are compared after scaling by GameHelper.uniformScale.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.widget.EnumDialog;

public class ScoreDialog {

	/**
	 * Each pair is (x, y) as fractions of the design size; 360/720 and 608/1280 put the background
	 * centre at 0.5 of the width and 0.475 of the height.
	 */
	private static final float[] BG_POS = new float[] { 360f / 720, 608f / 1280 };
	private static final float[] BANNER_POS = new float[] { 0.278f, 0.42f };
	private static final float[] TITLE_POS = new float[] { 0.155f, 0.31f };

	private static final float[] MAIN_IMG_POS = new float[] { 0.5f, 0.545f };

	/**
	 * For each two-image button array, index 1 is drawn while the button is held and index 0
	 * otherwise; index 0 also supplies the hit-box size.
	 */
	private static final String YES_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_yes_down",
			"epm_score_dialog_button_yes_up"
	};

	private static final float[] RIGHT_BTN_POS = new float[] { 0.66f, 0.615f };

	private static final String NO_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_no_up",
			"epm_score_dialog_button_no_down"
	};
	private static final String LATER_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_later_up",
			"epm_score_dialog_button_later_down"
	};
	private static final String FEEDBACK_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_feedback_up",
			"epm_score_dialog_button_feedback_down"
	};
	private static final String OK_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_ok_up",
			"epm_score_dialog_button_ok_down"
	};
	private static final String NOTREALLY_BTN_IMAGE_NAMES[] = {
			"epm_score_dialog_button_notreally_down",
			"epm_score_dialog_button_notreally_up"
	};
	private static final float[] LEFT_BTN_POS = new float[] { 0.33f, 0.615f };

	/**
	 * Receives every message this dialog sends, including the one posted with a delay after
	 * leaving the enjoy step.
	 */
	private Handler handler;

	// ---------------------------------------------------

	private boolean visible;

	private boolean pendingDismiss = false;

	// ------------- Resources

	// bitmaps
	private Bitmap bgBitmap;
	private Bitmap bannerBitmap;
	private Bitmap titleBitmap;

	private Bitmap enjoyBitmap;
	private Bitmap feedbackBitmap;
	private Bitmap rateBitmap;

	private Bitmap[] yesBtnBitmaps;
	private Bitmap[] noBtnBitmaps;
	private Bitmap[] laterBtnBitmaps;
	private Bitmap[] feedbackBtnBitmaps;
	private Bitmap[] okBtnBitmaps;
	private Bitmap[] notReallyBtnBitmaps;

	// ------------- Position

	// positions
	private float[] bgPos = new float[2];
	private float[] bannerPos = new float[2];
	private float[] titlePos = new float[2];

	private float[] enjoyPos = new float[2];

	private float[] yesBtnPos = new float[2];
	private float[] noBtnPos = new float[2];

	// ------------- State

	private EnumDialog currentDialog = EnumDialog.ENJOYDIALOG;

	/**
	 * yesPressed and noPressed record which button the current touch started on; touching stays
	 * true only until that touch moves past the slop, and touchDownX/Y hold its start point for
	 * that check.
	 */
	private boolean yesPressed;
	private boolean noPressed;
	private boolean touching;
	private float touchDownX;
	private float touchDownY;

	// ---------------------------------------------------

	public ScoreDialog(Handler handler) {
		// computePositions reads GameHelper's design size, so that size must be set before
		// construction; the dialog starts hidden.
		this.handler = handler;

		hide();
		loadBitmaps();
		computePositions();
	}

	private void hide() {
		visible = false;
	}

	/**
	 * Only toggles visibility; the step in currentDialog and any press state are left unchanged.
	 */
	public void setVisible(boolean value) {
		visible = value;
	}

	/**
	 * Converts fractions to design pixels, e.g. RIGHT_BTN_POS (0.66, 0.615) on a 720x1280 design
	 * puts the yes button centre at (475.2, 787.2).
	 */
	private void computePositions() {
		bgPos[0] = GameHelper.designWidth * BG_POS[0];
		bgPos[1] = GameHelper.designHeight * BG_POS[1];

		enjoyPos[0] = GameHelper.designWidth * MAIN_IMG_POS[0];
		enjoyPos[1] = GameHelper.designHeight * MAIN_IMG_POS[1];

		yesBtnPos[0] = GameHelper.designWidth * RIGHT_BTN_POS[0];
		yesBtnPos[1] = GameHelper.designHeight * RIGHT_BTN_POS[1];

		noBtnPos[0] = GameHelper.designWidth * LEFT_BTN_POS[0];
		noBtnPos[1] = GameHelper.designHeight * LEFT_BTN_POS[1];

		// banner and title are both placed relative to the design height
		bannerPos[0] = GameHelper.designHeight * BANNER_POS[0];
		bannerPos[1] = GameHelper.designHeight * BANNER_POS[1];

		titlePos[0] = GameHelper.designHeight * TITLE_POS[0];
		titlePos[1] = GameHelper.designHeight * TITLE_POS[1];
	}

	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		// If the cache is missing, every bitmap and button array stays null.
		if (cache != null) {
			bgBitmap = cache.getBitmap("epm_score_dialog_bg");

			enjoyBitmap = cache.getBitmap("epm_score_dialog_enjoy");
			feedbackBitmap = cache.getBitmap("epm_score_dialog_feedback");
			rateBitmap = cache.getBitmap("epm_score_dialog_rate");

			yesBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				yesBtnBitmaps[i] = cache.getBitmap(YES_BTN_IMAGE_NAMES[i]);
			}

			noBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				noBtnBitmaps[i] = cache.getBitmap(NO_BTN_IMAGE_NAMES[i]);
			}
			laterBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				laterBtnBitmaps[i] = cache.getBitmap(LATER_BTN_IMAGE_NAMES[i]);
			}
			feedbackBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				feedbackBtnBitmaps[i] = cache
						.getBitmap(FEEDBACK_BTN_IMAGE_NAMES[i]);
			}
			okBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				okBtnBitmaps[i] = cache.getBitmap(OK_BTN_IMAGE_NAMES[i]);
			}
			notReallyBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				notReallyBtnBitmaps[i] = cache
						.getBitmap(NOTREALLY_BTN_IMAGE_NAMES[i]);
			}

			noBtnBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				noBtnBitmaps[i] = cache.getBitmap(NO_BTN_IMAGE_NAMES[i]);
			}

			bannerBitmap = cache.getBitmap("epm_score_dialog_banner");
			titleBitmap = cache.getBitmap("epm_score_dialog_title");

		}
	}

	/**
	 * Draws the background first and the banner and title last, so those two overlap the step
	 * content; nothing is drawn while hidden.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (visible) {
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPos[0], bgPos[1],
					0f, 0f, false, 0);

			// A pressed button switches to its second image; both indices fall back to 0 once the
			// press ends or is cancelled by movement.
			int tmpYesIndex = yesPressed ? 1 : 0;
			int tmpNoIndex = noPressed ? 1 : 0;

			// All three steps reuse the same three positions, so only the images differ between
			// them.
			switch (currentDialog) {
			case ENJOYDIALOG:
				drawBitmap(canvas, paint, enjoyBitmap, 1.0f, 255, enjoyPos[0],
						enjoyPos[1], 0f, 0f, false, 0);

				drawBitmap(canvas, paint, yesBtnBitmaps[tmpYesIndex], 1.0f,
						255, yesBtnPos[0], yesBtnPos[1], 0f, 0f, false, 0);

				drawBitmap(canvas, paint, notReallyBtnBitmaps[tmpNoIndex],
						1.0f, 255, noBtnPos[0], noBtnPos[1], 0f, 0f, false, 0);

				break;
			case FEEDBACKDIALOG:
				drawBitmap(canvas, paint, feedbackBitmap, 1.0f, 255,
						enjoyPos[0], enjoyPos[1], 0f, 0f, false, 0);

				drawBitmap(canvas, paint, feedbackBtnBitmaps[tmpYesIndex],
						1.0f, 255, yesBtnPos[0], yesBtnPos[1], 0f, 0f, false,
						0);

				drawBitmap(canvas, paint, noBtnBitmaps[tmpNoIndex], 1.0f, 255,
						noBtnPos[0], noBtnPos[1], 0f, 0f, false, 0);

				break;
			case RATEDIALOG:
				drawBitmap(canvas, paint, rateBitmap, 1.0f, 255, enjoyPos[0],
						enjoyPos[1], 0f, 0f, false, 0);

				drawBitmap(canvas, paint, okBtnBitmaps[tmpYesIndex], 1.0f, 255,
						yesBtnPos[0], yesBtnPos[1], 0f, 0f, false, 0);

				drawBitmap(canvas, paint, laterBtnBitmaps[tmpNoIndex], 1.0f,
						255, noBtnPos[0], noBtnPos[1], 0f, 0f, false, 0);

				break;

			default:
				break;
			}

			// title
			drawBitmap(canvas, paint, bannerBitmap, 1.0f, 255, bannerPos[0],
					bannerPos[1], 0f, 0f, false, 0);

			drawBitmap(canvas, paint, titleBitmap, 1.0f, 255, titlePos[0],
					titlePos[1], 0f, 0f, false, 0);

		}
	}

	/**
	 * Returns true when a touch starts on a button, or when it moves or ends a press that did, so
	 * other touches can pass through to other handlers; while hidden it never consumes events.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		if (visible) {
			int action = event.getAction();
			float touchX = event.getX();
			float touchY = event.getY();
			// A touch down outside the background sends this message, then the event is still
			// handled below.
			if (action == MotionEvent.ACTION_DOWN && !isHit(bgBitmap, bgPos[0], bgPos[1], touchX, touchY)) {
				handler.sendEmptyMessage(40012);
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN: {

				touchDownX = touchX;
				touchDownY = touchY;
				// Both buttons are tested independently; a press on neither leaves touching false,
				// so the later UP is not consumed.
				noPressed = isHit(notReallyBtnBitmaps[0], noBtnPos[0],
						noBtnPos[1], touchX, touchY);
				// The yes hit box uses the size of whichever yes-side image this step draws.
				switch (currentDialog) {
				case ENJOYDIALOG:
					yesPressed = isHit(yesBtnBitmaps[0], yesBtnPos[0],
							yesBtnPos[1], touchX, touchY);
					break;
				case FEEDBACKDIALOG:
					yesPressed = isHit(feedbackBtnBitmaps[0], yesBtnPos[0],
							yesBtnPos[1], touchX, touchY);
					break;
				case RATEDIALOG:
					yesPressed = isHit(okBtnBitmaps[0], yesBtnPos[0],
							yesBtnPos[1], touchX, touchY);
					break;
				default:
					break;
				}

				if (yesPressed || noPressed) {
					touching = true;
					handled = true;
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A CANCEL only clears the press; only an UP on a press that is still valid acts.
				if (touching) {
					// The no branch runs before the yes branch and may change currentDialog, so if
					// both flags were set the yes branch would see the new step.
					if (noPressed && action == MotionEvent.ACTION_UP) {
						visible = false;

						// to hide this dialog
						switch (currentDialog) {
						case ENJOYDIALOG:

							handler.sendEmptyMessage(40012);

							// The second message goes out 500 ms later on the same handler, after
							// the dialog has been hidden and the step advanced.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(40011);
								}
							}, 500);
							// Advancing here means the next time the dialog becomes visible it
							// shows the feedback step.
							currentDialog = EnumDialog.FEEDBACKDIALOG;
							break;
						case FEEDBACKDIALOG:
							handler.sendEmptyMessage(40012);
							currentDialog = EnumDialog.ENJOYDIALOG;
							break;
						case RATEDIALOG:
							handler.sendEmptyMessage(40012);
							currentDialog = EnumDialog.ENJOYDIALOG;
							break;

						default:
							break;
						}

					}
					if (yesPressed && action == MotionEvent.ACTION_UP) {
						visible = false;
						switch (currentDialog) {
						case ENJOYDIALOG:

							handler.sendEmptyMessage(40012);

							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handler.sendEmptyMessage(40011);
								}
							}, 500);

							currentDialog = EnumDialog.RATEDIALOG;
							break;
						case FEEDBACKDIALOG:

							// Feedback's yes sends 40063 before the shared 40012, so the handler
							// receives them in that order.
							handler.sendEmptyMessage(40063);

							handler.sendEmptyMessage(40012);

							currentDialog = EnumDialog.ENJOYDIALOG;
							break;
						case RATEDIALOG:
							handler.sendEmptyMessage(40013);

							handler.sendEmptyMessage(40012);

							currentDialog = EnumDialog.ENJOYDIALOG;
							break;

						default:
							break;
						}

					}

					handled = true;
				} else {
					handled = false;
				}
				// Press state is cleared on every UP or CANCEL, whether or not the event was
				// handled.
				touching = false;
				noPressed = false;
				yesPressed = false;
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (touching) {
					// Movement past 15 units scaled to screen, e.g. 30 px at uniformScale 2,
					// cancels the press but still consumes the gesture.
					if (Math.abs(touchX - touchDownX) > 15
							* GameHelper.uniformScale
							|| Math.abs(touchY - touchDownY) > 15
									* GameHelper.uniformScale) {
						// consider the touch as moved if the finger moved a
						// little
						touching = false;
						noPressed = false;
						yesPressed = false;

					}
					handled = true;
				}
				break;
			}
			}
		}

		return handled;
	}

	/**
	 * Tests the touch against the bitmap's box centred on (x, y) after scaling both into touch
	 * coordinates. For example, at uniformScale 1.5 a 200-wide button at design x 237.6 spans
	 * 206.4 to 506.4, so a touch at x 500 hits. Edges count as hits, and a null bitmap never hits.
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float touchX,
			float touchY) {
		if (bitmap == null) {
			return false;
		}

		return Math.abs(x * GameHelper.uniformScale - touchX) <= bitmap
				.getWidth() * GameHelper.uniformScale * 0.5f
				&& Math.abs(y * GameHelper.uniformScale - touchY) <= bitmap
						.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	// ---------------------------------------------------

	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float x, float y, float pivotOffsetX,
			float pivotOffsetY, boolean enableRotation, int rotate) {
		// Halving the size uses integer division, so a 201-wide bitmap shifts left by 100; the
		// canvas state is restored and the paint alpha reset to 255 on return.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}

		int tmpLayerCount = canvas.save();

		// move to bitmap position
		canvas.translate(x - (bitmap.getWidth() / 2) + pivotOffsetX, y
				- bitmap.getHeight() / 2 + pivotOffsetY);

		// scale
		canvas.scale(scale, scale);

		// rotate
		if (enableRotation) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f,
					bitmap.getHeight() * 0.5f);
		}

		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}

		// draw...
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// reset to default alpha
		paint.setAlpha(255);

		canvas.restoreToCount(tmpLayerCount);
	}

}
