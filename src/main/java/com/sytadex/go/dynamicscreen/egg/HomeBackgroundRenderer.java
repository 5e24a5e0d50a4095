/*
 * Draws the pet home background onto a canvas through one lazily created shared renderer.
 * Construction and refresh() run the same three steps in order: read the chosen decorations and
 * the garden flag, fetch the matching bitmaps from the raw bitmap cache, then turn fractional
 * anchors into centre points in design coordinates. loadBitmaps must run after loadBeans because
 * it indexes the name arrays with the decoration indices. draw() stacks either one hour-based
 * garden image or the floor, wall, things, pumpkin or table, and sofa layers, then the bottom bar
 * and an optional sleeping-pet overlay, each centred by drawCenteredBitmap.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeBackgroundRenderer {
	private static HomeBackgroundRenderer instance;
	/**
	 * Indexed by bgDecoration.getIndex(), so that index must be 0 to 3 or loadBitmaps throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] bgImageNames = {"epm_home_bg_bg", "epm_home_bg_bg_1", "epm_home_bg_bg_2", "epm_home_bg_bg_3"};
	/**
	 * Anchors are fractions of design width and height; for a 720 by 1280 design size this one
	 * gives a centre of (360, 576).
	 */
	private static final float[] bgAnchor = {0.5f, 0.45f};

	private static final float[] petAnchor = {0.5f, 0.442f};


	private static final String[] floorImageNames = {"epm_home_bg_floor", "epm_home_bg_floor_1", "epm_home_bg_floor_2", "epm_home_bg_floor_3"};
	private static final float[] floorAnchor = {0.5f, 0.605f};

	private static final float[] bottomBarAnchor = {0.5f, 0.675f};

	private static final float[] thingsAnchor = {0.5f, 0.5f};

	/**
	 * One anchor serves the table and all three pumpkins, so whichever one is chosen is drawn at
	 * the same spot.
	 */
	private static final float[] pumpkinAnchor = {0.3f, 0.56f};
	private static final String[] pumpkinImageNames = {"button_shop_decoration__table", "button_shop_decoration__pumpkin_1", "button_shop_decoration__pumpkin_2", "button_shop_decoration__pumpkin_3"};
	private static final String[] thingsPumpkinNames = {"epm_home_bg_things_pumpkin_1", "epm_home_bg_things_pumpkin_2", "epm_home_bg_things_pumpkin_3"};

	private static final String[] sofaImageNames = {"epm_home_bg_sofa", "epm_home_bg_sofa_1", "epm_home_bg_sofa_2", "epm_home_bg_sofa_3"};
	private static final float[] sofaAnchor = {0.6f, 0.54f};

	/**
	 * Indexed by computeSceneIndex, whose result is always 0, 1 or 2.
	 */
	private static final String[] gardenImageNames = {"epm_home_bg_garden_0", "epm_home_bg_garden_1", "epm_home_bg_garden_2"};

	private HomeBgBean.DecorationItem bgDecoration;


	private int sceneIndex;

	private HomeBgBean.DecorationItem pumpkinDecoration;

	private HomeBgBean.DecorationItem floorDecoration;
	private HomeBgBean.DecorationItem sofaDecoration;
	private Bitmap[] gardenBitmaps;
	/**
	 * Loaded from preferences in loadBeans; setGardenSceneEnabled changes it only until the next
	 * refresh re-reads the stored value.
	 */
	private boolean gardenSceneEnabled;


	private Bitmap nightThingsBitmap, thingsPumpkin1Bitmap, thingsPumpkin2Bitmap, thingsPumpkin3Bitmap;

	private Bitmap bgBitmap, floorBitmap, bottomBarBitmap, pumpkinBitmap1, pumpkinBitmap2, pumpkinBitmap3, tableBitmap, thingsBitmap, petSleepBitmap;
	private Bitmap sofaBitmap;

	/**
	 * Centre points filled by computePositions and reused on every draw, so no arrays are
	 * allocated per frame.
	 */
	private float[] bgPosition = new float[2];
	private float[] floorPosition = new float[2];
	private float[] bottomBarPosition = new float[2];
	private float[] thingsPosition = new float[2];

	private float[] pumpkinPosition = new float[2];

	private float[] petPosition = new float[2];
	private float[] sofaPosition = new float[2];
	/**
	 * Same order as refresh(): beans first, because loadBitmaps reads the decoration indices.
	 */
	private HomeBackgroundRenderer() {
		loadBeans();
		loadBitmaps();
		computePositions();
	}

	/**
	 * Synchronized so two threads calling at the same time cannot each build a renderer.
	 */
	public static synchronized HomeBackgroundRenderer getInstance() {
		if (instance == null) {
			instance = new HomeBackgroundRenderer();
		}
		return instance;
	}

	/**
	 * Re-reads everything, then asks the background frame to redraw so new decorations show at
	 * once.
	 */
	public synchronized void refresh() {
		loadBeans();
		loadBitmaps();
		computePositions();
		EPMBackgroundFrame.sendInvalidate(GameHelper.getContext());
	}

	private void loadBeans() {
		HomeBgBean bean = HomeBgBean.getInstance(GameHelper.getContext());
		bgDecoration = bean.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_BG);
		floorDecoration = bean.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_FLOOR);
		sofaDecoration = bean.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_SOFA);
		pumpkinDecoration = bean.getDecoration(HomeBgBean.DecorationCategory.CATEGORY_PK);
		// Mode 0 is Context.MODE_PRIVATE; a missing key leaves the garden scene off.
		SharedPreferences sp = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name", 0);
		gardenSceneEnabled = sp.getBoolean("key_is_using_scene_garden", false);
	}

	/**
	 * Not written to preferences, so a later refresh() restores the stored flag.
	 */
	public void setGardenSceneEnabled(boolean enable) {
		gardenSceneEnabled = enable;


		EPMBackgroundFrame.sendInvalidate(GameHelper.getContext());
	}

	/**
	 * Depends only on the design size, so the results stay valid until that size changes.
	 */
	private void computePositions() {
		bgPosition[0] = GameHelper.designWidth * bgAnchor[0];
		bgPosition[1] = GameHelper.designHeight * bgAnchor[1];

		floorPosition[0] = GameHelper.designWidth * floorAnchor[0];
		floorPosition[1] = GameHelper.designHeight * floorAnchor[1];

		petPosition[0] = GameHelper.designWidth * petAnchor[0];
		petPosition[1] = GameHelper.designHeight * petAnchor[1];

		bottomBarPosition[0] = GameHelper.designWidth * bottomBarAnchor[0];
		bottomBarPosition[1] = GameHelper.designHeight * bottomBarAnchor[1];

		thingsPosition[0] = GameHelper.designWidth * thingsAnchor[0];
		thingsPosition[1] = GameHelper.designHeight * thingsAnchor[1];

		sofaPosition[0] = GameHelper.designWidth * sofaAnchor[0];
		sofaPosition[1] = GameHelper.designHeight * sofaAnchor[1];

		pumpkinPosition[0] = GameHelper.designWidth * pumpkinAnchor[0];
		pumpkinPosition[1] = GameHelper.designHeight * pumpkinAnchor[1];
	}

	private void loadBitmaps() {
		RawBitmapCache rawBitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		// With no cache, every bitmap keeps its previous value, which is null on first
		// construction; drawCenteredBitmap then skips those layers.
		if(rawBitmapCache != null) {
			bottomBarBitmap = rawBitmapCache.getBitmap("epm_home_bg_bottom_bar");

			thingsBitmap = rawBitmapCache.getBitmap("epm_home_bg_things");
			nightThingsBitmap = rawBitmapCache.getBitmap("epm_home_bg_nights");
			thingsPumpkin1Bitmap = rawBitmapCache.getBitmap(thingsPumpkinNames[0]);
			thingsPumpkin2Bitmap = rawBitmapCache.getBitmap(thingsPumpkinNames[1]);
			thingsPumpkin3Bitmap = rawBitmapCache.getBitmap(thingsPumpkinNames[2]);

			tableBitmap = rawBitmapCache.getBitmap(pumpkinImageNames[0]);
			pumpkinBitmap1 = rawBitmapCache.getBitmap(pumpkinImageNames[1]);
			pumpkinBitmap2 = rawBitmapCache.getBitmap(pumpkinImageNames[2]);
			pumpkinBitmap3 = rawBitmapCache.getBitmap(pumpkinImageNames[3]);

			bgBitmap = rawBitmapCache.getBitmap(bgImageNames[bgDecoration.getIndex()]);
			floorBitmap = rawBitmapCache.getBitmap(floorImageNames[floorDecoration.getIndex()]);
			sofaBitmap = rawBitmapCache.getBitmap(sofaImageNames[sofaDecoration.getIndex()]);
			petSleepBitmap = rawBitmapCache.getBitmap("epm_home_bg_bg_night");


			// A fresh array each load, so refresh never leaves stale garden entries in place.
			gardenBitmaps = new Bitmap[3];
			gardenBitmaps[0] = rawBitmapCache.getBitmap(gardenImageNames[0]);
			gardenBitmaps[1] = rawBitmapCache.getBitmap(gardenImageNames[1]);
			gardenBitmaps[2] = rawBitmapCache.getBitmap(gardenImageNames[2]);
		}
	}

	public void draw(Camera camera, Matrix mCurrentMatrix, Canvas canvas, Paint paint) {
		if (gardenSceneEnabled) {
			sceneIndex = computeSceneIndex();
			// The garden image replaces floor, wall, things, pumpkin and sofa entirely and is
			// centred on the wall position.
			drawCenteredBitmap(canvas, paint, gardenBitmaps[sceneIndex], 1, 255, bgPosition[0], bgPosition[1], 0, 0, false, 0);
		} else {
			drawCenteredBitmap(canvas, paint, floorBitmap, 1, 255, floorPosition[0], floorPosition[1], 0, 0, false, 0);
			drawCenteredBitmap(canvas, paint, bgBitmap, 1, 255, bgPosition[0], bgPosition[1], 0, 0, false, 0);
			if(isNightTime()) {
				drawCenteredBitmap(canvas, paint, nightThingsBitmap, 1, 255, thingsPosition[0], thingsPosition[1], 0, 0, false, 0);
			} else {
				drawCenteredBitmap(canvas, paint, thingsBitmap, 1, 255, thingsPosition[0], thingsPosition[1], 0, 0, false, 0);
			}
			// Later draws land on top, so the pumpkin or table covers the things layer and the
			// sofa covers both.
			if (pumpkinDecoration == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN1) {
				drawCenteredBitmap(canvas, paint, pumpkinBitmap1, 1, 255, pumpkinPosition[0], pumpkinPosition[1], 0, 0, false, 0);
			} else if (pumpkinDecoration == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN2) {
				drawCenteredBitmap(canvas, paint, pumpkinBitmap2, 1, 255, pumpkinPosition[0], pumpkinPosition[1], 0, 0, false, 0);
			} else if (pumpkinDecoration == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN3) {
				drawCenteredBitmap(canvas, paint, pumpkinBitmap3, 1, 255, pumpkinPosition[0], pumpkinPosition[1], 0, 0, false, 0);
			} else if (pumpkinDecoration == HomeBgBean.DecorationItem.ITEM_BG_TABLE) {
				drawCenteredBitmap(canvas, paint, tableBitmap, 1, 255, pumpkinPosition[0], pumpkinPosition[1], 0, 0, false, 0);
			} else {
				drawCenteredBitmap(canvas, paint, tableBitmap, 1, 255, pumpkinPosition[0], pumpkinPosition[1], 0, 0, false, 0);
			}
			drawCenteredBitmap(canvas, paint, sofaBitmap, 1, 255, sofaPosition[0], sofaPosition[1], 0, 0, false, 0);
		}

		// Drawn in both scene modes, above every scene layer.
		drawCenteredBitmap(canvas, paint, bottomBarBitmap, 1, 255, bottomBarPosition[0], bottomBarPosition[1], 0, 0, false, 0);



		// Drawn last so the sleeping overlay covers the bottom bar and the scene.
		if(UtilsPreferences.getInstance().getBoolean("pet_is_sleep", false)) {
			drawCenteredBitmap(canvas, paint, petSleepBitmap, 1, 255, petPosition[0], petPosition[1], 0, 0, false, 0);
		}
	}

	private boolean isNightTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Night runs from 19:00 to 06:59; hour 6 counts as night here, while computeSceneIndex
		// treats 6 as day.
		return hour <= 6 || hour >= 19;
	}

	// Garden image by hour: 0 for day, 1 for evening, 2 for night
	private int computeSceneIndex() {
		// "HH" formats the hour as 00 to 23 in the default time zone; for example 5 gives 2, 6
		// gives 0, 17 and 18 give 1, and 19 gives 2.
		String dateStr = new SimpleDateFormat("HH").format(new Date());
		int date = Integer.parseInt(dateStr);
		int res = 0;
		if ((date >= 0 && date < 6) || (date >= 19 && date <= 24)) {
			res = 2;
		} else if (date >= 6 && date < 17) {
			res = 0;
		} else if (date >= 17 && date < 19 ) {
			res = 1;
		}
		return res;
	}

	/**
	 * Scaling is applied after the translate, so it grows from the bitmap's top-left corner rather
	 * than its centre; rotation happens only when add is true, about the bitmap's centre.
	 */
	private void drawCenteredBitmap(Canvas canvas, Paint paint, Bitmap mbmBitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean add, int angel) {
		if (mbmBitmap == null || mbmBitmap.isRecycled()) {
			return;
		}

		// Saving and restoring around the transforms keeps translate, scale and rotate from
		// carrying over into the next layer.
		int save = canvas.save();
		// Width and height are halved with integer division, so an odd width of 101 shifts left by
		// 50 rather than 50.5.
		canvas.translate(x - mbmBitmap.getWidth() / 2 + offsetX, y - mbmBitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);

		if (add) {
			canvas.rotate(angel, mbmBitmap.getWidth() * .5f, mbmBitmap.getHeight() * .5f);
		}

		// Alpha is clamped to 0 to 255 before being applied.
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		canvas.drawBitmap(mbmBitmap, 0, 0, paint);
		// The paint is shared by every layer, so alpha is reset to opaque for the next call.
		paint.setAlpha(255);

		canvas.restoreToCount(save);
	}
}
