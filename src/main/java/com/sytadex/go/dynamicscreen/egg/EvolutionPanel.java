/*
 * Runs a pet evolution screen that is drawn frame by frame onto a Canvas. The user fills three
 * slots (a pet, then two items) through MergeSelectDialog and then presses the central button. The
 * panel then starts at once, or first asks through DownloadDialog to fetch the result species'
 * files. The integer state steers both draw and onTouchEvent: 0 while choosing slots, 1 once all
 * three are filled, 2 while waiting for files, 3 during the shrink-and-flip transition, and 4 with
 * the result shown; stage counts the filled slots. A BroadcastReceiver registered by the
 * constructor moves state from 2 to 3 on success, from 2 back to 1 on failure, and updates the
 * download size text, so destroy must be called to unregister it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.GetDataManager;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataQuery;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

public class EvolutionPanel implements DownloadDialog.DialogListener,
		MergeSelectDialog.SelectListener {

	/**
	 * Number of draw calls each download animation frame stays on screen; advanceDownloadFrame
	 * moves to the next image once every two calls.
	 */
	private static final int DOWNLOAD_FRAME_COST = 2;
	private static final String[] startEvolveFrameNames = { "merge_start_evolve_1",
		"merge_start_evolve_2" };
	/**
	 * Fractions of the design width and height where the central button and effects are centred;
	 * for example, 0.5 of a 720-wide design gives x = 360.
	 */
	private static final float[] startEvolvePositions = { 0.5f, 0.46f };
	
	/**
	 * Index 0 and 1 are cross-faded on the slot that is waiting for input; index 2 marks slots
	 * that cannot be chosen yet.
	 */
	private static final String[] circleFrameNames = { "merge_circle_1",
			"merge_circle_2","merge_circle_not_click" };
	private static final float[][] circlePositions = { { 0.5f, 0.35f },
			{ 0.33f, 0.51f }, { 0.67f, 0.51f } }; // 占总屏幕宽高比例
	private static final int labelColorBlue = Color.parseColor("#3761ab");
	
	/**
	 * Images 0 to 11 play once, then advanceDownloadFrame loops only the last three (9, 10, 11)
	 * until the download ends.
	 */
	private static final String[] downloadFrameNames = { "merge_download_1",
			"merge_download_2", "merge_download_3", "merge_download_4", "merge_download_5",
			"merge_download_6", "merge_download_7", "merge_download_8", "merge_download_9",
			"merge_download_10", "merge_download_11", "merge_download_12" };
	private static final float[] downloadPosition = { 0.5f, 0.615f };
	private static final int titleColor = Color.parseColor("#526ab7");
	private static final int congratsColor = Color.parseColor("#526ab7");
	private static final int strokeColor = Color.parseColor("#ffffff");
	private Bitmap lightBitmap;
	private Bitmap magicCircleBitmap;
	private Bitmap startEvolveBitmaps[];
	private Bitmap circleBitmaps[];
	private Bitmap moonBitmap;
	private Bitmap downloadTipBitmap;
	private Bitmap downloadBitmaps[];
	/**
	 * Centre of the button and effects in design units, filled once by computePositions.
	 */
	private float[] centerPos = new float[2];
	/**
	 * Shared transition values driven by updateTransition: scale runs 1 to 0 and back to 1, alpha
	 * fades, angle spins the shrinking scene, flipAngle turns the result image, alphaText fades in
	 * the texts, and direction picks the shrink (0) or grow (1) half.
	 */
	private float scale;
	private int angle;
	private int alpha;
	private int flipAngle;
	private int alphaText;
	private int direction;
	private float circleScale;
	private int lightRotation;
	/**
	 * Centres of the pet slot (0) and the two item slots (1, 2), in design units.
	 */
	private float[][] slotPositions = new float[3][2];
	private float[] downloadPos = new float[2];
	private String downloadTip;
	/**
	 * "XX" is replaced by the file size in KB once the length broadcast arrives.
	 */
	private String downloadTipTemplate = "Downloading evolution files (XXKB) ...";
	/**
	 * Alpha of the pulsing slot ring; bounces between 0 and 255 in steps of 5.
	 */
	private int pulseAlpha = 255;
	private boolean pulseReverse = false;
	/**
	 * Scale of start frame 0 while it grows in state 1; evolveAlpha3 is that frame's alpha and
	 * evolveAlpha2 is frame 1's alpha.
	 */
	private float evolveAlpha1 = 0.2f;
	private int evolveAlpha2;
	private int evolveAlpha3 = 255;
	private boolean evolveReverse = false;
	private String congratsTitle = "Congratuations!";
	private String congratsText = "XXX has evolved!";
	private String congratsSubtitle;
	private String congratsFooter = "Check the new Pululu!";
	private int downloadFrameIndex;
	private int downloadFrameTick;
	/**
	 * Slot that the open MergeSelectDialog will fill (0, 1 or 2); -1 when no list has been opened
	 * since the reset.
	 */
	private int mergeSlot;
	private MergeSelectDialog mergeListPanel;
	private Bitmap speciesBitmap1;
	private Bitmap speciesBitmap2;
	private Bitmap speciesBitmap3;
	/**
	 * Chosen ids per slot; -1 means the slot is empty, and onTouchEvent uses that to lock later
	 * slots.
	 */
	private int species1Id;
	private int species2Id;
	private int species3Id;
	private Handler handler;
	private BroadcastReceiver receiver;
	/**
	 * Set when the button is pressed in state 1; the receiver ignores success broadcasts whose
	 * extra_code differs from it.
	 */
	private int resultSpeciesId;
	private DownloadDialog speciesPanel;
	private float downloadKb;
	private int state;
	private Matrix cameraMatrix;
	private Bitmap resultBitmap;
	/**
	 * Set by the failure broadcast so that the following restart only clears this flag and keeps
	 * the chosen slots.
	 */
	private boolean skipNextUpdate;
	private boolean mergePanelShown;
	private boolean speciesPanelShown;
	/**
	 * Number of filled slots, 0 to 3; selects what drawSlots shows.
	 */
	private int stage;
	/**
	 * While true, draw shows only the magic circle growing and touch downs are ignored.
	 */
	private boolean finishing;

	/**
	 * Hides the merge list first, then resets unless a failure asked to skip once. From state 0
	 * the grow-in animation is replayed; states 1 and 4 reset without it; states 2 and 3 are left
	 * alone, so a running download or transition continues.
	 */
	public void restart() {
		setMergePanelShown(false);
		
		// a failed download asks to skip the next reset once
		if(skipNextUpdate) {
			skipNextUpdate = false;
			return;
		}
		
		if(state == 0) {
			// resetState below zeroes circleScale as well, so the circle grows from nothing over
			// about ten frames.
			finishing = true;
			circleScale = 0;
			resetState();
		}
		
		if (state == 1 || state == 4) {
			state = 0;
			resetState();
		}
	}

	/**
	 * Returns every animation counter and slot choice to its start. The species and result bitmaps
	 * are kept, but with stage 0 drawSlots does not draw them.
	 */
	private void resetState() {
		scale = 1;
		angle = 0;
		alpha = 255;
		flipAngle = 0;
		direction = 0;
		state = 0;
		circleScale = 0;
		downloadFrameIndex = 0;
		downloadFrameTick = 0;
		evolveAlpha1 = 0.2f;
		evolveAlpha2 = 0;
		evolveAlpha3 = 255;
		evolveReverse = false;
		lightRotation = 0;
		downloadKb = 1024;
		mergeSlot = -1;
		stage = 0;
		pulseAlpha = 255;
		pulseReverse = false;
		species1Id = -1;
		species2Id = -1;
		species3Id = -1;
	}

	/**
	 * resetState runs before the other steps so the fields are valid before anything is drawn.
	 * computePositions needs GameHelper's design size, and registerReceiver comes last so
	 * broadcasts only reach a fully built panel.
	 */
	public EvolutionPanel(Handler handler) {
		this.handler = handler;
		cameraMatrix = new Matrix();
		resetState();
		loadStrings();
		loadBitmaps();
		computePositions();
		registerReceiver();
		mergePanelShown = false;
		skipNextUpdate = false;
	}

	/**
	 * The tip shows "?" until a length broadcast supplies the size. The pet name is put into the
	 * subtitle once, here, at construction.
	 */
	private void loadStrings() {
		downloadTipTemplate = GameHelper.getContext().getString(R.string.merge_download_tip);
		downloadTip = downloadTipTemplate.replace("XX", "?");
		congratsTitle = GameHelper.getContext().getString(R.string.merge_congra_1);
		congratsText = GameHelper.getContext().getString(R.string.merge_congra_2);
		congratsSubtitle = congratsText.replace("XXX", PetStateStore.getInstance(GameHelper.getContext()).getPetName());
		congratsFooter = GameHelper.getContext().getString(R.string.merge_congra_3);
	}

	/**
	 * Positions stay in design units; hitTest scales them by GameHelper.uniformScale to compare
	 * them with touch coordinates.
	 */
	private void computePositions() {
		centerPos[0] = GameHelper.designWidth * startEvolvePositions[0];
		centerPos[1] = GameHelper.designHeight * startEvolvePositions[1];
		slotPositions[0][0] = GameHelper.designWidth * circlePositions[0][0];
		slotPositions[0][1] = GameHelper.designHeight * circlePositions[0][1];
		slotPositions[1][0] = GameHelper.designWidth * circlePositions[1][0];
		slotPositions[1][1] = GameHelper.designHeight * circlePositions[1][1];
		slotPositions[2][0] = GameHelper.designWidth * circlePositions[2][0];
		slotPositions[2][1] = GameHelper.designHeight * circlePositions[2][1];
		downloadPos[0] = GameHelper.designWidth * downloadPosition[0];
		downloadPos[1] = GameHelper.designHeight * downloadPosition[1];
	}

	private void loadBitmaps() {
		RawBitmapCache bc = RawBitmapCache.getInstance(GameHelper.getContext());
		// With no cache every bitmap field stays null; drawBitmap and hitTest skip null bitmaps.
		if (bc != null) {
			lightBitmap = bc.getBitmap("merge_light");
			magicCircleBitmap = bc.getBitmap("merge_magic_circle");
			moonBitmap = bc.getBitmap("merge_moon");

			startEvolveBitmaps = new Bitmap[startEvolveFrameNames.length];
			for (int i = 0; i < startEvolveFrameNames.length; i++) {
				startEvolveBitmaps[i] = bc.getBitmap(startEvolveFrameNames[i]);
			}
			circleBitmaps = new Bitmap[circleFrameNames.length];
			for (int i = 0; i < circleFrameNames.length; i++) {
				circleBitmaps[i] = bc.getBitmap(circleFrameNames[i]);
			}
			downloadBitmaps = new Bitmap[downloadFrameNames.length];
			for (int i = 0; i < downloadFrameNames.length; i++) {
				downloadBitmaps[i] = bc.getBitmap(downloadFrameNames[i]);
			}
			downloadTipBitmap = bc.getBitmap("merge_download_tip_bg");
		}
	}

	/**
	 * Grows 0.1 per frame; after about ten frames it passes 1, is held at 1, and clearing
	 * finishing hands drawing back to the state switch.
	 */
	private void updateCircleScale() {
		circleScale = circleScale + 0.1f;
		if (circleScale > 1) {
			circleScale = 1f;
			finishing = false;
		}
	}

	/**
	 * One degree per frame; 361 wraps to 1.
	 */
	private void advanceLightRotation() {
		lightRotation++;
		if (lightRotation > 360) {
			lightRotation = lightRotation - 360;
		}
	}

	/**
	 * Direction 0 spins 30 degrees, fades alpha by 25 and shrinks scale by 0.1 per frame, and
	 * flips to direction 1 after about ten frames. alphaText starts at -255 and gains 50 per
	 * frame, so the texts stay clamped to invisible for five frames and appear on the sixth at 45.
	 * Direction 1 regrows, turns flipAngle by 20 (about 200 degrees in ten frames), and ends in
	 * state 4 with everything reset.
	 */
	private void updateTransition() {
		switch (direction) {
		case 0:
			angle += 30;
			if (angle > 360) {
				angle = angle - 360;
			}
			alpha -= 25;
			if (alpha < 0) {
				alpha = 0;
			}
			scale -= 0.1f;
			if (scale < 0) {
				scale = 0;
				direction = 1;
				alpha = 0;
				alphaText = -255;
			}
			break;
		case 1:
			alpha += 25;
			if (alpha > 255) {
				alpha = 255;
			}
			alphaText += 50;
			if(alphaText > 255) {
				alphaText = 255;
			}
			flipAngle += 20;
			if (flipAngle > 360) {
				flipAngle = flipAngle - 360;
			}
			scale += 0.1f;
			if (scale > 1) {
				scale = 1;
				angle = 0;
				flipAngle = 0;
				alpha = 255;
				direction = 0;
				state = 4;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With DOWNLOAD_FRAME_COST 2, the tick goes 1 then 2; at 2 it resets and the image index
	 * advances, so each image lasts two draws.
	 */
	private void advanceDownloadFrame() {
		downloadFrameTick++;
		if (downloadFrameTick > DOWNLOAD_FRAME_COST - 1) {
			downloadFrameTick = 0;
			downloadFrameIndex++;
			if (downloadFrameIndex >= downloadBitmaps.length) {
				downloadFrameIndex = 9;
			}
		}
	}

	/**
	 * evolveAlpha1 grows the first start frame from 0.2 to 1 in eight frames. After that,
	 * evolveAlpha3 swings 255 to 0 and back in steps of 20 (255 - 13*20 = -5, clamped to 0, turns
	 * round), while evolveAlpha2 fades in frame 1 and stays at 255.
	 */
	private void updateEvolveAlpha() {
		evolveAlpha1 += 0.1f;
		if (evolveAlpha1 > 1) {
			evolveAlpha1 = 1;
			if (!evolveReverse) {
				evolveAlpha3 -= 20;
				if (evolveAlpha3 < 0) {
					evolveAlpha3 = 0;
					evolveReverse = true;
				}
			} else {
				evolveAlpha3 += 20;
				if (evolveAlpha3 > 255) {
					evolveAlpha3 = 255;
					evolveReverse = false;
				}

			}

			evolveAlpha2 += 20;
			if (evolveAlpha2 > 255) {
				evolveAlpha2 = 255;
			}
		}
	}

	/**
	 * Each call both advances the animation counters and paints, so animation speed follows the
	 * frame rate. Each state paints back to front: rotating light at double size, magic circle,
	 * centre image, then slots. The two dialogs are painted last so they cover the scene, and not
	 * at all while finishing.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if(finishing) {
			updateCircleScale();
			drawBitmap(canvas, paint, magicCircleBitmap, circleScale, 255,
					centerPos[0], centerPos[1], 0, 0, false, 0);
		} else {
			switch (state) {
			case 0:
				advanceLightRotation();
				drawBitmap(canvas, paint, lightBitmap, 2, 255, centerPos[0],
						centerPos[1], 0, 0, true, lightRotation);
				drawBitmap(canvas, paint, magicCircleBitmap, 1, 255,
						centerPos[0], centerPos[1], 0, 0, false, 0);
				drawBitmap(canvas, paint, moonBitmap, 1, 255, centerPos[0],
						centerPos[1], 0, 0, false, 0);
				drawSlots(camera, matrix, canvas, paint);
				break;
			case 1:
				advanceLightRotation();
				drawBitmap(canvas, paint, lightBitmap, 2, 255, centerPos[0],
						centerPos[1], 0, 0, true, lightRotation);
				drawBitmap(canvas, paint, magicCircleBitmap, 1, 255,
						centerPos[0], centerPos[1], 0, 0, false, 0);
				updateEvolveAlpha();
				drawBitmap(canvas, paint, startEvolveBitmaps[0], evolveAlpha1,
						evolveAlpha3, centerPos[0], centerPos[1], 0, 0, false, 0);
				drawBitmap(canvas, paint, startEvolveBitmaps[1], 1,
						evolveAlpha2, centerPos[0], centerPos[1], 0, 0, false, 0);
				drawSlots(camera, matrix, canvas, paint);
				break;
			case 2:
				advanceLightRotation();
				drawBitmap(canvas, paint, lightBitmap, 2, 255, centerPos[0],
						centerPos[1], 0, 0, true, lightRotation);
				drawBitmap(canvas, paint, magicCircleBitmap, 1, 255,
						centerPos[0], centerPos[1], 0, 0, false, 0);
				advanceDownloadFrame();
				// The download image is centred on the button while the tip background sits lower,
				// at downloadPos.
				drawBitmap(canvas, paint, downloadBitmaps[downloadFrameIndex],
						1, 255, centerPos[0], centerPos[1], 0, 0, false, 0);
				drawBitmap(canvas, paint, downloadTipBitmap, 1, 255,
						downloadPos[0], downloadPos[1], 0, 0, false, 0);
				// The y passed is half the tip background's height below its centre, so the text
				// sits on the lower part of the background.
				drawText(canvas, paint, downloadTip, 1, 255, downloadPos[0],
						downloadPos[1] + (downloadTipBitmap.getHeight() * 0.5f),
						0, 0, titleColor, 24, false);
				drawSlots(camera, matrix, canvas, paint);
				break;
			case 3:
				drawTransition(camera, matrix, canvas, paint);
				break;
			case 4:
				advanceLightRotation();
				drawBitmap(canvas, paint, lightBitmap, 2, 255, centerPos[0],
						centerPos[1], 0, 0, true, lightRotation);
				drawBitmap(canvas, paint, magicCircleBitmap, 1, 255,
						centerPos[0], centerPos[1], 0, 0, false, 0);
				drawBitmap(canvas, paint, resultBitmap, 1, 255, centerPos[0],
						centerPos[1], 0, 0, false, 0);
				// Title sits 0.3 magic circle heights above the centre, the subtitle 0.35 below
				// it, and the footer 0.5 below it.
				drawOutlinedText(
						canvas,
						paint,
						congratsTitle,
						1,
						255,
						centerPos[0],
						centerPos[1] - (magicCircleBitmap.getHeight() * 0.3f),
						0,
						0,
						congratsColor,
						37,
						false,
						3,
						strokeColor);
				drawOutlinedText(
						canvas,
						paint,
						congratsSubtitle,
						1,
						255,
						centerPos[0],
						centerPos[1]
								+ (magicCircleBitmap.getHeight() * 0.35f),
						0, 0, congratsColor, 30, false, 3, strokeColor);
				drawOutlinedText(
						canvas,
						paint,
						congratsFooter,
						1,
						255,
						centerPos[0],
						centerPos[1]
								+ (magicCircleBitmap.getHeight() * 0.5f),
						0, 0, congratsColor, 37, false, 3, strokeColor);
				break;
			default:
				break;
			}
			if (mergePanelShown && mergeListPanel != null) {
				mergeListPanel.draw(camera, matrix, canvas, paint);
			}
			if (speciesPanelShown && speciesPanel != null) {
				speciesPanel.draw(camera, matrix, canvas, paint);
			}
		}
	}

	/**
	 * Direction 0 transforms the whole scene at once: it moves to the centre, scales, applies a
	 * fixed offset, rotates about centerPos, then draws the circle, button and three slot images
	 * with the shared alpha. Direction 1 regrows light and circle and shows the result through
	 * drawBitmapWithCamera. updateTransition runs after painting, so each frame shows the values
	 * from the step before.
	 */
	private void drawTransition(Camera camera, Matrix matrix, Canvas canvas,
			Paint paint) {
		switch (direction) {
		case 0:
			int sc = canvas.save();
			canvas.translate(centerPos[0],
					centerPos[1]);
			canvas.scale(scale, scale);
			canvas.translate(-360, -590);
			canvas.rotate(angle, centerPos[0], centerPos[1]);
			drawBitmap(canvas, paint, lightBitmap, 2, alpha, centerPos[0],
					centerPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, magicCircleBitmap, 1, alpha,
					centerPos[0], centerPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, startEvolveBitmaps[0], 1, alpha, centerPos[0], centerPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap1, 1, alpha,
					slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap2, 1, alpha,
					slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap3, 1, alpha,
					slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			canvas.restoreToCount(sc);
			break;
		case 1:
			drawBitmap(canvas, paint, lightBitmap, scale * 2, alpha,
					centerPos[0], centerPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, magicCircleBitmap, scale, alpha,
					centerPos[0], centerPos[1], 0, 0, false, 0);
			drawBitmapWithCamera(camera, matrix, canvas, paint, resultBitmap, scale,
					alpha, centerPos[0], centerPos[1], 0, 0, false, 0, true, flipAngle);
			drawOutlinedText(
					canvas,
					paint,
					congratsTitle,
					1,
					alphaText,
					centerPos[0],
					centerPos[1] - (magicCircleBitmap.getHeight() * 0.3f),
					0,
					0,
					congratsColor,
					37,
					false,
					3,
					strokeColor);
			drawOutlinedText(canvas, paint, congratsSubtitle,
					1, alphaText, centerPos[0],
					centerPos[1] + (magicCircleBitmap.getHeight() * 0.35f),
					0, 0, congratsColor, 30, false, 3, strokeColor);
			drawOutlinedText(canvas, paint, congratsFooter,
					1, alphaText, centerPos[0],
					centerPos[1] + (magicCircleBitmap.getHeight() * 0.5f),
					0, 0, congratsColor, 37, false, 3, strokeColor);
			break;

		default:
			break;
		}
		updateTransition();
	}

	/**
	 * 255 reaches 0 after 51 steps, and the 52nd step clamps to 0 and turns round, so a full swing
	 * takes about 104 frames.
	 */
	private void updatePulse() {
		if (pulseReverse) {
			pulseAlpha += 5;
			if (pulseAlpha > 255) {
				pulseAlpha = 255;
				pulseReverse = false;
			}
		} else {
			pulseAlpha -= 5;
			if (pulseAlpha < 0) {
				pulseAlpha = 0;
				pulseReverse = true;
			}
		}
	}

	/**
	 * The waiting slot draws circle frames 0 and 1 with pulseAlpha and 255 - pulseAlpha, so their
	 * alphas always add to 255. Slots after it show the locked frame, and slots before it show the
	 * chosen species bitmaps. Labels sit 0.25 circle heights below each slot centre.
	 */
	private void drawSlots(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		/* 每次绘制都改变闪烁..
		 * */
		updatePulse();
		switch (stage) {
		case 0:
			drawBitmap(canvas, paint, circleBitmaps[0], 1, pulseAlpha,
					slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[1], 1, 255 - pulseAlpha,
					slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[2], 1, 255,
					slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[2], 1, 255,
					slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			
			drawText(canvas, paint, "Pet",  1, 255, slotPositions[0][0], slotPositions[0][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			drawText(canvas, paint, "Item", 1, 255, slotPositions[1][0], slotPositions[1][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			drawText(canvas, paint, "Item", 1, 255, slotPositions[2][0], slotPositions[2][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			
			break;
		case 1:
			drawBitmap(canvas, paint, speciesBitmap1, 1, 255, slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[0], 1, pulseAlpha,
					slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[1], 1, 255 - pulseAlpha,
					slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[2], 1, 255,
					slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			
			drawText(canvas, paint, "Item", 1, 255, slotPositions[1][0], slotPositions[1][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			drawText(canvas, paint, "Item", 1, 255, slotPositions[2][0], slotPositions[2][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			break;
		case 2:
			drawBitmap(canvas, paint, speciesBitmap1, 1, 255, slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap2, 1, 255, slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[0], 1, pulseAlpha,
					slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, circleBitmaps[1], 1, 255 - pulseAlpha,
					slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			
			drawText(canvas, paint, "Item", 1, 255, slotPositions[2][0], slotPositions[2][1] + circleBitmaps[0].getHeight() * 0.25f,
					0, 0, labelColorBlue, 30, false);
			break;
		case 3:
			drawBitmap(canvas, paint, speciesBitmap1, 1, 255, slotPositions[0][0], slotPositions[0][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap2, 1, 255, slotPositions[1][0], slotPositions[1][1], 0, 0, false, 0);
			drawBitmap(canvas, paint, speciesBitmap3, 1, 255, slotPositions[2][0], slotPositions[2][1], 0, 0, false, 0);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Open dialogs get the event first, the download dialog before the merge list, and the method
	 * returns true only when one of them uses it. Otherwise only ACTION_DOWN is handled, and the
	 * method then returns false. All three slots use circleBitmaps[0] for their hit area.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		if (speciesPanelShown && speciesPanel != null) {
			result = result | speciesPanel.onTouchEvent(event);
			if (result) {
				return result;
			}
		}
		if (mergePanelShown && mergeListPanel != null) {
			result = result | mergeListPanel.onTouchEvent(event);
			if (result) {
				return result;
			}
		}

		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (finishing) {
				return false;
			}
			boolean slot1 = hitTest(circleBitmaps[0], slotPositions[0][0],
					slotPositions[0][1], x, y);
			boolean slot2 = hitTest(circleBitmaps[0], slotPositions[1][0],
					slotPositions[1][1], x, y);
			boolean slot3 = hitTest(circleBitmaps[0], slotPositions[2][0],
					slotPositions[2][1], x, y);
			boolean btn = hitTest(startEvolveBitmaps[0], centerPos[0],
					centerPos[1], x, y);

			if (state == 2) {
				// 下载中不响应点击,不改变state
				break ;
			} else if (state == 0 || state == 1) {
				// Slots are tested in order, so an overlap goes to the earlier slot. Slot 2 opens
				// only after a pet is chosen and slot 3 only after slot 2, each with ids from
				// ServerDataQuery filtered by the earlier choices.
				if (slot1) {
					sendRefreshMessage();
					mergeSlot = 0;
					mergeListPanel = null;
					List<Integer> fromSpeciesList = ServerDataQuery
							.getFromIds(GameHelper.getContext());
					mergeListPanel = new MergeSelectDialog(fromSpeciesList, 0);
					mergeListPanel.setListener(this);
					setMergePanelShown(true);
					break;
				} else if (slot2 && species1Id != -1) {
					sendRefreshMessage();
					mergeSlot = 1;
					mergeListPanel = null;
					List<Integer> toSpeciesList = ServerDataQuery
							.getPropOneIds(GameHelper.getContext(), species1Id);
					mergeListPanel = new MergeSelectDialog(toSpeciesList, 1);
					mergeListPanel.setListener(this);
					setMergePanelShown(true);
					break;
				} else if (slot3 && species2Id != -1) {
					sendRefreshMessage();
					mergeSlot = 2;
					mergeListPanel = null;
					List<Integer> toSpeciesList = ServerDataQuery
							.getPropTwoIds(GameHelper.getContext(), species1Id,
									species2Id);
					mergeListPanel = new MergeSelectDialog(toSpeciesList, 1);
					mergeListPanel.setListener(this);
					setMergePanelShown(true);
					break;
				}
			}
			// The result id comes from all three choices. Ids 1 and 2, and any species whose files
			// ServerDataHelper reports ready, go straight to state 2 and send the success
			// broadcast themselves, so the receiver runs the same state 2 to 3 path as a real
			// download. Otherwise DownloadDialog asks first, and onResult starts the fetch.
			if (btn && state == 1) {
				resultSpeciesId = ServerDataQuery.getToId(
						GameHelper.getContext(), species1Id, species2Id,
						species3Id);
				resultBitmap = PetBitmapProvider.getInstance().getPetDex(resultSpeciesId);
				if (resultSpeciesId != 1 && resultSpeciesId != 2) {
					if (ServerDataHelper.isSourceReady(
							GameHelper.getContext(), resultSpeciesId)) {
						state = 2;
						downloadFrameIndex = 0;
						Intent intent = new Intent(
								"com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS");
						intent.putExtra("extra_code", resultSpeciesId);
						GameHelper.getContext().sendBroadcast(intent);
					} else {
						speciesPanel = new DownloadDialog(handler, this);
						speciesPanelShown = true;
						speciesPanel.setVisible(speciesPanelShown);
					}
				} else {
					state = 2;
					downloadFrameIndex = 0;
					Intent intent = new Intent(
							"com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS");
					intent.putExtra("extra_code", resultSpeciesId);
					GameHelper.getContext().sendBroadcast(intent);
				}
			} else if (btn && state == 4) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 40038;
					msg.arg1 = resultSpeciesId;
					handler.sendMessage(msg);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	private void sendRefreshMessage() {
		EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(60003);
	}

	/**
	 * Translates so that the scaled bitmap's centre lands on (centerX + offsetX, centerY +
	 * offsetY); for example, a 100-px bitmap at scale 2 centred on x = 360 is drawn from x = 260.
	 * The rotation pivots on the unscaled bitmap centre because it is applied after canvas.scale.
	 * The alpha is clamped to 0..255, and the paint is set back to 255 because one Paint is shared
	 * by every draw.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float centerX, float centerY, float offsetX,
			float offsetY, boolean customRotate, int rotateAngle) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int sc = canvas.save();
			canvas.translate(
					centerX - ((bitmap.getWidth() * scale) / 2) + offsetX,
					centerY - ((bitmap.getHeight() * scale) / 2) + offsetY);
			canvas.scale(scale, scale);
			if (customRotate) {
				canvas.rotate(rotateAngle, bitmap.getWidth() * 0.5f,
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
			paint.setAlpha(255);
			canvas.restoreToCount(sc);
		}
	}

	/**
	 * Translates to the centre before the Camera rotation so the Y-axis turn pivots on the
	 * bitmap's middle, then shifts by half the scaled size to draw. camera.save and restore keep
	 * the shared Camera unchanged for later callers.
	 */
	private void drawBitmapWithCamera(Camera camera, Matrix matrix, Canvas canvas,
			Paint paint, Bitmap bitmap, float scale, int alpha, float centerX,
			float centerY, float offsetX, float offsetY, boolean customRotate,
			int rotateAngle, boolean camX, int camAngle) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int sc = canvas.save();
			canvas.translate(centerX, centerY);
			
			if (camX) {
				cameraMatrix.set(matrix);
				camera.save();
				camera.rotateY(camAngle);
				camera.getMatrix(cameraMatrix);
				canvas.concat(cameraMatrix);
				camera.restore();
				cameraMatrix.reset();
			}
			canvas.translate(-(bitmap.getWidth() * scale) / 2 + offsetX,
					-(bitmap.getHeight() * scale) / 2 + offsetY);
			
			canvas.scale(scale, scale);
			if (customRotate) {
				canvas.rotate(rotateAngle, bitmap.getWidth() * 0.5f,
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
			paint.setAlpha(255);
			canvas.restoreToCount(sc);
		}
	}

	/**
	 * With isCenter false, the text is centred on x using measureText, and its baseline is placed
	 * half a text height above centerY. With isCenter true, the point is used as the text origin.
	 */
	private void drawText(Canvas c, Paint p, String text, float scale,
			int alpha, float centerX, float centerY, float offsetX,
			float offsetY, int color, float textSize, boolean isCenter) {
		int sc = c.save();
		p.setTextSize(textSize);
		if (isCenter) {
			c.translate(centerX + offsetX, centerY + offsetY);
		} else {
			c.translate((centerX - (p.measureText(text) / 2)) + offsetX,
					(centerY - (getTextHeight(textSize) / 2)) + offsetY);
		}
		c.scale(scale, scale);
		if (alpha < 0) {
			p.setAlpha(0);
		} else if (alpha > 255) {
			p.setAlpha(255);
		} else {
			p.setAlpha(alpha);
		}
		p.setColor(color);
		c.drawText(text, 0, 0, p);
		p.setAlpha(255);
		c.restoreToCount(sc);
	}

	/**
	 * Builds a fresh Paint with only the size set, so the height uses the default typeface; the
	 * result is descent minus ascent, rounded up.
	 */
	public float getTextHeight(float textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();

		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Fakes an outline by drawing the text eight times in strokeColor, moved by strokeWidth in
	 * each straight and diagonal direction (3 px for all callers here), then drawing it once in
	 * color on top. Both passes use the same clamped alpha.
	 */
	private void drawOutlinedText(Canvas c, Paint p, String text, float scale,
			int alpha, float centerX, float centerY, float offsetX,
			float offsetY, int color, float textSize, boolean isCenter,
			float strokeWidth, int strokeColor) {
		int sc = c.save();
		p.setTextSize(textSize);
		if (isCenter) {
			c.translate(centerX + offsetX, centerY + offsetY);
		} else {
			c.translate((centerX - (p.measureText(text) / 2)) + offsetX,
					(centerY - (getTextHeight(textSize) / 2)) + offsetY);
		}
		c.scale(scale, scale);
		p.setColor(strokeColor);
		if (alpha < 0) {
			p.setAlpha(0);
		} else if (alpha > 255) {
			p.setAlpha(255);
		} else {
			p.setAlpha(alpha);
		}
		c.drawText(text, 0, -strokeWidth, p);
		c.drawText(text, 0, strokeWidth, p);
		c.drawText(text, -strokeWidth, 0, p);
		c.drawText(text, strokeWidth, 0, p);
		c.drawText(text, strokeWidth, strokeWidth, p);
		c.drawText(text, strokeWidth, -strokeWidth, p);
		c.drawText(text, -strokeWidth, strokeWidth, p);
		c.drawText(text, -strokeWidth, -strokeWidth, p);

		p.setColor(color);
		if (alpha < 0) {
			p.setAlpha(0);
		} else if (alpha > 255) {
			p.setAlpha(255);
		} else {
			p.setAlpha(alpha);
		}
		c.drawText(text, 0, 0, p);
		p.setAlpha(255);
		c.restoreToCount(sc);
	}

	/**
	 * Centres and bitmap sizes are in design units and touches in screen pixels, so both are
	 * multiplied by uniformScale. For example, with a scale of 1.5, a centre of 360 and a width of
	 * 200, x hits when |540 - x| <= 150; the same test runs on y.
	 */
	public boolean hitTest(Bitmap bitmap, float centerX, float centerY,
			float x, float y) {

		if (bitmap != null) {

			if (Math.abs((GameHelper.uniformScale * centerX) - x) <= (GameHelper.uniformScale * (bitmap
					.getWidth() * 0.5f))
					&& Math.abs((GameHelper.uniformScale * centerY) - y) <= (GameHelper.uniformScale * (bitmap
							.getHeight() * 0.5f))) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Only a true answer starts fetching files for resultSpeciesId and enters state 2. A false
	 * answer leaves state 1, so the button can be pressed again.
	 */
	@Override
	public void onResult(boolean result) {
		if (result) {
			GetDataManager.getInstance(GameHelper.getContext())
					.downloadSpeciesSource(resultSpeciesId);
			state = 2;
			downloadFrameIndex = 0;
		}
	}

	/**
	 * -1 closes the list with no change. Picking an earlier slot clears every later slot and
	 * returns to state 0. Filling slot 3 enters state 1 and restarts the start frame animation
	 * from its beginning.
	 */
	@Override
	public void onSelected(int selectIndex) {
		if (selectIndex == -1) {
			setMergePanelShown(false);
		} else {
			switch (mergeSlot) {
			case 0:
				species1Id = selectIndex;
				speciesBitmap1 = PetBitmapProvider.getInstance().getPetMergeCircle(species1Id);
				stage = 1;
				speciesBitmap2 = null;
				species2Id = -1;
				speciesBitmap3 = null;
				species3Id = -1;
				state = 0;
				break;
			case 1:
				species2Id = selectIndex;
				speciesBitmap2 = PetBitmapProvider.getInstance().getItemMergeCircle(species2Id);
				stage = 2;
				speciesBitmap3 = null;
				species3Id = -1;
				state = 0;
				break;
			case 2:
				species3Id = selectIndex;
				speciesBitmap3 = PetBitmapProvider.getInstance().getItemMergeCircle(species3Id);
				stage = 3;
				state = 1;
				evolveAlpha1 = 0.2f;
				evolveAlpha3 = 255;
				evolveReverse = false;
				evolveAlpha2 = 0;
				break;

			default:
				break;
			}
			setMergePanelShown(false);
		}
	}

	/**
	 * The flag is always stored, and it is passed on to the list only if one exists yet.
	 */
	public void setMergePanelShown(boolean show) {
		this.mergePanelShown = show;
		if (mergeListPanel != null) {
			mergeListPanel.setVisible(this.mergePanelShown);
		}
	}

	/**
	 * Guarded by the null check, so repeated calls register only one receiver until destroy clears
	 * it.
	 */
	private void registerReceiver() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null
							&& action
									.equals("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS")) {
						Tracker tracker = GoogleAnalytics.getInstance(GameHelper.getContext())
								.getTracker(GameHelper.getContext().getString(R.string.ga_trackingId));
						
						String category = GameHelper.getContext().getString(R.string.evolution_catagory);
						String event = GameHelper.getContext().getString(R.string.evolution_action_code);
						int code = intent.getIntExtra("extra_code", -1);
						// A success counts only for the current result and only while in state 2,
						// so a repeated or unrelated broadcast changes nothing. It passes -1 to
						// addInt under both item ids, marks the result species and adds 1 to its
						// count, plays sound 101 if StatusFlags' flag8 is set, and sends an
						// analytics event.
						if (code != -1 && code == resultSpeciesId) {
							switch (state) {
							case 2:
								state = 3;
								EggPreferences eggPreferences = new EggPreferences(
										GameHelper.getContext());
								eggPreferences.addInt("" + species2Id, -1);
								eggPreferences.addInt("" + species3Id, -1);
								SpeciesPreferences speciesPreferences = new SpeciesPreferences(
										GameHelper.getContext());
								speciesPreferences.putBoolean(
										"" + resultSpeciesId, true);
								speciesPreferences.addCount(
										"" + resultSpeciesId, 1);
								if (StatusFlags.getInstance(
										GameHelper.getContext()).getFlag8()) {
									SoundPlayer.getInstance(
											GameHelper.getContext())
											.playSound(
													101,
													0);
								}
								tracker.trackEvent(category, event, "" + resultSpeciesId, 1L);
								break;
							default:
								break;
							}
						}
					}
					if (action != null
							&& action
									.equals("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_FAILED")) {
						// Returns to state 1 with the slots kept, so the user can retry;
						// skipNextUpdate stops the next restart from wiping them.
						if (handler != null && state == 2) {
							handler.sendEmptyMessage(40045);
							skipNextUpdate = true;
							state = 1;
						}
					}
					if (action != null
							&& action
									.equals("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_LENGTH_SUCCESS")) {
						// The length arrives in bytes; for example, 51200 becomes 50, and the tip
						// reads that value where the template had "XX".
						int length = intent.getIntExtra(
								"extra_length", -1);
						if (length != -1) {
							downloadKb = (float) length / 1024;
							downloadTip = downloadTipTemplate.replace("XX", "" + (int) downloadKb);
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS");
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_FAILED");
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_LENGTH_SUCCESS");
			GameHelper.getContext().registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregisters the receiver and clears the field, so a second call does nothing.
	 */
	public void destroy() {
		if (receiver != null) {
			GameHelper.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

}
