/*
 * Draws a leaderboard chooser over the game scene and handles its touches: while visible it paints
 * a background, three description lines, a remember checkbox, two choice buttons and a close
 * button, all placed at fractions of the design size. The constructor must load strings and
 * bitmaps before computing positions, because the touch bounds are sized from the loaded
 * background and game button images. draw reads the pressed and checked flags that onTouchEvent
 * sets, and it moves the checkbox next to the measured remember text, which onTouchEvent then
 * hit-tests. Releasing a choice button hides the dialog, stores the choice and launches the
 * matching activity.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;
import com.sytadex.go.dynamicscreen.egg.gms.gameservice.GameLogInActivity;

public class LeaderboardDialog {

	/**
	 * Fractions of designWidth and designHeight; computePositions multiplies each pair into
	 * design-space coordinates, e.g. 0.5 of a width of 1000 gives x = 500.
	 */
	private static final float[] DIALOG_CENTER_POS = new float[] { 0.5000f,
			0.4750f };

	/**
	 * Image arrays are indexed by state: 0 idle and 1 pressed, with the checkbox adding 2 for
	 * checked.
	 */
	private static final String[] CLOSE_BUTTON_IMAGES = new String[] {
			"epm_dialog_button_close", "epm_dialog_button_close_press" };
	private static final float[] CLOSE_BUTTON_BASE_POS = new float[] { 0.8100f,
			0.3600f };

	private static final float[] GOOGLE_BUTTON_BASE_POS = new float[] {
			0.5000f, 0.3800f };
	private static final float[] FACEBOOK_BUTTON_BASE_POS = new float[] {
			0.5000f, 0.4400f };
	private static final float[] TITLE_BASE_POS = new float[] { 0.5000f,
			0.5000f };

	private static final String[] GAME_BUTTON_IMAGES = new String[] {
			"shop_dialog_game_btn", "shop_dialog_game_btn_pressed" };
	private static final float[] GAME_BUTTON_BASE_POS = new float[] { 0.3230f,
			0.6330f };

	private static final String[] RED_BUTTON_IMAGES = new String[] {
			"button_red", "button_red_pressed" };
	private static final float[] SCORE_BUTTON_BASE_POS = new float[] { 0.6690f,
			0.6330f };

	private static final String[] CHECKBOX_IMAGES = new String[] {
			"epm_leaderboard_dialog_ckb_unchecked",
			"epm_leaderboard_dialog_ckb_unchecked_pressed",
			"epm_leaderboard_dialog_ckb_checked" };
	/**
	 * Only the y value lasts: draw recomputes the checkbox x from the measured remember text, so
	 * this x is used only by touches that arrive before the first draw.
	 */
	private static final float[] CHECKBOX_BASE_POS = new float[] { 0.2000f,
			0.5500f };
	private static final float[] REMEMBER_BASE_POS = new float[] { 0.5000f,
			0.5500f };

	/**
	 * Screen-pixel rectangle (design coordinates times uniformScale); any touch outside it sends
	 * message 40028 to the handler.
	 */
	private RectF bounds;

	private Bitmap background;
	private Bitmap[] closeButtonBitmaps;
	private Bitmap[] gameButtonBitmaps;
	private Bitmap[] scoreButtonBitmaps;
	private Bitmap[] checkboxBitmaps;

	private boolean visible;

	private boolean gameButtonPressed;
	private boolean scoreButtonPressed;
	private boolean closeButtonPressed;
	private boolean checkboxPressed;

	/**
	 * Set on ACTION_DOWN when any control is hit; ACTION_UP acts only while it is still true, so a
	 * drag that cancels the game button press suppresses the release.
	 */
	private boolean touchActive;
	private float touchDownX;
	private float touchDownY;

	/**
	 * Toggled by the checkbox and cleared by every setVisible call; it decides whether the saved
	 * leaderboard type is the chosen one or 0.
	 */
	private boolean checked;

	private String descriptionLine1;
	private String descriptionLine2;
	private String descriptionLine3;

	private String rememberText;
	private String googleText;
	private String facebookText;

	private float[] dialogCenterPos = new float[2];
	private float[] closeButtonPos = new float[2];
	private float[] googleButtonPos = new float[2];
	private float[] facebookButtonPos = new float[2];
	private float[] titlePos = new float[2];
	private float[] gameButtonPos = new float[2];
	private float[] scoreButtonPos = new float[2];
	private float[] checkboxPos = new float[2];
	private float[] rememberPos = new float[2];

	private Handler handler;

	public LeaderboardDialog(Handler inHandler) {
		handler = inHandler;
		// Order matters: computePositions reads the sizes of background and gameButtonBitmaps[0],
		// so loadBitmaps must run first and must have found the cache.
		resetState();
		loadTexts();
		loadBitmaps();
		computePositions();
	}

	private void resetState() {
		visible = false;

	}

	/**
	 * Every show or hide clears the remember checkbox, so the choice never carries over from an
	 * earlier opening.
	 */
	public void setVisible(boolean vis) {
		visible = vis;
		checked = false;
	}

	/**
	 * Positions stay in design units; only bounds is multiplied by uniformScale, since it is
	 * compared with raw touch coordinates. Halving uses integer division, so a width of 601 yields
	 * 300. Example: designWidth 1000, background 600 wide, uniformScale 2 gives left 2*(500-300) =
	 * 400 and right 2*(500+300) = 1600. The bottom edge is the lower edge of the game button, not
	 * of the background.
	 */
	private void computePositions() {
		dialogCenterPos[0] = GameHelper.designWidth * DIALOG_CENTER_POS[0];
		dialogCenterPos[1] = GameHelper.designHeight * DIALOG_CENTER_POS[1];

		closeButtonPos[0] = GameHelper.designWidth * CLOSE_BUTTON_BASE_POS[0];
		closeButtonPos[1] = GameHelper.designHeight * CLOSE_BUTTON_BASE_POS[1];

		googleButtonPos[0] = GameHelper.designWidth * GOOGLE_BUTTON_BASE_POS[0];
		googleButtonPos[1] = GameHelper.designHeight
				* GOOGLE_BUTTON_BASE_POS[1];

		facebookButtonPos[0] = GameHelper.designWidth
				* FACEBOOK_BUTTON_BASE_POS[0];
		facebookButtonPos[1] = GameHelper.designHeight
				* FACEBOOK_BUTTON_BASE_POS[1];

		titlePos[0] = GameHelper.designWidth * TITLE_BASE_POS[0];
		titlePos[1] = GameHelper.designHeight * TITLE_BASE_POS[1];

		gameButtonPos[0] = GameHelper.designWidth * GAME_BUTTON_BASE_POS[0];
		gameButtonPos[1] = GameHelper.designHeight * GAME_BUTTON_BASE_POS[1];

		scoreButtonPos[0] = GameHelper.designWidth * SCORE_BUTTON_BASE_POS[0];
		scoreButtonPos[1] = GameHelper.designHeight * SCORE_BUTTON_BASE_POS[1];

		rememberPos[0] = GameHelper.designWidth * REMEMBER_BASE_POS[0];
		rememberPos[1] = GameHelper.designHeight * REMEMBER_BASE_POS[1];

		checkboxPos[0] = GameHelper.designWidth * CHECKBOX_BASE_POS[0];
		checkboxPos[1] = GameHelper.designHeight * CHECKBOX_BASE_POS[1];

		// Touch area: from the dialog's top edge down to the bottom of the buttons
		bounds = new RectF(GameHelper.uniformScale
				* (dialogCenterPos[0] - background.getWidth() / 2),
				GameHelper.uniformScale
						* (dialogCenterPos[1] - background.getHeight() / 2),
				GameHelper.uniformScale
						* (dialogCenterPos[0] + background.getWidth() / 2),
				GameHelper.uniformScale
						* (gameButtonPos[1] + gameButtonBitmaps[0].getHeight()
								/ 2));
	}

	private void loadTexts() {

		descriptionLine1 = GameHelper
				.getContext()
				.getString(R.string.leaderboard_select_dialog_description1);
		descriptionLine2 = GameHelper
				.getContext()
				.getString(R.string.leaderboard_select_dialog_description2);
		descriptionLine3 = GameHelper
				.getContext()
				.getString(R.string.leaderboard_select_dialog_description3);

		rememberText = GameHelper.getContext().getString(
				R.string.leaderboard_select_dialog_remember);
		googleText = GameHelper.getContext().getString(
				R.string.leaderboard_select_dialog_google);
		facebookText = GameHelper.getContext().getString(
				R.string.leaderboard_select_dialog_facebook);
	}

	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper
				.getContext());
		// Without a cache every bitmap field stays null; drawBitmapAt and hitTest skip a null
		// image, while computePositions and draw read bitmap sizes directly and require them.
		if (cache != null) {
			background = cache.getBitmap("shop_dialog_bg");

			closeButtonBitmaps = new Bitmap[CLOSE_BUTTON_IMAGES.length];
			for (int i = 0; i < CLOSE_BUTTON_IMAGES.length; i++) {
				closeButtonBitmaps[i] = cache.getBitmap(CLOSE_BUTTON_IMAGES[i]);
			}

			gameButtonBitmaps = new Bitmap[GAME_BUTTON_IMAGES.length];
			for (int i = 0; i < GAME_BUTTON_IMAGES.length; i++) {
				gameButtonBitmaps[i] = cache.getBitmap(GAME_BUTTON_IMAGES[i]);
			}

			scoreButtonBitmaps = new Bitmap[RED_BUTTON_IMAGES.length];
			for (int i = 0; i < RED_BUTTON_IMAGES.length; i++) {
				scoreButtonBitmaps[i] = cache.getBitmap(RED_BUTTON_IMAGES[i]);
			}

			checkboxBitmaps = new Bitmap[CHECKBOX_IMAGES.length];
			for (int i = 0; i < CHECKBOX_IMAGES.length; i++) {
				checkboxBitmaps[i] = cache.getBitmap(CHECKBOX_IMAGES[i]);
			}
		}
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {

		// Draw background

		if (visible) {
			// The description lines reuse the google, facebook and title positions as anchors, so
			// they stack as white size-42 text at 0.38, 0.44 and 0.50 of the design height.
			drawBitmapAt(canvas, paint, background, 1.0f, 255,
					dialogCenterPos[0], dialogCenterPos[1], 0, 0, false, 0);

			// Draw texts
			drawTextAt(
					canvas,
					paint,
					descriptionLine1,
					1f,
					255,
					googleButtonPos[0],
					googleButtonPos[1],
					0,
					0,
					Color.WHITE,
					42f,
					false);

			drawTextAt(
					canvas,
					paint,
					descriptionLine2,
					1f,
					255,
					facebookButtonPos[0],
					facebookButtonPos[1],
					0,
					0,
					Color.WHITE,
					42f,
					false);

			drawTextAt(
					canvas,
					paint,
					descriptionLine3,
					1f,
					255,
					titlePos[0],
					titlePos[1],
					0,
					0,
					Color.WHITE,
					42f,
					false);

			drawTextAt(
					canvas,
					paint,
					rememberText,
					1f,
					255,
					rememberPos[0],
					rememberPos[1],
					0,
					0,
					0xfffffa73,
					32f,
					false);

			// measureText uses the paint state left by the previous drawTextAt call (size 32), so
			// the width matches the remember text as it was just drawn.
			float textWidth = paint.measureText(rememberText);

			// Puts the checkbox's right edge at the left edge of the centred remember text; e.g.
			// rememberPos x 500, text width 200 and box width 40 give 500 - 100 - 20 = 380.
			checkboxPos[0] = rememberPos[0] - textWidth / 2
					- checkboxBitmaps[0].getWidth() / 2;

			// Draw check box

			int checkboxFrameIdx;

			// Checked takes precedence over pressed, so a checked box never shows the pressed
			// frame.
			if (checked) {
				checkboxFrameIdx = 2;
			} else if (checkboxPressed) {
				checkboxFrameIdx = 1;
			} else {
				checkboxFrameIdx = 0;
			}

			drawBitmapAt(canvas, paint, checkboxBitmaps[checkboxFrameIdx],
					1.0f, 255, checkboxPos[0], checkboxPos[1], 0, 0, false, 0);

			// Draw game button
			int frameId = gameButtonPressed ? 1 : 0;
			drawBitmapAt(canvas, paint, gameButtonBitmaps[frameId], 1.0f, 255,
					gameButtonPos[0], gameButtonPos[1], 0, 0, false, 0);
			drawTextAt(canvas, paint, googleText, 1f, 255, gameButtonPos[0],
					gameButtonPos[1], 0, 0, 0xff2b5285,
					32f,
					false);

			// Draw score
			frameId = scoreButtonPressed ? 1 : 0;
			drawBitmapAt(canvas, paint, scoreButtonBitmaps[frameId], 1.0f, 255,
					scoreButtonPos[0], scoreButtonPos[1], 0, 0, false, 0);
			drawTextAt(canvas, paint, facebookText, 1f, 255, scoreButtonPos[0],
					scoreButtonPos[1], 0, 0, 0xff2b5285,
					32f,
					false);

			// The close button is drawn last, so it sits on top of everything else in the dialog.
			frameId = closeButtonPressed ? 1 : 0;
			// Draw close button
			drawBitmapAt(canvas, paint, closeButtonBitmaps[frameId], 1.0f, 255,
					closeButtonPos[0], closeButtonPos[1], 0, 0, false, 0);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (visible) {

			final int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			// Any action outside bounds sends message 40028, and processing continues, so a down
			// outside still runs the hit tests below.
			if (!bounds.contains(x, y)) {
				handler.sendEmptyMessage(40028);
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = x;
				touchDownY = y;

				// Each control is tested independently against its idle image, so overlapping
				// controls can all become pressed by one touch.
				closeButtonPressed = hitTest(closeButtonBitmaps[0],
						closeButtonPos[0], closeButtonPos[1], x, y);

				gameButtonPressed = hitTest(gameButtonBitmaps[0],
						gameButtonPos[0], gameButtonPos[1], x, y);

				scoreButtonPressed = hitTest(scoreButtonBitmaps[0],
						scoreButtonPos[0], scoreButtonPos[1], x, y);

				checkboxPressed = hitTest(checkboxBitmaps[0], checkboxPos[0],
						checkboxPos[1], x, y);

				if (gameButtonPressed || scoreButtonPressed || checkboxPressed
						|| closeButtonPressed) {
					touchActive = true;
					ret = true;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				// Only a press that began on the game button is cancelled by dragging: moving more
				// than 15 design units along either axis (30 px at uniformScale 2) clears every
				// pressed flag.
				if (gameButtonPressed) {
					if (Math.abs(x - touchDownX) > 15f * GameHelper.uniformScale
							|| Math.abs(y - touchDownY) > 15f
									* GameHelper.uniformScale) {
						touchActive = false;
						gameButtonPressed = false;
						scoreButtonPressed = false;
						checkboxPressed = false;
						closeButtonPressed = false;
					}
					ret = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (touchActive) {
					// The release position is not re-tested; the press state from ACTION_DOWN
					// decides. The game button hides the dialog, sends 40028, saves type 1 when
					// checked (else 0) and launches GameLogInActivity.
					if (gameButtonPressed) {
						visible = false;
						handler.sendEmptyMessage(40028);
						LeaderboardButton
								.saveLeaderboardType(checked ? 1 : 0);
						GameLogInActivity.launch(GameHelper.getContext());
					}

					// Same flow as the game button, but it saves type 2 when checked and starts
					// the FacebookHomeActivity scoreboard.
					if (scoreButtonPressed) {
						Log.d("Pululu",
								"Score ok!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						visible = false;
						handler.sendEmptyMessage(40028);
						LeaderboardButton
								.saveLeaderboardType(checked ? 2 : 0);

						FacebookHomeActivity
								.startActivityScordboard(GameHelper
										.getContext());
					}

					if (checkboxPressed) {
						checked = !checked;
					}
					// Close sends 40028 only; visible is not changed here.
					if (closeButtonPressed) {
						handler.sendEmptyMessage(40028);
					}

					// All press state is cleared after acting, so the next gesture starts fresh.
					touchActive = false;
					gameButtonPressed = false;
					scoreButtonPressed = false;
					closeButtonPressed = false;
					checkboxPressed = false;
					ret = true;
				}

				break;

			// Cancel clears press state without acting and without consuming the event.
			case MotionEvent.ACTION_CANCEL:
				touchActive = false;
				gameButtonPressed = false;
				scoreButtonPressed = false;
				checkboxPressed = false;
				closeButtonPressed = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * Treats the bitmap as an axis-aligned box centred on (bmpX, bmpY) in design units, scaled to
	 * pixels, with edges counting as hits. Example: bmpX 300, width 100 and uniformScale 2 accept
	 * x from 500 to 700. A null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bmp, float bmpX, float bmpY, float x, float y) {
		if (bmp == null) {
			return false;
		}

		if ((Math.abs(bmpX * GameHelper.uniformScale - x) <= GameHelper.uniformScale
				* (bmp.getWidth() * 0.5f))
				&& (Math.abs(bmpY * GameHelper.uniformScale - y) <= GameHelper.uniformScale
						* (bmp.getHeight() * 0.5f))) {
			return true;
		}

		return false;
	}

	/**
	 * Draws a bitmap at a given spot (centered).
	 * 
	 * @param canvas
	 *            Canvas
	 * @param paint
	 *            Paint
	 * @param bmp
	 *            Bitmap
	 * @param scale
	 *            float
	 * @param alpha
	 *            int
	 * @param posX
	 *            float
	 * @param posY
	 *            float
	 * @param offX
	 *            float
	 * @param offY
	 *            float
	 * @param rotate
	 *            boolean
	 * @param rotAngle
	 *            int
	 */
	private void drawBitmapAt(Canvas canvas, Paint paint, Bitmap bmp,
			float scale, int alpha, float posX, float posY, float offX,
			float offY, boolean rotate, int rotAngle) {

		if (bmp != null && !bmp.isRecycled()) {
			final int save = canvas.save();

			// Turns the centre point into the top-left corner with integer halving, so the scale
			// below grows the image from its top-left corner, while rotation pivots on the
			// bitmap's centre.
			posX = posX - bmp.getWidth() / 2 + offX;
			posY = posY - bmp.getHeight() / 2 + offY;

			canvas.translate(posX, posY);
			canvas.scale(scale, scale);

			if (rotate) {
				canvas.rotate(rotAngle, bmp.getWidth() * 0.5f,
						bmp.getHeight() * 0.5f);
			}
			// Alpha is clamped to 0..255, and then reset to 255 after drawing so later draws that
			// share this paint are opaque.
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bmp, 0, 0, paint);
			paint.setAlpha(255);
			canvas.restoreToCount(save);
		}
	}

	private void drawTextAt(Canvas canvas, Paint paint, String text,
			float scale, int alpha, float posX, float posY, float offX,
			float offY, int color, float textSize, boolean centered) {

		final int save = canvas.save();
		// Text size and colour remain set on the shared paint after return; restoreToCount
		// restores only the canvas matrix.
		paint.setTextSize(textSize);
		float h = measureTextHeight(textSize);
		// The baseline drops by a quarter of the line height so the text sits roughly centred on
		// posY; a height of 48 moves it down 12 units.
		float hOffset = h / 4f;
		posY += hOffset;
		// When centered is true the text starts at posX; when false it is shifted left by half its
		// width and centred on posX, which is what every call here uses.
		if (centered) {
			canvas.translate(posX + offX, posY + offY);
		} else {
			canvas.translate(posX - paint.measureText(text) / 2 + offX, posY
					+ offY);
		}
		canvas.scale(scale, scale);
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		// setColor also sets the paint's alpha from the colour, replacing the clamped alpha above,
		// so the opaque colours used here draw fully opaque text.
		paint.setColor(color);
		canvas.drawText(text, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(save);
	}

	/**
	 * Builds a fresh default Paint on each call, so the height ignores the shared paint's
	 * typeface; it is the rounded-up distance from ascent (negative) to descent.
	 */
	public float measureTextHeight(float textSize) {
		Paint tempPaint = new Paint();
		tempPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = tempPaint.getFontMetrics();
		return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
	}

}
