/*
 * Draws a paged picker of home decorations and turns taps and swipes on it into handler messages.
 * Each draw call first rebuilds the ordered item list from HomeBgBean, then shows four list
 * entries per page in four fixed slots, with a check mark on the item currently in use.
 * onTouchEvent reads the same list and the shared page index: a tap on a slot sends message 50000
 * with that item's code, and the next button or a horizontal swipe changes the page. Layout
 * constants are fractions of the design size, and touch tests scale them by
 * GameHelper.uniformScale into screen pixels.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.util.ArrayList;

public class DecorationView {
	/**
	 * Slot centres as {x, y} fractions of the design width and height; the four WALL slots sit on
	 * one row at y 0.6.
	 */
	private static final float[] FEED_POS = {0.46f, 0.605f};
	private static final float[] WALL0_POS = {0.22f, 0.6f};
	private static final float[] WALL1_POS = {0.35f, 0.6f};
	private static final float[] WALL2_POS = {0.485f, 0.6f};
	private static final float[] WALL3_POS = {0.62f, 0.6f};
	private static final String[] NEXT_BUTTON_NAMES = {"button_home_next", "button_home_next_press"};
	private static final float[] NEXT_BUTTON_POS = {0.73f, 0.6f};
	/**
	 * Each check mark sits 0.04 of the width right of and 0.0205 of the height above its slot
	 * centre, e.g. CHECK_POS0 = {0.26, 0.5795}.
	 */
	private static final float[] CHECK_POS0 = {WALL0_POS[0] + 0.04f, WALL0_POS[1] - 0.0205f};
	private static final float[] CHECK_POS1 = {WALL1_POS[0] + 0.04f, WALL1_POS[1] - 0.0205f};
	private static final float[] CHECK_POS2 = {WALL2_POS[0] + 0.04f, WALL2_POS[1] - 0.0205f};
	private static final float[] CHECK_POS3 = {WALL3_POS[0] + 0.04f, WALL3_POS[1] - 0.0205f};
	/**
	 * Design-space positions filled once by computePositions from the fraction tables above;
	 * drawing and hit tests read only these.
	 */
	private float[] feedPos = new float[2];
	private float[] wall0Pos = new float[2];
	private float[] wall1Pos = new float[2];
	private float[] wall2Pos = new float[2];
	private float[] wall3Pos = new float[2];
	private float[] nextPos = new float[2];
	private float[] checkPos0 = new float[2];
	private float[] checkPos1 = new float[2];
	private float[] checkPos2 = new float[2];
	private float[] checkPos3 = new float[2];
	private Bitmap feedBitmap;
	private Bitmap wall0Bitmap;
	private Bitmap wall1Bitmap;
	private Bitmap wall2Bitmap;
	private Bitmap wall3Bitmap;
	private Bitmap floor0Bitmap;
	private Bitmap floor1Bitmap;
	private Bitmap floor2Bitmap;
	private Bitmap floor3Bitmap;
	private Bitmap sofa0Bitmap;
	private Bitmap sofa1Bitmap;
	private Bitmap sofa2Bitmap;
	private Bitmap sofa3Bitmap;
	private Bitmap pumpkin1Bitmap;
	private Bitmap pumpkin2Bitmap;
	private Bitmap pumpkin3Bitmap;
	private Bitmap tableBitmap;
	private Bitmap checkBitmap;
	/**
	 * Index 0 is the normal next button image and index 1 the pressed one, in NEXT_BUTTON_NAMES
	 * order.
	 */
	private Bitmap[] nextButtonBitmaps;
	/**
	 * Current page, 0 to 3; slot s on page p shows itemIds entry p * 4 + s.
	 */
	private int page;
	private Bitmap shopBitmap;
	/**
	 * Where the current gesture went down, or where the last swipe turned the page; move distances
	 * are measured from here.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Set on ACTION_DOWN for the slot or button under the finger and cleared on up, cancel or
	 * enough drift.
	 */
	private boolean wall0Pressed;
	private boolean wall1Pressed;
	private boolean wall2Pressed;
	private boolean wall3Pressed;
	private boolean nextPressed;
	/**
	 * True only after a down on a slot or the next button, so a gesture can turn at most one page
	 * before the finger is lifted.
	 */
	private boolean swipePending;
	
	/**
	 * Decoration in use for each category, read from HomeBgBean on every refresh; it decides where
	 * the check marks go.
	 */
	private HomeBgBean.DecorationItem wallItem = HomeBgBean.DecorationItem.DEFAULT;
	private HomeBgBean.DecorationItem floorItem = HomeBgBean.DecorationItem.DEFAULT;
	private HomeBgBean.DecorationItem sofaItem = HomeBgBean.DecorationItem.DEFAULT;
	private HomeBgBean.DecorationItem pumpkinItem = HomeBgBean.DecorationItem.DEFAULT;
	
	private Handler handler;

	/**
	 * Ownership flags for the optional decorations; each true flag adds one entry to the item
	 * list.
	 */
	private boolean hasBg1;
	private boolean hasBg2;
	private boolean hasBg3;
	private boolean hasFloor1;
	private boolean hasFloor2;
	private boolean hasFloor3;
	private boolean hasSofa1;
	private boolean hasSofa2;
	private boolean hasSofa3;
	private boolean hasPumpkin1;
	private boolean hasPumpkin2;
	private boolean hasPumpkin3;
	/**
	 * Total entries in the item list, set by refreshItems; the paging code uses it to know how
	 * many pages exist.
	 */
	private int itemCount=4;
	/**
	 * Count of optional owned items plus the table, so itemCount = decoCount + 4 matches the list
	 * size.
	 */
	private int decoCount=0;
	
	/**
	 * The list read by drawing and touch handling; after refreshItems it is the same object as
	 * itemIdList.
	 */
	private ArrayList<String> itemIds = new ArrayList<String>();
	/**
	 * Rebuilt in place on each refresh with clear() and then add.
	 */
	private ArrayList<String> itemIdList = new ArrayList<String>();

	/**
	 * Bitmaps are loaded before positions are computed, but the two steps do not depend on each
	 * other; the item list stays empty until the first draw.
	 */
	public DecorationView(Handler handler) {
		this.handler = handler;
		initState();
		loadBitmaps();
		computePositions();
	}
	
	/**
	 * Returns true while the gesture is handled inside the panel, and false after a slot tap on
	 * ACTION_UP or when the touch lies outside the panel background.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		int action = event.getAction();
		float f = event.getX();
		float f1 = event.getY();
		// The whole panel background is the touch area: a touch outside feedBitmap's bounds
		// changes no state and returns false.
		if (isTouchHit(feedBitmap, feedPos[0], feedPos[1], f, f1)) {
			flag |= true;
			switch (action) {
			default:
				break;

			case MotionEvent.ACTION_DOWN:
				touchDownX = f;
				touchDownY = f1;
				// All four slots are hit-tested with wall0Bitmap's size, so every slot uses the
				// same box.
				wall0Pressed = isTouchHit(wall0Bitmap, wall0Pos[0], wall0Pos[1], f, f1);
				wall1Pressed = isTouchHit(wall0Bitmap, wall1Pos[0], wall1Pos[1], f, f1);
				wall2Pressed = isTouchHit(wall0Bitmap, wall2Pos[0], wall2Pos[1], f, f1);
				wall3Pressed = isTouchHit(wall0Bitmap, wall3Pos[0], wall3Pos[1], f, f1);
				nextPressed = isTouchHit(nextButtonBitmaps[0], nextPos[0], nextPos[1], f, f1);
				// Only a down on a slot or the button arms a swipe; a down on an empty part of the
				// panel can't turn the page.
				if (wall0Pressed || wall1Pressed || wall2Pressed || wall3Pressed || nextPressed) {
					swipePending = true;
					flag |= true;
				}
				break;

			// Case 3 is ACTION_CANCEL. It only clears the press state and selects nothing.
			case 3:
				nextPressed = false;
				wall3Pressed = false;
				wall2Pressed = false;
				wall1Pressed = false;
				wall0Pressed = false;
				swipePending = false;
				break;

			case MotionEvent.ACTION_UP:
				// message 50000 carries the chosen decoration code in arg1
				if (wall0Pressed) {
					// Slot 0 maps to entries 0, 4, 8 and 12 on pages 0 to 3; the other slots add
					// 1, 2 or 3 to the same base.
					if(page == 0) {
						Message msg = new Message();
						msg.what = 50000;
						msg.arg1 = getItemId(itemIds.get(0));
						handler.sendMessage(msg);
					}else if(page == 1) {
						Message msg = new Message();
						msg.what = 50000;
						// If the page has no entry at this slot, the message is still sent and
						// arg1 keeps the Message default of 0.
						if(itemIds.size() > 4) {
							msg.arg1 = getItemId(itemIds.get(4));
						}
						handler.sendMessage(msg);
					}else if(page == 2) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 8) {
							msg.arg1 = getItemId(itemIds.get(8));
						}
						handler.sendMessage(msg);
					}else if(page == 3) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 12) {
							msg.arg1 = getItemId(itemIds.get(12));
						}
						handler.sendMessage(msg);
					}
					// The press flags are not cleared on this path; the next ACTION_DOWN
					// overwrites all of them.
					flag = false;
					break;
				} else if (wall1Pressed) {
					if(page == 0) {
						Message msg = new Message();
						msg.what = 50000;
						msg.arg1 = getItemId(itemIds.get(1));
						handler.sendMessage(msg);
					}else if(page == 1) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 5) {
							msg.arg1 = getItemId(itemIds.get(5));
						}
						handler.sendMessage(msg);
					}else if(page == 2) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 9) {
							msg.arg1 = getItemId(itemIds.get(9));
						}
						handler.sendMessage(msg);
					}else if(page == 3) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 13) {
							msg.arg1 = getItemId(itemIds.get(13));
						}
						handler.sendMessage(msg);
					}
					flag = false;
					break;
				} else if (wall2Pressed) {
					if(page == 0) {
						Message msg = new Message();
						msg.what = 50000;
						msg.arg1 = getItemId(itemIds.get(2));
						handler.sendMessage(msg);
					}else if(page == 1) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 6) {
							msg.arg1 = getItemId(itemIds.get(6));
						}
						handler.sendMessage(msg);
					}else if(page == 2) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 10) {
							msg.arg1 = getItemId(itemIds.get(10));
						}
						handler.sendMessage(msg);
					}else if(page == 3) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 14) {
							msg.arg1 = getItemId(itemIds.get(14));
						}
						handler.sendMessage(msg);
					}
					flag = false;
					break;
				} else if (wall3Pressed) {
					if(page == 0) {
						Message msg = new Message();
						msg.what = 50000;
						msg.arg1 = getItemId(itemIds.get(3));
						handler.sendMessage(msg);
					}else if(page == 1) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 7) {
							msg.arg1 = getItemId(itemIds.get(7));
						}
						handler.sendMessage(msg);
					}else if(page == 2) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 11) {
							msg.arg1 = getItemId(itemIds.get(11));
						}
						handler.sendMessage(msg);
					}else if(page == 3) {
						Message msg = new Message();
						msg.what = 50000;
						if(itemIds.size() > 15) {
							msg.arg1 = getItemId(itemIds.get(15));
						}
						handler.sendMessage(msg);
					}
					flag = false;
					break;
				} else if (nextPressed) {
					// The page count follows itemCount: 5 to 8 items flip between pages 0 and 1,
					// and 9 to 12 cycle through 0, 1, 2. For example, with itemCount 10 the button
					// goes 0 → 1 → 2 → 0.
					if(itemCount <= 4) {
						page = 0;
					} else if(itemCount > 4 && itemCount <= 8) {
						if(page == 0) {
							page = 1;
						} else {
							page = 0;
						}
					} else if(itemCount > 8 && itemCount <= 12) {
						if(page == 0) {
							page = 1;
						} else if(page == 1) {
							page = 2;
						} else {
							page = 0;
						}
					}  else {
						if(page == 0) {
							page = 1;
						} else if(page == 1) {
							page = 2;
						} else if(page == 2) {
							page = 3;
						} else {
							page = 0;
						}
					}
					nextPressed = false;
				}
				// Reached after a next press, or when nothing was pressed, so the next gesture
				// starts clean.
				wall3Pressed = false;
				wall2Pressed = false;
				wall1Pressed = false;
				wall0Pressed = false;
				swipePending = false;
				break;

			// Case 2 is ACTION_MOVE: a fast horizontal drag turns the page, and a slow drift
			// cancels the press.
			case 2:
				// A swipe needs more than 55 scaled pixels across and under 22 down. At
				// uniformScale 2 that is over 110 px horizontally and under 44 px vertically, in
				// either direction.
				if ((Math.abs(f - touchDownX) > 55F * GameHelper.uniformScale)
						&& (Math.abs(f1 - touchDownY) < 22F
								* GameHelper.uniformScale) && swipePending && itemCount > 4) {
					// Page steps forward as with the next button, but checks the item count per
					// page: from page 1 it goes to 2 only with more than 8 items, and from page 2
					// to 3 only with more than 12.
					if(page == 0) {
						page = 1;
					} else if(page == 1) {
						if(itemCount > 8) {
							page = 2;
						} else {
							page = 0;
						}
					} else if(page == 2 && itemCount > 12) {
						page = 3;
					} else {
						page = 0;
					}
					// The start point moves to here and swipePending is cleared, so one drag turns
					// only one page.
					touchDownX = f;
					touchDownY = f1;
					swipePending = false;
					flag |= true;
				} else if (wall0Pressed || wall1Pressed || wall2Pressed || wall3Pressed || nextPressed) {
					if ((Math.abs(f - touchDownX) > 15F
							* GameHelper.uniformScale)
							|| (Math.abs(f1 - touchDownY) > 15F
									* GameHelper.uniformScale)) {
						wall0Pressed = false;
						wall1Pressed = false;
						wall2Pressed = false;
						wall3Pressed = false;
						nextPressed = false;
					}
					flag |= true;
				}
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Maps an item id to the code sent in arg1 of message 50000: walls 50000 to 50003, floors
	 * 50100 to 50103, and sofa, pumpkin and table 50200 to 50207.
	 */
	private int getItemId(String id1) {
		if(id1.equals("bg0")) {
			return 50000;
		}else if(id1.equals("bg1")) {
			return 50001;
		}else if(id1.equals("bg2")) {
			return 50002;
		}else if(id1.equals("bg3")) {
			return 50003;
		}else if(id1.equals("fl0")) {
			return 50100;
		}else if(id1.equals("fl1")) {
			return 50101;
		}else if(id1.equals("fl2")) {
			return 50102;
		}else if(id1.equals("fl3")) {
			return 50103;
		}else if(id1.equals("sf0")) {
			return 50200;
		}else if(id1.equals("sf1")) {
			return 50201;
		}else if(id1.equals("sf2")) {
			return 50202;
		}else if(id1.equals("sf3")) {
			return 50203;
		}else if(id1.equals("pk1")) {
			return 50204;
		}else if(id1.equals("pk2")) {
			return 50205;
		}else if(id1.equals("pk3")) {
			return 50206;
		}else if(id1.equals("table")) {
			return 50207;
		}else if(id1.equals("shop")) {
			// Tapping the shop entry also sends message 40018, queued before the 50000 message
			// that follows with arg1 -1.
			handler.sendEmptyMessage(40018);
		}
		// Any id not listed, and "shop", give -1.
		return -1;
	}

	/**
	 * The centre (f, f1) is in design units and (f2, f3) in screen pixels. For example, with scale
	 * 2, centre x 200 and a 100-pixel-wide bitmap, x hits from 300 to 500. A null bitmap never
	 * hits.
	 */
	public boolean isTouchHit(Bitmap bitmap, float f, float f1, float f2, float f3) {
		return bitmap != null && Math.abs(GameHelper.uniformScale * f - f2) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5F
				&& Math.abs(GameHelper.uniformScale * f1 - f3) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5F;
	}
	
	/**
	 * Turns each fraction into design units. For example, a design width of 800 puts wall0 at x
	 * 176 and its check mark at x 208.
	 */
	private void computePositions() {
		feedPos[0] = GameHelper.designWidth * FEED_POS[0];
		feedPos[1] = GameHelper.designHeight * FEED_POS[1];
		wall0Pos[0] = GameHelper.designWidth * WALL0_POS[0];
		wall0Pos[1] = GameHelper.designHeight * WALL0_POS[1];
		wall1Pos[0] = GameHelper.designWidth * WALL1_POS[0];
		wall1Pos[1] = GameHelper.designHeight * WALL1_POS[1];
		wall2Pos[0] = GameHelper.designWidth * WALL2_POS[0];
		wall2Pos[1] = GameHelper.designHeight * WALL2_POS[1];
		wall3Pos[0] = GameHelper.designWidth * WALL3_POS[0];
		wall3Pos[1] = GameHelper.designHeight * WALL3_POS[1];
		nextPos[0] = GameHelper.designWidth * NEXT_BUTTON_POS[0];
		nextPos[1] = GameHelper.designHeight * NEXT_BUTTON_POS[1];
		checkPos0[0] = GameHelper.designWidth * CHECK_POS0[0];
		checkPos0[1] = GameHelper.designHeight * CHECK_POS0[1];
		checkPos1[0] = GameHelper.designWidth * CHECK_POS1[0];
		checkPos1[1] = GameHelper.designHeight * CHECK_POS1[1];
		checkPos2[0] = GameHelper.designWidth * CHECK_POS2[0];
		checkPos2[1] = GameHelper.designHeight * CHECK_POS2[1];
		checkPos3[0] = GameHelper.designWidth * CHECK_POS3[0];
		checkPos3[1] = GameHelper.designHeight * CHECK_POS3[1];
	}
	
	/**
	 * If RawBitmapCache returns null, every bitmap field and nextButtonBitmaps stay null.
	 */
	private void loadBitmaps() {
		RawBitmapCache rawbitmapcache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (rawbitmapcache != null) {
			feedBitmap = rawbitmapcache.getBitmap("button_home_feed_bg");
			wall0Bitmap = rawbitmapcache.getBitmap("button_home_decoration_wallpaper0");
			wall1Bitmap = rawbitmapcache.getBitmap("button_home_decoration_wallpaper1");
			wall2Bitmap = rawbitmapcache.getBitmap("button_home_decoration_wallpaper2");
			wall3Bitmap = rawbitmapcache.getBitmap("button_home_decoration_wallpaper3");
			floor0Bitmap = rawbitmapcache.getBitmap("button_home_decoration_floor0");
			floor1Bitmap = rawbitmapcache.getBitmap("button_home_decoration_floor1");
			floor2Bitmap = rawbitmapcache.getBitmap("button_home_decoration_floor2");
			floor3Bitmap = rawbitmapcache.getBitmap("button_home_decoration_floor3");
			sofa0Bitmap = rawbitmapcache.getBitmap("button_home_decoration_sofa0");
			sofa1Bitmap = rawbitmapcache.getBitmap("button_home_decoration_sofa1");
			sofa2Bitmap = rawbitmapcache.getBitmap("button_home_decoration_sofa2");
			sofa3Bitmap = rawbitmapcache.getBitmap("button_home_decoration_sofa3");
			pumpkin1Bitmap = rawbitmapcache.getBitmap("button_home_decoration_pumpkin1");
			pumpkin2Bitmap = rawbitmapcache.getBitmap("button_home_decoration_pumpkin2");
			pumpkin3Bitmap = rawbitmapcache.getBitmap("button_home_decoration_pumpkin3");
			tableBitmap = rawbitmapcache.getBitmap("button_home_decoration_table");
			nextButtonBitmaps = new Bitmap[2];
			for(int i=0; i < 2; i++) {
				nextButtonBitmaps[i] = rawbitmapcache.getBitmap(NEXT_BUTTON_NAMES[i]);
			}
			checkBitmap = rawbitmapcache.getBitmap("button_home_decoration_check");
			shopBitmap = rawbitmapcache.getBitmap("button_home_decoration_goshop");
		}
	}
	
	private void initState() {}
	
	/**
	 * Builds the list in a fixed order: bg0, owned walls, fl0, owned floors, sf0, owned sofas,
	 * owned pumpkins, table, shop. With nothing owned it is bg0, fl0, sf0, table, shop: five
	 * entries, so itemCount 5 and two pages.
	 */
	private void refreshItems() {
		decoCount = 0;
		if(itemIdList != null) {
			itemIdList.clear();
		}
		wallItem = HomeBgBean.getInstance(GameHelper.getContext()).getDecoration(HomeBgBean.DecorationCategory.CATEGORY_BG);
		floorItem = HomeBgBean.getInstance(GameHelper.getContext()).getDecoration(HomeBgBean.DecorationCategory.CATEGORY_FLOOR);
		sofaItem = HomeBgBean.getInstance(GameHelper.getContext()).getDecoration(HomeBgBean.DecorationCategory.CATEGORY_SOFA);
		pumpkinItem = HomeBgBean.getInstance(GameHelper.getContext()).getDecoration(HomeBgBean.DecorationCategory.CATEGORY_PK);
		hasBg1 = HomeBgBean.getInstance(GameHelper.getContext()).isBg1();
		hasBg2 = HomeBgBean.getInstance(GameHelper.getContext()).isBg2();
		hasBg3 = HomeBgBean.getInstance(GameHelper.getContext()).isBg3();
		hasFloor1 = HomeBgBean.getInstance(GameHelper.getContext()).isFloor1();
		hasFloor2 = HomeBgBean.getInstance(GameHelper.getContext()).isFloor2();
		hasFloor3 = HomeBgBean.getInstance(GameHelper.getContext()).isFloor3();
		hasSofa1 = HomeBgBean.getInstance(GameHelper.getContext()).isSofa1();
		hasSofa2 = HomeBgBean.getInstance(GameHelper.getContext()).isSofa2();
		hasSofa3 = HomeBgBean.getInstance(GameHelper.getContext()).isSofa3();
		hasPumpkin1 = HomeBgBean.getInstance(GameHelper.getContext()).isPumpkin1();
		hasPumpkin2 = HomeBgBean.getInstance(GameHelper.getContext()).isPumpkin2();
		hasPumpkin3 = HomeBgBean.getInstance(GameHelper.getContext()).isPumpkin3();
		// The default wall, floor and sofa are always listed, so they are not counted in
		// decoCount; the +4 below covers these three plus shop.
		itemIdList.add("bg0");;
		if(hasBg1) {
			decoCount++;
			itemIdList.add("bg1");
		}
		if(hasBg2) {
			decoCount++;
			itemIdList.add("bg2");
		}
		if(hasBg3) {
			decoCount++;
			itemIdList.add("bg3");
		}
		itemIdList.add("fl0");;
		if(hasFloor1) {
			decoCount++;
			itemIdList.add("fl1");
		}
		if(hasFloor2) {
			decoCount++;
			itemIdList.add("fl2");
		}
		if(hasFloor3) {
			decoCount++;
			itemIdList.add("fl3");
		}
		itemIdList.add("sf0");
		if(hasSofa1) {
			decoCount++;
			itemIdList.add("sf1");
		}
		if(hasSofa2) {
			decoCount++;
			itemIdList.add("sf2");
		}
		if(hasSofa3) {
			decoCount++;
			itemIdList.add("sf3");
		}
		// Pumpkins have no default entry; only owned ones are listed.
		if(hasPumpkin1) {
			decoCount++;
			itemIdList.add("pk1");
		}
		if(hasPumpkin2) {
			decoCount++;
			itemIdList.add("pk2");
		}
		if(hasPumpkin3) {
			decoCount++;
			itemIdList.add("pk3");
		}
		// The table is always listed and counted.
		decoCount++;
		itemIdList.add("table");
		itemIdList.add("shop");
		// Both fields now refer to the same list, so the next clear() also empties itemIds.
		itemIds = itemIdList;
		itemCount = decoCount + 4;
	}
	
	/**
	 * Rebuilds the item list on every frame, so ownership or selection changes show up on the next
	 * draw without any extra call.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		refreshItems();
		drawBitmap(canvas, paint, feedBitmap, 1.0F, 255, feedPos[0], feedPos[1], 0.0F, 0.0F, false, 0);
		// Page 0 draws bg0 in slot 0 directly and marks it when the default wall is in use;
		// entries 1 to 3 go through drawItem.
		if(page == 0) {
			drawBitmap(canvas, paint, wall0Bitmap, 1.0F, 255, wall0Pos[0], wall0Pos[1], 0.0F, 0.0F, false, 0);
			if(wallItem == HomeBgBean.DecorationItem.DEFAULT) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, checkPos0[0], checkPos0[1], 0.0F, 0.0F, false, 0);
			}
			// Entries 1 to 3 always exist here, because every list has at least five entries.
			drawItem(itemIds.get(1), 1, canvas, paint);
			drawItem(itemIds.get(2), 2, canvas, paint);
			drawItem(itemIds.get(3), 3, canvas, paint);
		}else if(page == 1) {
			// The last page may be partly empty, so each slot is drawn only when its entry exists.
			if(itemIds != null && itemIds.size() > 4) {
				drawItem(itemIds.get(4), 0, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 5) {
				drawItem(itemIds.get(5), 1, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 6) {
				drawItem(itemIds.get(6), 2, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 7) {
				drawItem(itemIds.get(7), 3, canvas, paint);
			}
		}else if(page == 2) {
			if(itemIds != null && itemIds.size() > 8) {
				drawItem(itemIds.get(8), 0, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 9) {
				drawItem(itemIds.get(9), 1, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 10) {
				drawItem(itemIds.get(10), 2, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 11) {
				drawItem(itemIds.get(11), 3, canvas, paint);
			}
		}else if(page == 3) {
			if(itemIds != null && itemIds.size() > 12) {
				drawItem(itemIds.get(12), 0, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 13) {
				drawItem(itemIds.get(13), 1, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 14) {
				drawItem(itemIds.get(14), 2, canvas, paint);
			}
			if(itemIds != null && itemIds.size() > 15) {
				drawItem(itemIds.get(15), 3, canvas, paint);
			}
		}
		// The pressed image shows while nextPressed holds, i.e. from ACTION_DOWN until drift or
		// release.
		int index;
		if(nextPressed) {
			index = 1;
		} else {
			index = 0;
		}
		drawBitmap(canvas, paint, nextButtonBitmaps[index], 1.0F, 255, nextPos[0], nextPos[1], 0.0F, 0.0F, false, 0);
	}
	
	/**
	 * Draws the icon for an id in slot pos and adds a check mark when that id is the current
	 * choice for its category; the shop entry never gets a mark, and an id not listed draws
	 * nothing.
	 */
	private void drawItem(String id, int pos, Canvas canvas, Paint paint) {
		if(id.equals("bg1")) {
			drawBitmap(canvas, paint, wall1Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(wallItem == HomeBgBean.DecorationItem.ITEM_BG_BG1) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("bg2")) {
			drawBitmap(canvas, paint, wall2Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(wallItem == HomeBgBean.DecorationItem.ITEM_BG_BG2) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("bg3")) {
			drawBitmap(canvas, paint, wall3Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(wallItem == HomeBgBean.DecorationItem.ITEM_BG_BG3) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("fl0")) {
			drawBitmap(canvas, paint, floor0Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(floorItem == HomeBgBean.DecorationItem.DEFAULT) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("fl1")) {
			drawBitmap(canvas, paint, floor1Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(floorItem == HomeBgBean.DecorationItem.ITEM_BG_FLOOR1) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("fl2")) {
			drawBitmap(canvas, paint, floor2Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(floorItem == HomeBgBean.DecorationItem.ITEM_BG_FLOOR2) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("fl3")) {
			drawBitmap(canvas, paint, floor3Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(floorItem == HomeBgBean.DecorationItem.ITEM_BG_FLOOR3) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("sf0")) {
			drawBitmap(canvas, paint, sofa0Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(sofaItem == HomeBgBean.DecorationItem.DEFAULT) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("sf1")) {
			drawBitmap(canvas, paint, sofa1Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(sofaItem == HomeBgBean.DecorationItem.ITEM_BG_SOFA1) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("sf2")) {
			drawBitmap(canvas, paint, sofa2Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(sofaItem == HomeBgBean.DecorationItem.ITEM_BG_SOFA2) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("sf3")) {
			drawBitmap(canvas, paint, sofa3Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(sofaItem == HomeBgBean.DecorationItem.ITEM_BG_SOFA3) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("pk1")) {
			drawBitmap(canvas, paint, pumpkin1Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(pumpkinItem == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN1) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("pk2")) {
			drawBitmap(canvas, paint, pumpkin2Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(pumpkinItem == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN2) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("pk3")) {
			drawBitmap(canvas, paint, pumpkin3Bitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			if(pumpkinItem == HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN3) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("table")) {
			drawBitmap(canvas, paint, tableBitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
			// The table's check mark is decided by comparing against the pumpkin category's
			// current item.
			if(pumpkinItem == HomeBgBean.DecorationItem.ITEM_BG_TABLE) {
				drawBitmap(canvas, paint, checkBitmap, 1.0F, 255, getCheckPos(pos)[0], getCheckPos(pos)[1], 0.0F, 0.0F, false, 0);
			}
		}else if(id.equals("shop")) {
			drawBitmap(canvas, paint, shopBitmap, 1.0F, 255, getDecoPos(pos)[0], getDecoPos(pos)[1], 0.0F, 0.0F, false, 0);
		}
	}
	
	/**
	 * Slot indices 0 to 3 pick a slot position; any other value falls back to slot 0. getCheckPos
	 * below follows the same rule.
	 */
	private float[] getDecoPos(int id) {
		return id == 0 ? wall0Pos : id == 1 ? wall1Pos : id == 2 ? wall2Pos : id == 3 ? wall3Pos : wall0Pos;
	}
	
	private float[] getCheckPos(int id) {
		return id == 0 ? checkPos0 : id == 1 ? checkPos1 : id == 2 ? checkPos2 : id == 3 ? checkPos3 : checkPos0;
	}
	
	/**
	 * Draws bitmap centred at (f1 + f3, f2 + f4) in design units, scaled by f, optionally rotated
	 * j degrees about its centre, with alpha i. A null or recycled bitmap is skipped.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float f, int i,
			float f1, float f2, float f3, float f4, boolean flag, int j) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Saving and restoring to this count undoes the translate, scale and rotate, so later
			// draws are not offset.
			int k = canvas.save();
			// The half size uses integer division, so a 101-pixel width shifts by 50.
			canvas.translate(f1 - (float) (bitmap.getWidth() / 2) + f3,
					f2 - (float) (bitmap.getHeight() / 2) + f4);
			// Scaling comes after the translate, so it grows the bitmap from its top-left corner;
			// only f = 1 keeps it exactly centred.
			canvas.scale(f, f);
			if (flag) {
				canvas.rotate(j, 0.5F * (float) bitmap.getWidth(), 0.5F * (float) bitmap
						.getHeight());
			}
			// Clamps alpha to 0 to 255 before setting it on the shared paint.
			if (i < 0) {
				paint.setAlpha(0);
			} else if (i > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(i);
			}
			canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
			// Alpha is set back to opaque, so the next user of the shared paint starts fully
			// visible.
			paint.setAlpha(255);
			canvas.restoreToCount(k);
		}
	}
}
