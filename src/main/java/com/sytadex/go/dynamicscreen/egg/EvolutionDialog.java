/*
 * Runs an evolution dialog as a small state machine that the host drives through draw and
 * onTouchEvent. State 0 shows a spinning background with twinkling stars and a click-to-evolve
 * button; state 1 lets the player pick type A or B and confirm; state 2 fills a progress bar;
 * state 3 shows the result for the chosen type with a done button; state 4 means finished. Touches
 * move the dialog from 0 to 1, from 1 to 2 (storing the chosen pet type) and from 3 to 4, while
 * draw itself moves 2 to 3 once the bar is full. Bitmaps and design-space positions are loaded
 * once in the constructor; when the dialog is hidden or finished, draw sends message 40009 instead
 * of drawing.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

/**电子机进化界面*/
public class EvolutionDialog {
	
	/**
	 * Each ratio pair is the centre of an element as fractions of the design width and height;
	 * computePositions multiplies them out, so for example 0.5 of a 480-wide design gives x = 240.
	 */
	private static final float[] bgRatio = {0.5f, 0.475f};
	
	/**
	 * Both star layers are drawn at the background centre with opposite alphas, so swapping the
	 * alphas makes them twinkle.
	 */
	private static final String[] starImageNames = {"evolution_star0", "evolution_star1"};
	
	private static final float[] clickToEvolveRatio = {0.5f, 0.565f};
	private static final String[] clickToEvolveImageNames = {"epm_dialog_button_clicktoevolve", "epm_dialog_button_clicktoevolve_press"};
	
	
	
	
	private static final float[] typeARatio = {0.365f, 0.490f};
	private static final String[] typeAImageNames = {"epm_evolution_type_a", "epm_evolution_type_a_press"};
	
	private static final float[] typeBRatio = {0.635f, 0.490f};
	private static final String[] typeBImageNames = {"epm_evolution_type_b", "epm_evolution_type_b_press"};
	
	private static final float[] selectedRatio = {0.5f, 0.625f};
	private static final String[] selectedImageNames = {"epm_dialog_button_selected", "epm_dialog_button_selected_press"};
	
	private static final float[] contentRatio = {0.5f, 0.5f};
	
	private static final float[] evolvingContentRatio = {0.5f, 0.550f};
	
	private static final String[] afterContentImageNames = {"epm_afterevolution_content_a", "epm_afterevolution_content_b"};
	private static final float[] doneRatio = {0.5f, 0.585f};

	
	/**
	 * Dialog phase: 0 ready, 1 choosing a type, 2 evolving, 3 result, 4 finished; draw does
	 * nothing but send 40009 in state 4.
	 */
	private int state = 0;
	
	private Handler handler;
	
	private Bitmap bgBitmap;
	private float[] bgPosition = new float[2];
	/**
	 * Background spin angle in degrees, raised by advanceRotation in states 0 and 3.
	 */
	private int bgRotation;
	
	private Bitmap readyContentBitmap;
	
	private Bitmap[] starBitmaps;
	/**
	 * Alphas of the two star layers, always one at 255 and the other at 110.
	 */
	private int [] starAlphas;
	/**
	 * Frames since the last star swap; it is reset to 0 at 8.
	 */
	private int starFrameCount = 0;
	
	private float[] contentPosition = new float[2];
	
	private Bitmap[] clickToEvolveBitmaps;
	private float[] clickToEvolvePosition = new float[2];
	/**
	 * Set only by a down touch inside the button and cleared by cancel, drift or release; while
	 * true, draw shows the pressed image.
	 */
	private boolean clickToEvolvePressed = false;
	
		
	
	private Bitmap[] typeABitmaps;
	private float[] typeAPosition = new float[2];
	private boolean typeAPressed = false;
	
	/**
	 * Chosen evolution type: 0 none yet, 1 for A, 2 for B; it also picks which type button draws
	 * highlighted and which result image appears in state 3.
	 */
	private int selectedType = 0;
	
	private Bitmap[] typeBBitmaps;
	private float[] typeBPosition = new float[2];
	private boolean typeBPressed = false;
	
	private Bitmap[] selectedBitmaps;
	private float[] selectedPosition = new float[2];
	private boolean selectedPressed = false;
	
	private Bitmap selectContentBitmap;
	
	private Bitmap progressContentBitmap;
	
	private Bitmap progressBgBitmap;
	private Bitmap progressBarBitmap;
	private float[] progressPosition = new float[2];
	/**
	 * Fill of the progress bar from 0 to 1, raised by 0.006 per drawProgress call.
	 */
	private float progressFraction;
	private Bitmap evolvingIconBitmap;
	
	
	private Bitmap[] afterContentBitmaps;
	private Bitmap doneButtonBitmap;
	private float[] donePosition = new float[2];
	private boolean doneButtonPressed;
	
	
	private boolean visible;
	/**
	 * True only while a down touch landed on an actionable button and has not drifted; ACTION_UP
	 * acts only when it is set.
	 */
	private boolean touching;
	
	
	/**
	 * Where the current touch went down, used by ACTION_MOVE to measure drift.
	 */
	private float touchStartX;
	private float touchStartY;
	
	
	public EvolutionDialog(Handler handler) {
		this.handler = handler;
		
		state = 0;
		
		hide();
	
		// Bitmaps and positions come from the shared cache and GameHelper, so both must be ready
		// before the first draw or touch.
		loadBitmaps();
		
		computePositions();
		
		// The stars start out of phase so that one layer is bright from the first frame.
		starAlphas = new int[2];
		starAlphas[0] = 255;
		starAlphas[1] = 110;
		
		progressFraction = 0;
	}
	
	private void hide() {
		visible = false;
	}
	
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}
	
	private void computePositions() {
		// Positions stay in design coordinates; isHit scales them by uniformScale when comparing
		// with screen touches.
		bgPosition[0] = GameHelper.designWidth * bgRatio[0];
		bgPosition[1] = GameHelper.designHeight * bgRatio[1];
		
		contentPosition[0] = GameHelper.designWidth * contentRatio[0];
		contentPosition[1] = GameHelper.designHeight * contentRatio[1];
		
		clickToEvolvePosition[0] = GameHelper.designWidth * clickToEvolveRatio[0];
		clickToEvolvePosition[1] = GameHelper.designHeight * clickToEvolveRatio[1];
		
		typeAPosition[0] = GameHelper.designWidth * typeARatio[0];
		typeAPosition[1] = GameHelper.designHeight * typeARatio[1];
		
		typeBPosition[0] = GameHelper.designWidth * typeBRatio[0];
		typeBPosition[1] = GameHelper.designHeight * typeBRatio[1];
		
		selectedPosition[0] = GameHelper.designWidth * selectedRatio[0];
		selectedPosition[1] = GameHelper.designHeight * selectedRatio[1];
		
		progressPosition[0] = GameHelper.designWidth * evolvingContentRatio[0];
		progressPosition[1] = GameHelper.designHeight * evolvingContentRatio[1];
		
		donePosition[0] = GameHelper.designWidth * doneRatio[0];
		donePosition[1] = GameHelper.designHeight * doneRatio[1];
		
	}
	
	private void loadBitmaps() {
		RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		// If the cache is missing, every bitmap stays null; drawBitmap skips null bitmaps and
		// isHit reports no hit for them.
		if (bitmapCache != null) {
			bgBitmap = bitmapCache.getBitmap("epm_evolution_bg");
			
			readyContentBitmap = bitmapCache.getBitmap("epm_evolution_ready_content");
			
			clickToEvolveBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				clickToEvolveBitmaps[i] = bitmapCache.getBitmap(clickToEvolveImageNames[i]);
			}
			
			starBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				starBitmaps[i] = bitmapCache.getBitmap(starImageNames[i]);
			}
			
			selectContentBitmap = bitmapCache.getBitmap("epm_evolution_select_content_bg");
			
			typeABitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				typeABitmaps[i] = bitmapCache.getBitmap(typeAImageNames[i]);
			}
			
			typeBBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				typeBBitmaps[i] = bitmapCache.getBitmap(typeBImageNames[i]);
			}
			
			selectedBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				selectedBitmaps[i] = bitmapCache.getBitmap(selectedImageNames[i]);
			}
			
			progressContentBitmap = bitmapCache.getBitmap("epm_evolution_progress_content_bg");
			progressBgBitmap = bitmapCache.getBitmap("epm_evolving_progressbg");
			progressBarBitmap = bitmapCache.getBitmap("epm_evolving_progress");
			evolvingIconBitmap = bitmapCache.getBitmap("epm_evolving_icon");
			
			afterContentBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				afterContentBitmaps[i] = bitmapCache.getBitmap(afterContentImageNames[i]);
			}
			
			doneButtonBitmap = bitmapCache.getBitmap("epm_evolving_done_button");
		}
	}
	
	private void advanceRotation() {
		// At 3 degrees per frame a full turn takes 120 frames; the wrap turns 363 into 3, while
		// 360 itself is kept as it is.
		bgRotation += 3;
		if (bgRotation > 360) {
			bgRotation -= 360;
		}
	}
	
	private void advanceStarAlpha() {
		starFrameCount++;
		// Every 8th call swaps the two alphas, so a star layer stays bright for 8 frames and then
		// dim for 8.
		if (starFrameCount == 8) {
			if (starAlphas[0] == 255) {
				starAlphas[0] = 110;
				starAlphas[1] = 255;
			} else {
				starAlphas[0] = 255;
				starAlphas[1] = 110;
			}
			
			starFrameCount = 0;
		}
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (visible && state != 4) {
			int layerId = canvas.save();
			// Dims everything under the dialog with translucent black before the dialog's own
			// layers are drawn.
			canvas.drawColor(0x78000000);
			canvas.restoreToCount(layerId);
			// Only the ready and result screens spin the background; during selection and progress
			// it stays at its last angle.
			if (state == 0 || state == 3) {
				advanceRotation();
			}
			
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPosition[0], bgPosition[1], 0, 0, true, bgRotation);			
			
			if (state == 0) {
				drawBitmap(canvas, paint, readyContentBitmap, 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
				
				int clickIndex = clickToEvolvePressed ? 1 : 0;
				drawBitmap(canvas, paint, clickToEvolveBitmaps[clickIndex], 1.0f, 255, clickToEvolvePosition[0], clickToEvolvePosition[1], 0, 0, false, 0);
				
				advanceStarAlpha();
				
				drawBitmap(canvas, paint, starBitmaps[0], 1.0f, starAlphas[0], bgPosition[0], bgPosition[1], 0, 0, false, 0);
				drawBitmap(canvas, paint, starBitmaps[1], 1.0f, starAlphas[1], bgPosition[0], bgPosition[1], 0, 0, false, 0);
			} else if (state == 1) {
				drawBitmap(canvas, paint, selectContentBitmap, 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
			
				// The type button drawn with its second image is the one currently chosen, not the
				// one under the finger.
				int typeAIndex = selectedType == 1 ? 1 : 0;
				drawBitmap(canvas, paint, typeABitmaps[typeAIndex], 1.0f, 255, typeAPosition[0], typeAPosition[1], 0, 0, false, 0);			
				
				int typeBIndex = selectedType == 2 ? 1 : 0;
				drawBitmap(canvas, paint, typeBBitmaps[typeBIndex], 1.0f, 255, typeBPosition[0], typeBPosition[1], 0, 0, false, 0);
				
				int selectedIndex = selectedPressed ? 1 : 0;
				drawBitmap(canvas, paint, selectedBitmaps[selectedIndex], 1.0f, 255, selectedPosition[0], selectedPosition[1], 0, 0, false, 0);
			} else if (state == 2) {
				drawBitmap(canvas, paint, progressContentBitmap, 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
				
				drawBitmap(canvas, paint, progressBgBitmap, 1.0f, 255, progressPosition[0], progressPosition[1], 0, 0, false, 0);
				// drawProgress also advances progressFraction and, once it has reached 1, switches
				// to state 3 without drawing the bar, so the next frame shows the result screen.
				drawProgress(canvas, paint, progressBarBitmap, 1.0f, 255, progressPosition[0], progressPosition[1], 0, 0, false, 0);
				
				// The icon rides the bar's leading edge: centre minus half the bar width plus
				// width times fraction, for example 240 - 100 + 200 * 0.5 = 240 at half progress
				// with a 200-wide bar.
				drawBitmap(canvas, paint, evolvingIconBitmap, 1.0f, 255, progressPosition[0] - progressBarBitmap.getWidth() / 2
						+ progressBarBitmap.getWidth() * progressFraction, progressPosition[1], 0, 0, false, 0);
			} else if (state == 3) {
				if (selectedType == 1) {
					drawBitmap(canvas, paint, afterContentBitmaps[0], 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
				} else if (selectedType == 2) {
					drawBitmap(canvas, paint, afterContentBitmaps[1], 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
				}
				
				if (!doneButtonPressed) {
					drawBitmap(canvas, paint, doneButtonBitmap, 1.0f, 255, donePosition[0], donePosition[1], 0, 0, false, 0);
				} else {
					// At 0.9 scale, drawBitmap scales after translating, so the pressed done
					// button shrinks toward its top-left corner.
					drawBitmap(canvas, paint, doneButtonBitmap, 0.9f, 255, donePosition[0], donePosition[1], 0, 0, false, 0);
				}
			}
		} else {
			// Sent on every draw call while the dialog is hidden or finished.
			handler.sendEmptyMessage(40009);
		}
	}
	
	private void drawProgress(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean useRotate, int rotate) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		// Starting from 0, about 167 frames pass before the fraction reaches 1; the call after
		// that pins it to 1 and ends the evolving state.
		if (progressFraction < 1) {
			progressFraction += 0.006f;
		} else {
			progressFraction = 1;
			state = 3;
			return;
		}
		int saveCount = canvas.save();
		
		canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (useRotate) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}
		if (alpha < 0)
			paint.setAlpha(0);
		else if (alpha > 255)
			paint.setAlpha(255);
		else
			paint.setAlpha(alpha);
		
		// The clip reveals the bar from its left edge in proportion to progressFraction, so the
		// bar grows left to right.
		canvas.clipRect(0, 0, bitmap.getWidth() * progressFraction, bitmap.getHeight());
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Draws the bitmap centred on (x, y) plus the offsets, scaled about its top-left corner and
	 * optionally rotated about its centre; alpha is clamped to 0..255 and put back to 255
	 * afterwards because the paint is shared with later draws.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean useRotate, int rotate) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (useRotate) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}
		if (alpha < 0)
			paint.setAlpha(0);
		else if (alpha > 255)
			paint.setAlpha(255);
		else
			paint.setAlpha(alpha);
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean handler = false;
		if (visible) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = x;
					touchStartY = y;
					
					// Hit tests use the unpressed image's size for every button.
					if (state == 0) {
						clickToEvolvePressed = isHit(clickToEvolveBitmaps[0], clickToEvolvePosition[0], clickToEvolvePosition[1], x, y);
					} else if (state == 1) {
						// The confirm button only responds once a type was chosen before this
						// touch; a touch on a type button selects it at once but does not set
						// touching.
						if (selectedType == 1 || selectedType == 2) {
							selectedPressed = isHit(selectedBitmaps[0], selectedPosition[0], selectedPosition[1], x, y);	
						}
						
						typeAPressed = isHit(typeABitmaps[0], typeAPosition[0], typeAPosition[1], x, y);
						typeBPressed = isHit(typeBBitmaps[0], typeBPosition[0], typeBPosition[1], x, y);
					
						if (typeAPressed) {
							selectedType = 1;
						} else if (typeBPressed) {
							selectedType = 2;
						}
					} else if (state == 2) {
						//do nothing in evolving state
					} else if (state == 3) {
						doneButtonPressed = isHit(doneButtonBitmap, donePosition[0], donePosition[1], x, y);
					}
					
					// Only buttons that act on release claim the touch; the type buttons did their
					// work on this down event.
					if (clickToEvolvePressed || doneButtonPressed || selectedPressed) {
						touching = true;
						handler = true;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					touching = false;
					clickToEvolvePressed = false;
					doneButtonPressed = false;
					selectedPressed = false;
					break;
				case MotionEvent.ACTION_UP:
					// Only one action runs per release, checked in the order evolve, confirm,
					// done.
					if (touching) {
						if (clickToEvolvePressed) {
							state = 1;
							clickToEvolvePressed = false;
						} else if (selectedPressed) {
							// Confirming stores the pet type and marks only the chosen species
							// with a count of 1 before the evolving animation starts.
							SpeciesPreferences speciesPreferences = null;
							if (selectedType == 1) {
								PetStateStore.getInstance(GameHelper.getContext()).setPetType(1);
								speciesPreferences = new SpeciesPreferences(GameHelper.getContext());
								speciesPreferences.putBoolean("1", true);
								speciesPreferences.putBoolean("2", false);
								speciesPreferences.putCount("1", 1);
							} else if (selectedType == 2) {
								PetStateStore.getInstance(GameHelper.getContext()).setPetType(2);
								speciesPreferences = new SpeciesPreferences(GameHelper.getContext());
								speciesPreferences.putBoolean("1", false);
								speciesPreferences.putBoolean("2", true);
								speciesPreferences.putCount("2", 1);
							} else {
								break;
							}
							// Message 40010 goes out as soon as the evolving state begins.
							state = 2;
							selectedPressed = false;
							this.handler.sendEmptyMessage(40010);
						} else if (doneButtonPressed) {
							doneButtonPressed = false;
							setVisible(false);
							// State 4 makes draw skip drawing and keep sending 40009.
							state = 4;
							if (this.handler != null) {
								this.handler.sendEmptyMessage(40009);
							}
						}
					}
					
					touching = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touching) {
						// A drift beyond 15 design units, scaled to screen pixels, cancels the
						// press, so a swipe that starts on a button does nothing on release.
						if (Math.abs(x - touchStartX) > GameHelper.uniformScale * 15.0f || Math.abs(y - touchStartY) > GameHelper.uniformScale * 15.0f) {
							touching = false;
							clickToEvolvePressed = false;
							doneButtonPressed = false;
							selectedPressed = false;
						}
						handler = true;
					}
					break;
			}
		}
		return handler;
	}
	
	/**
	 * Compares the touch with the bitmap's rectangle scaled to screen size: a design centre of 240
	 * at uniformScale 2 with a 100-wide image accepts x from 380 to 580.
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float touchX, float touchY) {
		if (bitmap != null) {
			if (Math.abs(GameHelper.uniformScale * x - touchX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(GameHelper.uniformScale * y - touchY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {
				return true;
			}
		}
		return false;
	}
}
