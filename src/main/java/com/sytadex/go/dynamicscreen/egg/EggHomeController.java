/*
 * Runs the pet home screen: it draws two pages of action buttons and page arrows, routes touches
 * to whichever pop-up views are open, and turns taps and swipes into button highlights, opened
 * pop-ups, page flips or messages posted to the shared Handler. Each action button has two flags,
 * a Selected flag for the highlight under the finger and an Active flag that keeps its pop-up
 * drawn and lets it take touches first. draw and onTouchEvent read and write these flags,
 * pageIndex and the badge flag. The two delayed methods set the same flags later on the Handler's
 * thread. Positions are fixed fractions of the design size, worked out once in the constructor.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

/**
 * 主界面管理类
 */
public class EggHomeController  implements DialogCallback{

	/**
	 * Only 0 and 1 are used: the swipe, the arrows and the delayed methods flip or set it between
	 * them. Page 0 shows feed, clean, game and sleep, and page 1 shows decoration and treat.
	 */
	private int pageIndex = 0;//0为第一页，1位第二页
	/**
	 * Loaded from preferences with a default of true. Tapping decoration or either page arrow
	 * saves it as false, so the badge stays hidden across restarts.
	 */
	private boolean showNewBadge;//new标识
	private boolean usingSceneGarden;//是否正在使用场景

	private PetFeedMenu feedEffect;//吃
	private PetCleanEntry cleanEffect;//洗
	private GameEntry gameEffect;//玩
	private PetTreatMenuView treatEffect;//治疗
	private GiftDoorView statusEffect;
	private DecorationView decorationEffect;
	private EggGoldCoinView overlayEffect;
	private ProgressBars pageEffect;
	private GiftReceiveView dailyCheckinEffect;//签到界面

	/**
	 * Selected flags mark the button under the finger; draw paints selectedBitmap behind each one
	 * that is set. On ACTION_UP the first one set, in the order feed, clean, game, treat, sleep,
	 * decoration, becomes the matching Active flag.
	 */
	private boolean feedSelected;
	private boolean cleanSelected;
	private boolean gameSelected;
	private boolean treatSelected;
	private boolean sleepSelected;
	private boolean lastPageSelected;
	private boolean nextPageSelected;
	/**
	 * Active flags keep a pop-up drawn and give it first refusal of each touch. The pop-up closes,
	 * and both flags are cleared, the first time it returns false.
	 */
	private boolean feedActive;
	private boolean cleanActive;
	private boolean gameActive;
	private boolean treatActive;
	private boolean sleepActive;
	private boolean decorationSelected;
	private boolean decorationActive;
	private boolean sceneAvailable;
	/**
	 * Set on ACTION_DOWN when a button or arrow is hit and the game is not over. Only then does
	 * ACTION_UP act on the Selected flags.
	 */
	private boolean touchPending;

	private Bitmap[] decorationBitmaps;
	private Bitmap[] lastPageBitmaps;
	private Bitmap[] nextPageBitmaps;
	private Bitmap feedBitmap;
	private Bitmap cleanBitmap;
	private Bitmap gameBitmap;
	private Bitmap treatBitmap;
	private Bitmap sleepBitmap;
	private Bitmap newBadgeBitmap;
	private Bitmap selectedBitmap;

	private float[] feedPosition = new float[2];
	private float[] cleanPosition = new float[2];
	private float[] gamePosition = new float[2];
	private float[] treatPosition = new float[2];
	private float[] sleepPosition = new float[2];
	private float[] lastPagePosition = new float[2];
	private float[] nextPagePosition = new float[2];
	private float[] decorationPosition = new float[2];
	private float[] newBadgePosition = new float[2];
	/**
	 * Point of the last ACTION_DOWN, or of the last swipe page flip, used to measure drag distance
	 * in ACTION_MOVE.
	 */
	private float downX;
	private float downY;
	/**
	 * Allows at most one swipe page flip per gesture: set on an accepted ACTION_DOWN, cleared by
	 * the flip itself, by ACTION_UP and by ACTION_CANCEL.
	 */
	private boolean gestureArmed;
	private Handler handler;

	/**
	 * Index 0 is the normal arrow and index 1 the pressed one. draw picks between them with the
	 * matching Selected flag, while hit tests always size by index 0.
	 */
	private static final String[] NEXT_PAGE_BUTTON_NAMES = new String[] {
			"button_home_next", "button_home_next_press" };

	private static final String[] LAST_PAGE_BUTTON_NAMES = new String[] {
			"button_home_last", "button_home_last_press" };
	
	private static final String[] DECORATION_BUTTON_NAMES = new String[] {
			"button_home_decoration", "button_home_decoration_lock" };

	/**
	 * Each pair is a fraction of the design width and height. For a design width of 480, feed's x
	 * is 480 * 0.260 = 124.8. Treat shares clean's spot and decoration shares feed's spot, which
	 * works because they show on the other page.
	 */
	private static final float[] FEED_POSITION = new float[] { 0.260f, 0.6725f };
	private static final float[] CLEAN_POSITION = new float[] { 0.410f, 0.6725f };
	private static final float[] GAME_POSITION = new float[] { 0.571f, 0.6725f };
	private static final float[] TREAT_POSITION = new float[] { 0.410f, 0.6725f };
	private static final float[] SLEEP_POSITION = new float[] { 0.724f, 0.6725f };
	private static final float[] NEW_BADGE_POSITION = new float[] { 0.840f, 0.645f };
	private static final float[] DECORATION_POSITION = new float[] { 0.260f, 0.6725f };
	private static final float[] LAST_PAGE_POSITION = new float[] { 0.161f, 0.6725f };
	private static final float[] NEXT_PAGE_POSITION = new float[] { 0.840f, 0.6725f };

	/**
	 * Preferences, bitmaps and positions are set up before the pop-up views are built, and every
	 * view gets this same Handler.
	 */
	public EggHomeController(Handler handlerParam) {
		handler = handlerParam;
		loadPreferences();
		loadBitmaps();
		computePositions();
		feedEffect = new PetFeedMenu(handler);
		pageEffect = new ProgressBars(handler);
		cleanEffect = new PetCleanEntry(handler);
		treatEffect = new PetTreatMenuView(handler);
		gameEffect = new GameEntry(handler);
		decorationEffect = new DecorationView(handler);
		statusEffect = new GiftDoorView(handler);
		overlayEffect =  new EggGoldCoinView(handler);
		dailyCheckinEffect = new GiftReceiveView(handler);
		
	}

	private void loadPreferences() {
		// Read again at the start of every draw.
		sceneAvailable = PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning();
		showNewBadge = GameHelper.getContext()
				.getSharedPreferences("egg_tool_prefrence_name",
						Context.MODE_PRIVATE)
				.getBoolean("key_isneedshow_new", true);
		// When true, draw shows the locked decoration image and a decoration tap does not open its
		// view. setUsingSceneGarden can change it at runtime.
		usingSceneGarden = GameHelper.getContext()
				.getSharedPreferences("egg_tool_prefrence_name",
						Context.MODE_PRIVATE)
				.getBoolean("key_is_using_scene_garden", false);
	}

	/**
	 * Turns the fractional constants into design coordinates by scaling x by designWidth and y by
	 * designHeight. The hit tests later multiply these by uniformScale to compare them with touch
	 * coordinates.
	 */
	private void computePositions() {
		feedPosition[0] = GameHelper.designWidth * FEED_POSITION[0];
		feedPosition[1] = GameHelper.designHeight * FEED_POSITION[1];

		cleanPosition[0] = GameHelper.designWidth * CLEAN_POSITION[0];
		cleanPosition[1] = GameHelper.designHeight * CLEAN_POSITION[1];

		gamePosition[0] = GameHelper.designWidth * GAME_POSITION[0];
		gamePosition[1] = GameHelper.designHeight * GAME_POSITION[1];

		treatPosition[0] = GameHelper.designWidth * TREAT_POSITION[0];
		treatPosition[1] = GameHelper.designHeight * TREAT_POSITION[1];

		sleepPosition[0] = GameHelper.designWidth * SLEEP_POSITION[0];
		sleepPosition[1] = GameHelper.designHeight * SLEEP_POSITION[1];

		lastPagePosition[0] = GameHelper.designWidth * LAST_PAGE_POSITION[0];
		lastPagePosition[1] = GameHelper.designHeight * LAST_PAGE_POSITION[1];

		nextPagePosition[0] = GameHelper.designWidth * NEXT_PAGE_POSITION[0];
		nextPagePosition[1] = GameHelper.designHeight * NEXT_PAGE_POSITION[1];
		
		decorationPosition[0] = GameHelper.designWidth * DECORATION_POSITION[0];
		decorationPosition[1] = GameHelper.designHeight * DECORATION_POSITION[1];
		
		newBadgePosition[0] = GameHelper.designWidth
				* NEW_BADGE_POSITION[0];
		newBadgePosition[1] = GameHelper.designHeight
				* NEW_BADGE_POSITION[1];
	}

	/**
	 * If the cache instance is null, every bitmap field stays null. drawSprite then skips those
	 * sprites, and isTouchOnCenter and isTouchInBounds report no hit for them.
	 */
	private void loadBitmaps() {
		RawBitmapCache bitmapCache = RawBitmapCache
				.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {
			feedBitmap = bitmapCache.getBitmap("button_home_feed");
			cleanBitmap = bitmapCache.getBitmap("button_home_clean");
			gameBitmap = bitmapCache.getBitmap("button_home_game");
			treatBitmap = bitmapCache.getBitmap("button_home_treat");
			sleepBitmap = bitmapCache.getBitmap("button_home_sleep");
			selectedBitmap = bitmapCache.getBitmap("button_home_selected");

			lastPageBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				lastPageBitmaps[i] = bitmapCache
						.getBitmap(LAST_PAGE_BUTTON_NAMES[i]);
			}

			nextPageBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i) {
				nextPageBitmaps[i] = bitmapCache
						.getBitmap(NEXT_PAGE_BUTTON_NAMES[i]);
			}
			
			decorationBitmaps = new Bitmap[2];
			decorationBitmaps[0] = bitmapCache
					.getBitmap(DECORATION_BUTTON_NAMES[0]);// 可点击时加载的图
			decorationBitmaps[1] = bitmapCache
					.getBitmap(DECORATION_BUTTON_NAMES[1]);// 不可点击时加载的图

			newBadgeBitmap = bitmapCache.getBitmap("dock_new");
		}
	}

	public void setUsingSceneGarden(boolean isUsing) {
		usingSceneGarden = isUsing;
	}

	/**
	 * Paints in a fixed order, so later items cover earlier ones: check-in view, highlights, open
	 * pop-ups, the current page's buttons, page effect, status and overlay views, arrows, and the
	 * badge last.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		sceneAvailable = PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning();

		// daily check-in
		if (isDailyCheckinDue()) {
			dailyCheckinEffect.draw(camera, matrix, canvas, paint);
		}

		// selected backgrounds
		if (feedSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					feedPosition[0], feedPosition[1], 0, 0, false, 0);
		}
		if (cleanSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					cleanPosition[0], cleanPosition[1], 0, 0, false, 0);
		}
		if (gameSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					gamePosition[0], gamePosition[1], 0, 0, false, 0);
		}
		if (treatSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					treatPosition[0], treatPosition[1], 0, 0, false, 0);
		}
		if (sleepSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					sleepPosition[0], sleepPosition[1], 0, 0, false, 0);
		}
		if (decorationSelected) {
			drawSprite(canvas, paint, selectedBitmap, 1.f, 255,
					decorationPosition[0], decorationPosition[1], 0, 0,
					false, 0);
		}

		// dialogs
		if (feedActive && feedEffect != null) {
			feedEffect.draw(camera, matrix, canvas, paint);
		}
		if (cleanActive && cleanEffect != null) {
			cleanEffect.draw(camera, matrix, canvas, paint);
		}
		if (gameActive && gameEffect != null) {
			gameEffect.draw(camera, matrix, canvas, paint);
		}
		if (treatActive && treatEffect != null) {
			treatEffect.draw(camera, matrix, canvas, paint);
		}
		if (sleepActive) {

		}
		if (decorationActive && decorationEffect != null) {
			decorationEffect.draw(camera, matrix, canvas, paint);
		}

		// main buttons
		if (pageIndex == 0) {
			drawSprite(canvas, paint, feedBitmap,1.f,  255,  feedPosition[0], feedPosition[1], 0, 0, false, 0);
			drawSprite(canvas, paint, cleanBitmap, 1.f,  255,  cleanPosition[0], cleanPosition[1], 0, 0, false, 0);
			drawSprite(canvas, paint, gameBitmap, 1.f,  255,  gamePosition[0], gamePosition[1], 0, 0, false, 0);
			drawSprite(canvas, paint, sleepBitmap, 1.f,  255,  sleepPosition[0], sleepPosition[1], 0, 0, false, 0);
		} else {
			// Both images go at the same spot. The flag only chooses between the clickable and
			// locked image.
			if (!usingSceneGarden) {
				drawSprite(canvas, paint, decorationBitmaps[0], 1.f, 255,
						decorationPosition[0], decorationPosition[1], 0, 0,
						false, 0);
			} else {
				drawSprite(canvas, paint, decorationBitmaps[1], 1.f, 255,
						decorationPosition[0], decorationPosition[1], 0, 0,
						false, 0);
			}
			drawSprite(canvas, paint, treatBitmap, 1.f,  255,  treatPosition[0], treatPosition[1], 0, 0, false, 0);
		}

		if (pageEffect != null) {
			pageEffect.draw(camera, matrix, canvas, paint);
		}

		statusEffect.draw(camera, matrix, canvas, paint);
		overlayEffect.draw(camera, matrix, canvas, paint);

		// page navigation
		int index = lastPageSelected ? 1 : 0;
		drawSprite(canvas, paint, lastPageBitmaps[index], 1.f,  255,  lastPagePosition[0], lastPagePosition[1], 0, 0, false, 0);
		
		index = nextPageSelected ? 1 : 0;
		drawSprite(canvas, paint, nextPageBitmaps[index], 1.f,  255,  nextPagePosition[0], nextPagePosition[1], 0, 0, false, 0);
		// new badge
		if (showNewBadge) {
			drawSprite(canvas, paint, newBadgeBitmap, 1.f,  255,  newBadgePosition[0], newBadgePosition[1], 0, 0, false, 0);
		}
	}

	// daily check-in check
	private boolean isDailyCheckinDue() {
		// A time that was never stored reads as 0, so the check-in counts as due until some other
		// code saves a time.
		long lastTime = UtilsPreferences.getInstance().getLong("dailyCheckinTime", 0);
		long now = System.currentTimeMillis();
		// 86400000 ms is 24 * 60 * 60 * 1000, so the check-in view draws and takes touches once
		// more than a full day has passed since the saved time.
		return now - lastTime > 86400000l; // 1 day
	}

	// touch handling
	public boolean onTouchEvent(MotionEvent event) {
		// Open pop-ups are tried first, then the status, overlay and due check-in views. Any of
		// them that returns true ends handling here, so the home buttons see only touches that
		// none of them consumed.
		boolean consumed = false;

		// An open pop-up that refuses a touch is closed right away, and that same touch falls
		// through to the next handler and then to the buttons. A tap outside a feed pop-up, for
		// example, closes it and can also press another button.
		if (feedActive) {
			consumed |= feedEffect.onTouchEvent(event);
			if (consumed) return consumed;
			feedActive = false;
			feedSelected = false;
		}
		if (cleanActive) {
			consumed |= cleanEffect.onTouch(event);
			if (consumed) return consumed;
			cleanActive = false;
			cleanSelected = false;
		}
		if (gameActive) {
			consumed |= gameEffect.onTouch(event);
			if (consumed) return consumed;
			gameActive = false;
			gameSelected = false;
		}
		if (treatActive) {
			consumed |= treatEffect.onTouchEvent(event);
			if (consumed) return consumed;
			treatActive = false;
			treatSelected = false;
		}
		if (sleepActive) {

		}
		if (decorationActive) {
			consumed |= decorationEffect.onTouchEvent(event);
			if (consumed) return consumed;
			decorationActive = false;
			decorationSelected = false;
		}

		if (statusEffect != null) {
			consumed |= statusEffect.onTouchEvent(event);
			if (consumed) return consumed;
		}

		if (overlayEffect != null) {
			consumed |= overlayEffect.onTouchEvent(event);
			if (consumed) return consumed;
		}
		if (dailyCheckinEffect != null) {
			if (isDailyCheckinDue()) {
				consumed |= dailyCheckinEffect.onTouchEvent(event);
				if (consumed) return consumed;
			}
		}

		// Reaching here means consumed is still false, so returning it early reports the touch as
		// not handled.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Only the current page's buttons are hit-tested, and both arrows always are. The
			// decoration test uses the clickable bitmap's size even while the locked image is
			// shown.
			if (pageIndex == 0) {
				feedSelected = isTouchOnCenter(feedBitmap, feedPosition[0],	feedPosition[1], x, y);
				cleanSelected = isTouchOnCenter(cleanBitmap, cleanPosition[0], cleanPosition[1], x, y);
				gameSelected = isTouchOnCenter(gameBitmap, gamePosition[0],	gamePosition[1], x, y);
				sleepSelected = isTouchOnCenter(sleepBitmap, sleepPosition[0], sleepPosition[1], x, y);
			} else {
				decorationSelected = isTouchOnCenter(decorationBitmaps[0],
						decorationPosition[0], decorationPosition[1], x, y);
				treatSelected = isTouchOnCenter(treatBitmap, treatPosition[0], treatPosition[1], x, y);
			}
			
			lastPageSelected = isTouchOnCenter(lastPageBitmaps[0], lastPagePosition[0], lastPagePosition[1], x, y);
			nextPageSelected = isTouchOnCenter(nextPageBitmaps[0], nextPagePosition[0], nextPagePosition[1], x, y);

			boolean centerHit = feedSelected || cleanSelected || gameSelected
					|| treatSelected || sleepSelected || lastPageSelected
					|| nextPageSelected || decorationSelected;
			
			// A touch that hits no button is still taken when it lands in the box that spans feed
			// to sleep. That box is widened by one whole feed-bitmap size on every side, so later
			// moves can still turn into a swipe.
			if (!centerHit) {
				boolean hasRange = isTouchInBounds(feedBitmap, feedPosition, sleepPosition, x, y);
				if (!hasRange) return consumed;
			} else {
				// Over a hit button, the game-over state posts message 40007 instead of arming
				// touchPending, so the later ACTION_UP opens nothing.
				if (PetStateStore.getInstance(GameHelper.getContext()).isGameOver()) {
					handler.sendEmptyMessage(40007);
				} else {
					touchPending = true;
				}
			}
			gestureArmed = true;
			consumed = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// A horizontal swipe: more than 55 scaled pixels sideways while staying under 22
			// scaled pixels vertically. With uniformScale 2 that means more than 110 pixels across
			// and less than 44 pixels up or down.
			if (Math.abs(x - downX) > 55f * GameHelper.uniformScale
					&& Math.abs(y - downY) < 22f * GameHelper.uniformScale
					&& gestureArmed) {
				if (pageIndex == 0) pageIndex = 1;
				else pageIndex = 0;
				// Resetting the down point and disarming means a long drag flips the page only
				// once.
				downX = x; downY = y; gestureArmed = false; 
				return true;
			}
			if (touchPending) {
				// Moving more than 15 scaled pixels either way clears every highlight, so lifting
				// the finger opens nothing. touchPending stays set, so ACTION_UP still consumes
				// the event.
				float threshold = GameHelper.uniformScale * 15f;
				if (Math.abs(x - downX) > threshold || Math.abs(y - downY) > threshold) {
					feedSelected = false;
					cleanSelected = false;
					gameSelected = false;
					treatSelected = false;
					sleepSelected = false;
					lastPageSelected = false;
					nextPageSelected = false;
					decorationSelected = false;
				}
				consumed = true;
			} else {
				return consumed;
			}
			
			break;
			
		case MotionEvent.ACTION_CANCEL:
			feedSelected = false;
			cleanSelected = false;
			gameSelected = false;
			treatSelected = false;
			sleepSelected = false;
			lastPageSelected = false;
			nextPageSelected = false;
			decorationSelected = false;
			touchPending = false;
			gestureArmed = false;
			break;

		case MotionEvent.ACTION_UP:
			// Nothing here acts unless ACTION_DOWN armed touchPending, so a touch taken only
			// through the widened box does nothing on release.
			if (touchPending) {
				// Only the first selected button in this chain acts. Its Selected flag stays set,
				// so the highlight remains behind the opened pop-up, except for sleep, which posts
				// message 40005 and drops its highlight at once.
				if (!PetStateStore.getInstance(GameHelper.getContext()).isPaused()) {
					if (feedSelected) {
						feedActive = true;
					} else if (cleanSelected) {
						cleanActive = true;
					} else if (gameSelected) {
						gameActive = true;
					} else if (treatSelected) {
						treatActive = true;
					} else if (sleepSelected) {
						sleepActive = true;
						handler.sendEmptyMessage(40005);
						sleepSelected = false;
					} else if (decorationSelected) {
						if (!usingSceneGarden) {
							decorationActive = true;
						}
						if (showNewBadge) {
							GameHelper.getContext()
									.getSharedPreferences(
											"egg_tool_prefrence_name",
											Context.MODE_PRIVATE)
									.edit()
									.putBoolean("key_isneedshow_new", false)
									.commit();
							showNewBadge = false;
						}
					}
				} else if (feedSelected || cleanSelected || gameSelected	|| treatSelected || sleepSelected || decorationSelected) {
					feedSelected = false;
					cleanSelected = false;
					gameSelected = false;
					treatSelected = false;
					sleepSelected = false;
					decorationSelected = false;
					handler.sendEmptyMessage(40005);
				}

				// An arrow tap flips the page whatever the paused state is. It also clears the new
				// badge the same way a decoration tap does.
				if (lastPageSelected || nextPageSelected) {
					if (pageIndex == 0) pageIndex = 1;
					else pageIndex = 0;
					lastPageSelected = false;
					nextPageSelected = false;

					if (showNewBadge) {
						GameHelper.getContext()
								.getSharedPreferences(
										"egg_tool_prefrence_name",
										Context.MODE_PRIVATE).edit()
								.putBoolean("key_isneedshow_new", false)
								.commit();
						showNewBadge = false;
					}
				}
				consumed = true;
			}
			// Cleared on every release, so each gesture must start with a new ACTION_DOWN.
			touchPending = false;
			gestureArmed = false;
			break;
		}

		return consumed;
	}

	/**
	 * Compares the touch with the scaled button centre, within half the scaled bitmap size on each
	 * axis. Example: posX 100, uniformScale 2 and width 80 give centre 200 and half-width 80, so x
	 * from 120 to 280 inclusive hits.
	 */
	public boolean isTouchOnCenter(Bitmap bitmap, float posX, float posY, float x, float y) {
		if (bitmap == null) return false;
		float scaledX = GameHelper.uniformScale * posX;
		float scaledY = GameHelper.uniformScale * posY;
		return Math.abs(scaledX - x) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
			&& Math.abs(scaledY - y) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
	}

	/**
	 * topPos gives the left and top edges and bottomPos the right and bottom, each pushed out by
	 * one full scaled bitmap size. Left and top are inclusive, right and bottom exclusive.
	 */
	public boolean isTouchInBounds(Bitmap bitmap, float[] topPos, float[] bottomPos, float x, float y) {
		if (bitmap == null) return false;
		float left = topPos[0] * GameHelper.uniformScale - bitmap.getWidth() * GameHelper.uniformScale;
		float right = bottomPos[0] * GameHelper.uniformScale + bitmap.getWidth() * GameHelper.uniformScale;
		float top = topPos[1] * GameHelper.uniformScale - bitmap.getHeight() * GameHelper.uniformScale;
		float bottom = bottomPos[1] * GameHelper.uniformScale + bitmap.getHeight() * GameHelper.uniformScale;
		return x >= left && x < right && y >= top && y < bottom;
	}

	/**
	 * posX and posY are the sprite's centre. Integer halving of the bitmap size finds the top-left
	 * corner, so odd sizes shift by half a pixel.
	 */
	private void drawSprite(Canvas canvas, Paint paint, Bitmap bitmap,
			float scale, int alpha, float posX, float posY, float offX,
			float offY, boolean flip, int rotation) {
		if (bitmap == null || bitmap.isRecycled()) return;
		int saveCount = canvas.save();
		canvas.translate(posX - bitmap.getWidth() / 2 + offX,
				posY - bitmap.getHeight() / 2 + offY);
		// Scaling comes after the translate, so the sprite grows from its top-left corner rather
		// than its centre.
		canvas.scale(scale, scale);
		// Rotation is applied only when flip is true. It turns the sprite about its own centre by
		// the given degrees.
		if (flip) {
			canvas.rotate(rotation, bitmap.getWidth() * 0.5f,
					bitmap.getHeight() * 0.5f);
		}
		// Alpha is clamped to 0..255 and set back to 255 after drawing, so the shared Paint is
		// left opaque for the next caller. restoreToCount then undoes the translate, scale and
		// rotate.
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * After 100 ms on the Handler's thread it shows page 0 with the game button highlighted and
	 * the game pop-up open, and it clears every other flag. While paused it posts message 40005 at
	 * once instead.
	 */
	public void resetPageDelayed() {
		if (!PetStateStore.getInstance(GameHelper.getContext()).isPaused()) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					pageIndex = 0;
					feedSelected = false;
					cleanSelected = false;
					gameSelected = true;
					treatSelected = false;
					sleepSelected = false;
					lastPageSelected = false;
					nextPageSelected = false;
					feedActive = false;
					cleanActive = false;
					gameActive = true;
					treatActive = false;
					decorationActive = false;
					decorationSelected = false;
					sleepActive = false;
				}
			}, 100L);
		} else {
			handler.sendEmptyMessage(40005);
		}

	}

	/**
	 * Same pattern as resetPageDelayed, but it lands on page 1 with the treat button highlighted
	 * and the treat pop-up open.
	 */
	public void showSecondPageDelayed() {
		if (!PetStateStore.getInstance(GameHelper.getContext()).isPaused()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					feedSelected = false;
					cleanSelected = false;
					gameSelected = false;
					treatSelected = true;
					sleepSelected = false;
					lastPageSelected = false;
					nextPageSelected = false;
					feedActive = false;
					cleanActive = false;
					gameActive = false;
					treatActive = true;
					decorationActive = false;
					decorationSelected = false;
					sleepActive = false;
				}
			}, 100L);
		} else {
			handler.sendEmptyMessage(40005);
		}
	}

	/**
	 * Empty body: nothing is released here, and the bitmaps stay owned by the shared cache.
	 */
	public void onDestroy() {
	}

	/**
	 * Both DialogCallback hooks have empty bodies, so a confirm or cancel routed here changes none
	 * of this controller's flags.
	 */
	@Override
	public void onConfirm() {
	}

	@Override
	public void onCancel() {
	}
}
