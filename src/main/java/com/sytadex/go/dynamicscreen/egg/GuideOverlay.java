/*
 * Draws a step-by-step tutorial overlay over the game scene and moves it forward on the player's
 * touches and on timers. A public static stage value, 0 to 5, picks what draw paints and which
 * target onTouchEvent accepts. Each stage dims the screen except circular holes around the pet or
 * the buttons, then adds animated finger or reward images and tip text. A hit on the highlighted
 * target moves the stage on, sometimes after a delayed post. The overlay paints only while
 * SceneUtils.isSoundEnabled is false, and a stage-5 touch sets that flag true along with
 * StatusFlags flag 5.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

public class GuideOverlay {
	/**
	 * Current tutorial step, shared by every instance and changed both by touch handling and by
	 * delayed runnables. init resets it to 0, so building a new overlay restarts the guide at the
	 * pet step.
	 */
	public static int stage;
	/**
	 * Semi-transparent black used for the dimming mask. Its own alpha byte gives the translucency,
	 * because the mask helpers call setColor after setAlpha.
	 */
	private static final int overlayColor = Color.parseColor("#77000000");	// ARGB
	
	// fingers
	private static final String[] finger1FrameNames = {"guide_finger1_1", "guide_finger1_2"};
	/**
	 * Each position pair is a fraction of the design width and height, which initPositions turns
	 * into design-space coordinates. They are centers, not corners, since drawImage centers each
	 * bitmap on them.
	 */
	private static final float[] finger1Position = {0.625f, 0.615f};	
	private static final String[] finger2FrameNames = {"guide_finger2_1", "guide_finger2_2"};
	private static final float[] finger2Position = {0.23f, 0.6f};	
	
	/**
	 * Two-frame reward animation shown in stage 4; after its seventh full loop the guide moves to
	 * stage 5.
	 */
	private static final String[] addFullDegreeFrameNames = {"guide_add_full_degree_1", "guide_add_full_degree_2"};
	private static final float[] addFullDegreePosition = {0.4f, 0.325f};
	private static final String[] goldFrameNames = {"guide_gold_1", "guide_gold_2"};
	private static final float[] goldPosition = {0.715f, 0.5f};
	/**
	 * Frame 0 is the normal button; frame 1 is the pressed look, chosen while a stage-5 press
	 * lands on it.
	 */
	private static final String[] gotItFrameNames = {"guide_got_it", "guide_got_it_press"};
	private static final float[] gotItPosition = {0.775f, 0.8f};
	
	// circles
	private static final float[] petCircleBase = {0.5f, 0.58f};
	/**
	 * The three button centers share one y fraction, so they sit on one row. Button 1 is the
	 * target in stages 1 and 2; buttons 2 and 3 are the targets in stage 5.
	 */
	private static final float[] buttonPosition1Base = {0.26f, 0.6725f};
	private static final float[] buttonPosition2Base = {0.571f, 0.6725f};
	private static final float[] buttonPosition3Base = {0.724f, 0.6725f};
	private static final float[] foodCookiePositionBase = {0.215f, 0.6f};
	
	// heart
	private static final float[] heartPositionBase = {0.7f, 0.475f};
	
	// tips
	private static final float[] tipTouchPetPositionBase = {0.5f, 0.45f};
	private static final float[] tipTouchPositionBase = {0.5f, 0.5f};
	private static final float[] tipFeedPositionBase = {0.5f, 0.45f};
	private static final float[] tipAfterFeedPositionBase = {0.5f, 0.5f};
	private static final float[] gameArrowPositionBase = {0.375f, 0.6f};
	private static final float[] sleepArrowPositionBase = {0.8f, 0.515f};
	private static final float[] gameTextPositionBase = {0.35f, 0.53f};
	private static final float[] sleepTextPositionBase = {0.725f, 0.35f};
	private static final float[] sleepTextPosition2Base = {0.725f, 0.4f};
	
	// pet frames
	private int petFrameIndex;
	/**
	 * Counts draw calls between frame changes; see advancePetFrame.
	 */
	private int petFrameTick;
	/**
	 * Filled from finger1FrameNames in loadBitmaps and drawn at finger1Pos in stage 0.
	 */
	private Bitmap[] petFrames;
	
	// finger2 frames
	private int finger2FrameIndex;
	private int finger2FrameTick;
	private Bitmap[] finger2Frames;
	
	// add full degree frames
	private int addFullDegreeFrameIndex;
	private int addFullDegreeTick;
	private Bitmap[] addFullDegreeFrames;
	/**
	 * Number of completed loops of the reward animation in stage 4.
	 */
	private int addFullDegreeCycles;
	
	// gold frames
	private int goldFrameIndex;
	private int goldTick;
	private Bitmap[] goldFrames;
	private Bitmap[] gotItFrames;
	
	// bitmaps
	private Bitmap petCircleBitmap;
	private Bitmap buttonCircleBitmap;
	private Bitmap heartBitmap;
	private Bitmap gameArrowBitmap;
	private Bitmap sleepArrowBitmap;
	private Bitmap foodCookieCircleBitmap;
	
	// positions
	private float[] finger1Pos = new float[2];
	private float[] finger2Pos = new float[2];
	private float[] addFullDegreePos = new float[2];
	private float[] goldPos = new float[2];
	private float[] gotItPos = new float[2];
	private float[] petCirclePos = new float[2];
	private float[] buttonPos1 = new float[2];
	private float[] buttonPos2 = new float[2];
	private float[] buttonPos3 = new float[2];
	private float[] foodCookiePos = new float[2];
	private float[] heartPos = new float[2];
	/**
	 * Fallback texts; loadTexts replaces each one with a string resource during construction.
	 */
	private String tipTouchPet1 = "Say HI To";
	private float[] tipTouchPetPos = new float[2];
	private String tipTouchPet2 = "& Touch it~";
	private float[] tipTouchPos = new float[2];
	private String tipFeed1 = "Give";
	private String tipFeed2 = "a biscuit\uff5e";
	private float[] tipFeedPos = new float[2];
	private String tipAfterFeed = "gets stronger now!";
	private float[] tipAfterFeedPos = new float[2];
	private float[] gameArrowPos = new float[2];
	private String tipGame = "Play game to earn Gold";
	private float[] gameTextPos = new float[2];
	private String tipSleep1 = "Lull";
	private String tipSleep2 = "to sleep";
	private float[] sleepArrowPos = new float[2];
	private String tipSleep3 = "when you're away";
	private float[] sleepTextPos = new float[2];
	private float[] sleepTextPos2 = new float[2];
	
	// circles
	private Path circlePath;
	
	// got-it button frame
	private int gotItIndex;
	
	// handler
	private Handler handler;
	
	// trigger
	private boolean guideTriggered;
	
	// properties
	private String userName;
	
	/**
	 * Keeps the handler, then prepares state, texts, bitmaps and positions. The pet name is read
	 * once here, so a later rename is not shown by this overlay.
	 */
	public GuideOverlay(Handler handler) {
		this.handler = handler;
		init();
		loadTexts();
		loadBitmaps();
		initPositions();
	}
	
	/**
	 * Resets every animation counter and the touch latch, and restarts the shared stage at 0.
	 */
	private void init() {
		resetPetFrames();
		resetFinger2Frames();
		resetAddFullDegreeFrames();
		resetGoldFrames();
		gotItIndex = 0;
		guideTriggered = false;
		circlePath = new Path();
		userName = PetStateStore.getInstance(GameHelper.getContext()).getPetName();
		stage = 0;
	}
	
	/**
	 * Replaces the built-in tip texts with localized resources from the game context.
	 */
	private void loadTexts() {
		tipTouchPet1 = GameHelper.getContext().getString(R.string.guide_tip_touch_pet1);
		tipTouchPet2 = GameHelper.getContext().getString(R.string.guide_tip_touch_pet2);
		tipFeed1 = GameHelper.getContext().getString(R.string.guide_tip_feed_cookie1);
		tipFeed2 = GameHelper.getContext().getString(R.string.guide_tip_feed_cookie2);
		tipAfterFeed = GameHelper.getContext().getString(R.string.guide_tip_after_feed_cookie);
		tipGame = GameHelper.getContext().getString(R.string.guide_tip_game);
		tipSleep1 = GameHelper.getContext().getString(R.string.guide_tip_sleep_1_1);
		tipSleep2 = GameHelper.getContext().getString(R.string.guide_tip_sleep_1_2);
		tipSleep3 = GameHelper.getContext().getString(R.string.guide_tip_sleep_2);
	}
	
	private void resetPetFrames() {
		petFrameIndex = 0;
		petFrameTick = 0;
	}
	
	private void resetFinger2Frames() {
		finger2FrameIndex = 0;
		finger2FrameTick = 0;
	}
	
	private void resetAddFullDegreeFrames() {
		addFullDegreeFrameIndex = 0;
		addFullDegreeTick = 0;
		addFullDegreeCycles = 0;
	}
	
	private void resetGoldFrames() {
		goldFrameIndex = 0;
		goldTick = 0;
	}
	
	/**
	 * Flips the frame on every second call. The tick goes from 0 to 1 with no change, then from 1
	 * to 2, which passes the test, clears the tick and steps the index, wrapping to 0 past the
	 * last frame. With two frames a full loop takes four draw calls.
	 */
	private void advancePetFrame() {
		petFrameTick++;
		if (petFrameTick > 1) {
			petFrameTick = 0;
			petFrameIndex++;
			if (petFrameIndex >= petFrames.length) {
				petFrameIndex = 0;
			}
		}
	}
	
	private void advanceFinger2Frame() {
		finger2FrameTick++;
		if (finger2FrameTick > 1) {
			finger2FrameTick = 0;
			finger2FrameIndex++;
			if (finger2FrameIndex >= finger2Frames.length) {
				finger2FrameIndex = 0;
			}
		}
	}
	
	/**
	 * Same two-call pacing as advancePetFrame, but each wrap to frame 0 also counts one loop.
	 */
	private void advanceAddFullDegreeFrame() {
		addFullDegreeTick++;
		if (addFullDegreeTick > 1) {
			addFullDegreeTick = 0;
			addFullDegreeFrameIndex++;
			if (addFullDegreeFrameIndex >= addFullDegreeFrames.length) {
				addFullDegreeFrameIndex = 0;
				addFullDegreeCycles++;
				// The check runs after the increment, so the seventh completed loop, about 28 draw
				// calls into stage 4, switches the shared stage to 5.
				if (addFullDegreeCycles > 6) {
					stage = 5;
				}
			}
		}
	}
	
	private void advanceGoldFrame() {
		goldTick++;
		if (goldTick > 1) {
			goldTick = 0;
			goldFrameIndex++;
			if (goldFrameIndex >= goldFrames.length) {
				goldFrameIndex = 0;
			}
		}
	}
	
	/**
	 * Converts each fraction pair to design coordinates, x by designWidth and y by designHeight;
	 * with a design width of 720, finger1's 0.625 gives 450. hitTest later multiplies these values
	 * by uniformScale to compare them with screen touches.
	 */
	private void initPositions() {
		finger1Pos[0] = GameHelper.designWidth * finger1Position[0];
		finger1Pos[1] = GameHelper.designHeight * finger1Position[1];
		finger2Pos[0] = GameHelper.designWidth * finger2Position[0];
		finger2Pos[1] = GameHelper.designHeight * finger2Position[1];
		petCirclePos[0] = GameHelper.designWidth * petCircleBase[0];
		petCirclePos[1] = GameHelper.designHeight * petCircleBase[1];
		buttonPos1[0] = GameHelper.designWidth * buttonPosition1Base[0];
		buttonPos1[1] = GameHelper.designHeight * buttonPosition1Base[1];
		buttonPos2[0] = GameHelper.designWidth * buttonPosition2Base[0];
		buttonPos2[1] = GameHelper.designHeight * buttonPosition2Base[1];
		buttonPos3[0] = GameHelper.designWidth * buttonPosition3Base[0];
		buttonPos3[1] = GameHelper.designHeight * buttonPosition3Base[1];
		foodCookiePos[0] = GameHelper.designWidth * foodCookiePositionBase[0];
		foodCookiePos[1] = GameHelper.designHeight * foodCookiePositionBase[1];
		heartPos[0] = GameHelper.designWidth * heartPositionBase[0];
		heartPos[1] = GameHelper.designHeight * heartPositionBase[1];
		tipTouchPetPos[0] = GameHelper.designWidth * tipTouchPetPositionBase[0];
		tipTouchPetPos[1] = GameHelper.designHeight * tipTouchPetPositionBase[1];
		tipTouchPos[0] = GameHelper.designWidth * tipTouchPositionBase[0];
		tipTouchPos[1] = GameHelper.designHeight * tipTouchPositionBase[1];
		tipFeedPos[0] = GameHelper.designWidth * tipFeedPositionBase[0];
		tipFeedPos[1] = GameHelper.designHeight * tipFeedPositionBase[1];
		tipAfterFeedPos[0] = GameHelper.designWidth * tipAfterFeedPositionBase[0];
		tipAfterFeedPos[1] = GameHelper.designHeight * tipAfterFeedPositionBase[1];
		gameArrowPos[0] = GameHelper.designWidth * gameArrowPositionBase[0];
		gameArrowPos[1] = GameHelper.designHeight * gameArrowPositionBase[1];
		sleepArrowPos[0] = GameHelper.designWidth * sleepArrowPositionBase[0];
		sleepArrowPos[1] = GameHelper.designHeight * sleepArrowPositionBase[1];
		gameTextPos[0] = GameHelper.designWidth * gameTextPositionBase[0];
		gameTextPos[1] = GameHelper.designHeight * gameTextPositionBase[1];
		sleepTextPos[0] = GameHelper.designWidth * sleepTextPositionBase[0];
		sleepTextPos[1] = GameHelper.designHeight * sleepTextPositionBase[1];
		sleepTextPos2[0] = GameHelper.designWidth * sleepTextPosition2Base[0];
		sleepTextPos2[1] = GameHelper.designHeight * sleepTextPosition2Base[1];
		addFullDegreePos[0] = GameHelper.designWidth * addFullDegreePosition[0];
		addFullDegreePos[1] = GameHelper.designHeight * addFullDegreePosition[1];
		goldPos[0] = GameHelper.designWidth * goldPosition[0];
		goldPos[1] = GameHelper.designHeight * goldPosition[1];
		gotItPos[0] = GameHelper.designWidth * gotItPosition[0];
		gotItPos[1] = GameHelper.designHeight * gotItPosition[1];
	}
	
	/**
	 * Fetches every frame and overlay image by name from the shared bitmap cache. The arrays and
	 * bitmaps are assigned only when the cache instance is non-null, and each draw helper skips a
	 * bitmap that is null or recycled.
	 */
	private void loadBitmaps() {
		final RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {
			petFrames = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				petFrames[i] = bitmapCache.getBitmap(finger1FrameNames[i]);
			}
			finger2Frames = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				finger2Frames[i] = bitmapCache.getBitmap(finger2FrameNames[i]);
			}
			addFullDegreeFrames = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				addFullDegreeFrames[i] = bitmapCache.getBitmap(addFullDegreeFrameNames[i]);
			}
			goldFrames = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				goldFrames[i] = bitmapCache.getBitmap(goldFrameNames[i]);
			}
			gotItFrames = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				gotItFrames[i] = bitmapCache.getBitmap(gotItFrameNames[i]);
			}
			petCircleBitmap = bitmapCache.getBitmap("guide_pet_circle");
			buttonCircleBitmap = bitmapCache.getBitmap("guide_button_circle");
			heartBitmap = bitmapCache.getBitmap("guide_heart");
			gameArrowBitmap = bitmapCache.getBitmap("guide_game_arrow");
			sleepArrowBitmap = bitmapCache.getBitmap("guide_sleep_arrow");
			foodCookieCircleBitmap = bitmapCache.getBitmap("guide_button_food_cookie_circle");
		}
	}
	
	/**
	 * Paints the current stage on top of the scene, always starting with the mask or the fill so
	 * that the highlighted images and text stay undimmed. The animation counters advance inside
	 * draw, so their speed follows the frame rate.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// Once a stage-5 touch sets this flag true, nothing more is drawn.
		if (!SceneUtils.isSoundEnabled) {
			switch (stage) {
				case 0:
					// Dims everything except a hole around the pet; the ring image drawn next
					// covers the edge of the hole.
					drawCircleMask(canvas, GuideOverlay.overlayColor, petCircleBitmap, paint, 1, 
							255, petCirclePos[0], petCirclePos[1], 0, 0);
					drawImage(canvas, paint, petCircleBitmap, 
							1, 255, petCirclePos[0], petCirclePos[1], 0, 0, false, 0);
					// Advancing before drawing means this call already shows the new frame index.
					advancePetFrame();
					drawImage(canvas, paint, petFrames[petFrameIndex], 
							1, 255, finger1Pos[0], finger1Pos[1], 0, 0, false, 0);
					// The pet name is inserted after the first tip piece, e.g. "Say HI To"
					// followed by a space and the name.
					drawText(canvas, paint, tipTouchPet1 + " " + userName, 1, 255, 
							tipTouchPetPos[0], tipTouchPetPos[1], 0, 0, Color.WHITE, 40, false);
					drawText(canvas, paint, tipTouchPet2, 1, 255, 
							tipTouchPos[0], tipTouchPos[1], 0, 0, Color.WHITE, 40, false);
					drawImage(canvas, paint, heartBitmap, 
							1, 255, heartPos[0], heartPos[1], 0, 0, false, 0);
					break;
				case 1:
					drawCircleMask(canvas, GuideOverlay.overlayColor, buttonCircleBitmap, paint, 1, 
							255, buttonPos1[0], buttonPos1[1], 0, 0);
					drawImage(canvas, paint, buttonCircleBitmap,
							1, 255, buttonPos1[0], buttonPos1[1], 0, 0, false, 0);
					advanceFinger2Frame();
					drawImage(canvas, paint, finger2Frames[finger2FrameIndex], 
							1, 255, finger2Pos[0], finger2Pos[1], 0, 0, false, 0);
					drawText(canvas, paint, tipFeed1 + " " + userName + " " + tipFeed2, 1, 255,
							tipFeedPos[0], tipFeedPos[1], 0, 0, Color.WHITE, 40, false);
					break;
				case 2:
					// Cuts two holes of different sizes, one at feed button 1 and one at the food
					// cookie, each sized by its own ring bitmap.
					drawDoubleSizedCircleMask(canvas, GuideOverlay.overlayColor, buttonCircleBitmap, 
							foodCookieCircleBitmap, paint, 1, 255, 
							buttonPos1[0], buttonPos1[1], foodCookiePos[0], foodCookiePos[1], 0, 0);
					drawImage(canvas, paint, buttonCircleBitmap,
							1, 255, buttonPos1[0], buttonPos1[1], 0, 0, false, 0);
					drawImage(canvas, paint, foodCookieCircleBitmap,
							1, 255, foodCookiePos[0], foodCookiePos[1], 0, 0, false, 0);
					advanceFinger2Frame();
					drawImage(canvas, paint, finger2Frames[finger2FrameIndex], 
							1, 255, finger2Pos[0], finger2Pos[1] - finger2Frames[0].getHeight(), 0, 0, false, 0);
					drawText(canvas, paint, tipFeed1 + " " + userName + " " + tipFeed2, 1, 255,
							tipFeedPos[0], tipFeedPos[1], 0, 0, Color.WHITE, 40, false);
					break;
				case 3:
					drawCircleMask(canvas, GuideOverlay.overlayColor, petCircleBitmap, paint, 1, 
							255, petCirclePos[0], petCirclePos[1], 0, 0);
					drawImage(canvas, paint, petCircleBitmap, 
							1, 255, petCirclePos[0], petCirclePos[1], 0, 0, false, 0);
					break;
				case 4:
					// Stage 4 has no hole: the whole canvas is dimmed behind the message and the
					// reward animation.
					fillColor(canvas, GuideOverlay.overlayColor);
					drawText(canvas, paint, userName + " " + tipAfterFeed, 1, 255,
							tipAfterFeedPos[0], tipAfterFeedPos[1], 0, 0, Color.WHITE, 40, false);
					// This call can itself move the stage to 5. That takes effect on the next
					// draw, since the image below still comes from the stage-4 frames.
					advanceAddFullDegreeFrame();
					drawImage(canvas, paint, addFullDegreeFrames[addFullDegreeFrameIndex], 
							1, 255, addFullDegreePos[0], addFullDegreePos[1], 0, 0, false, 0);
					break;
				case 5:
					drawDoubleCircleMask(canvas, GuideOverlay.overlayColor, buttonCircleBitmap, paint, 
							1, 255, buttonPos2[0], buttonPos2[1], buttonPos3[0], buttonPos3[1], 0, 0);
					drawImage(canvas, paint, buttonCircleBitmap,
							1, 255, buttonPos2[0], buttonPos2[1], 0, 0, false, 0);
					drawImage(canvas, paint, buttonCircleBitmap,
							1, 255, buttonPos3[0], buttonPos3[1], 0, 0, false, 0);
					drawImage(canvas, paint, gameArrowBitmap,
							1, 255, gameArrowPos[0], gameArrowPos[1], 0, 0, false, 0);
					drawImage(canvas, paint, sleepArrowBitmap,
							1, 255, sleepArrowPos[0], sleepArrowPos[1], 0, 0, false, 0);
					drawText(canvas, paint, tipGame, 1, 255,
							gameTextPos[0], gameTextPos[1], 0, 0, Color.WHITE, 40, false);
					drawText(canvas, paint, tipSleep1 + " " + userName + " " + tipSleep2, 1, 255,
							sleepTextPos[0], sleepTextPos[1], 0, 0, Color.WHITE, 40, false);
					drawText(canvas, paint, tipSleep3, 1, 255,
							sleepTextPos2[0], sleepTextPos2[1], 0, 0, Color.WHITE, 40, false);
					advanceGoldFrame();
					drawImage(canvas, paint, goldFrames[goldFrameIndex], 
							1, 255, goldPos[0], goldPos[1], 0, 0, false, 0);
					// gotItIndex is 1 only between a press on the button and the matching release
					// or cancel.
					drawImage(canvas, paint, gotItFrames[gotItIndex], 
							1, 255, gotItPos[0], gotItPos[1], 0, 0, false, 0);
					break;
			}
		}
	}
	
	/**
	 * On a press, a hit on the current target advances the stage and returns false, while a miss
	 * returns true. Stages 3 and 4 return true for every press, since they wait on a timer or the
	 * animation. Releases and cancels always return false, and moves return true only in stage 2.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				switch (GuideOverlay.stage) {
					case 0:
						// guideTriggered stops repeated taps during the 3-second wait from
						// queueing more transitions to stage 1.
						if (hitTest(petCircleBitmap, petCirclePos[0], petCirclePos[1], x, y) && !guideTriggered) {
							guideTriggered = true;
							// The no-argument Handler posts on the calling thread's looper, so the
							// stage changes when the runnable runs, not at the tap.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									GuideOverlay.stage = 1;
								}
							}, 3000);
							return false;
						}
						// A press outside the pet circle, or any press once the transition is
						// triggered, returns true.
						return true;
					case 1:
						if (hitTest(buttonCircleBitmap, buttonPos1[0], buttonPos1[1], x, y)) {
							GuideOverlay.stage = 2;
							return false;
						}
						return true;
					case 2:
						// The hit box around the cookie uses buttonCircleBitmap's size. Stage 3
						// then shows only the pet circle for 2.5 seconds before stage 4.
						if (hitTest(buttonCircleBitmap, foodCookiePos[0], foodCookiePos[1], x, y)) {
							GuideOverlay.stage = 3;
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									GuideOverlay.stage = 4;
								}
							}, 2500);
							return false;
						} else if (hitTest(buttonCircleBitmap, buttonPos1[0], buttonPos1[1], x, y)) {
							GuideOverlay.stage = 2;
							return false;
						}
						return true;
					case 3:
						return true;
					case 4:
						return true;
					case 5:
						// All three tests run before any branch, so a press on Got it or on button
						// 2 or 3 finishes the guide.
						final boolean gotItClicked = hitTest(gotItFrames[0], gotItPos[0], gotItPos[1], x, y);
						final boolean checkButton2 = hitTest(buttonCircleBitmap, buttonPos2[0], buttonPos2[1], x, y);
						final boolean checkButton3 = hitTest(buttonCircleBitmap, buttonPos3[0], buttonPos3[1], x, y);
						// Setting isSoundEnabled stops draw from painting the overlay from the
						// next frame on; flag 5 is set on the StatusFlags instance.
						if (gotItClicked || checkButton2 || checkButton3) {
							StatusFlags.getInstance(GameHelper.getContext()).setFlag5(true);
							SceneUtils.isSoundEnabled = true;
						}
						// A Got it hit shows the pressed frame and returns true, even if it also
						// overlaps a button. A hit on a button alone returns false, and any other
						// press returns true.
						if (gotItClicked) {
							gotItIndex = 1;
							return true;
						} else {
							gotItIndex = 0;
							if (checkButton2 || checkButton3) {
								return false;
							}
						}
						return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Releasing or cancelling always restores the normal Got it frame.
				gotItIndex = 0;
				return false;
			default:
				return false;
		}
		
		// Reached for moves, and for presses only when stage is outside 0 to 5.
		switch (GuideOverlay.stage) {
			case 0:
				break;
			case 2:
				return true;
			default:
				break;
		}
		
		return false;
	}
	
	/**
	 * Accepts a touch inside a box centered on the scaled position, whose half-size is 40% of the
	 * scaled bitmap size, i.e. 80% of the image. For a 100-pixel-wide bitmap at center x 200 and
	 * uniformScale 1.5, the center becomes 300 and any x from 240 to 360 passes. A null bitmap
	 * never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float posX, float posY, float x, float y) {
		if (bitmap != null) {
			if ((Math.abs(posX * GameHelper.uniformScale - x) <= 
					(bitmap.getWidth() * GameHelper.uniformScale * 0.4f))
						&&
					(Math.abs(posY * GameHelper.uniformScale - y) <= 
							(bitmap.getHeight() * GameHelper.uniformScale * 0.4f))) {
				return true;
			}
		}
		return false;
	}
	
	private void drawImage(Canvas canvas, Paint paint, Bitmap image, float scale, int alpha,
			float centerX, float centerY, float xOffset, float yOffset,
			boolean withRotation, int rotateAngle) {
		if (image == null || image.isRecycled()) {
			return;
		}
		
		final int saveCount = canvas.save();
		
		// Subtracting half the bitmap size (integer division) makes centerX and centerY the image
		// center; e.g. a 101-pixel width shifts the image left by 50.
		canvas.translate(centerX - image.getWidth() / 2 + xOffset, centerY - image.getHeight() / 2 + yOffset);
		// Scaling after the translate scales about the image's top-left corner, so a scale other
		// than 1 moves the image off its center.
		canvas.scale(scale, scale);
		if (withRotation) {
			canvas.rotate(rotateAngle, image.getWidth() * 0.5f, image.getHeight() * 0.5f);
		}
		
		// Alpha is clamped to 0..255 for this draw and put back to 255 afterwards, since the same
		// Paint is shared with later calls.
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		canvas.drawBitmap(image, 0, 0, paint);
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Fills the whole canvas except one circle with color. The circle's radius is half the ring
	 * bitmap's width minus 3, so a 120-pixel ring leaves a 57-pixel hole that the ring drawn on
	 * top overlaps.
	 */
	private void drawCircleMask(Canvas canvas, int color, Bitmap image, Paint paint, float scale, int alpha,
			float centerX, float centerY, float xOffset, float yOffset) {
		if (image == null || image.isRecycled()) {
			return;
		}
		
		final int saveCount = canvas.save();
		
		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		// setColor replaces the whole ARGB value, so the mask's transparency comes from color, not
		// from the alpha set above.
		paint.setColor(color);
		circlePath.reset();
		circlePath.addCircle(centerX, centerY, image.getWidth() / 2 - 3, Path.Direction.CCW);
		// INVERSE_WINDING fills the area outside the circle, so the circle becomes a hole in the
		// dimmed layer.
		circlePath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(circlePath, paint);
		
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Like drawCircleMask, but cuts two holes of equal radius from one path. Where the holes
	 * overlap, the winding stays nonzero, so the overlap also remains clear.
	 */
	private void drawDoubleCircleMask(Canvas canvas, int color, Bitmap image, Paint paint, float scale, int alpha,
			float centerX1, float centerY1, float centerX2, float centerY2, float xOffset, float yOffset) {
		if (image == null || image.isRecycled()) {
			return;
		}
		
		final int saveCount = canvas.save();
		
		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		paint.setColor(color);
		circlePath.reset();
		circlePath.addCircle(centerX1, centerY1, image.getWidth() / 2 - 3, Path.Direction.CCW);
		circlePath.addCircle(centerX2, centerY2, image.getWidth() / 2 - 3, Path.Direction.CCW);
		circlePath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(circlePath, paint);
		
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Like drawDoubleCircleMask, but each hole takes its radius from its own bitmap. If either
	 * bitmap is missing or recycled, nothing is drawn, not even the dim layer.
	 */
	private void drawDoubleSizedCircleMask(Canvas canvas, int color, Bitmap image1, Bitmap image2, Paint paint, float scale, int alpha,
			float centerX1, float centerY1, float centerX2, float centerY2, float xOffset, float yOffset) {
		if (image1 == null || image1.isRecycled()
				|| image2 == null || image2.isRecycled()) {
			return;
		}
		
		final int saveCount = canvas.save();
		
		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		paint.setColor(color);
		circlePath.reset();
		circlePath.addCircle(centerX1, centerY1, image1.getWidth() / 2 - 3, Path.Direction.CCW);
		circlePath.addCircle(centerX2, centerY2, image2.getWidth() / 2 - 3, Path.Direction.CCW);
		circlePath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(circlePath, paint);
		
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Covers the whole clip area with color, blending the translucent overlay over the scene.
	 */
	private void fillColor(Canvas canvas, int color) {
		final int saveCount = canvas.save();
		canvas.drawColor(color);
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Centers the text on centerX and centerY unless absolutePos is set, in which case the point
	 * is where the baseline starts. The color and size set here stay on the shared Paint after the
	 * call; only alpha is reset.
	 */
	private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha,
			float centerX, float centerY, float xOffset, float yOffset,
			int textColor, float textSize, boolean absolutePos) {
		final int saveCount = canvas.save();
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		if (absolutePos) {
			canvas.translate(centerX + xOffset, centerY + yOffset);
		} else {
			// The width comes from the shared Paint but the height comes from measureTextHeight.
			// Subtracting half the height places the baseline half a line above centerY.
			canvas.translate(centerX - paint.measureText(text) / 2 + xOffset, centerY - measureTextHeight(textSize) / 2 + yOffset);
		}
		canvas.scale(scale, scale);
		
		// set alpha
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
		canvas.drawText(text, 0, 0, paint);
		
		paint.setAlpha(255);
		
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Builds a new Paint with only the given size, so the result uses the default typeface rather
	 * than the caller's Paint. It returns the ascent-to-descent span rounded up; e.g. a span of
	 * 46.9 gives 47.
	 */
	public float measureTextHeight(float fontSize) {
		Paint topt=new Paint();
    	topt.setTextSize(fontSize);
    	Paint.FontMetrics fm=topt.getFontMetrics();
		
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

}
