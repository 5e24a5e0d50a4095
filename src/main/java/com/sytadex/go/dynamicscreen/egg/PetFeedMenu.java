/*
 * Draws a paged food menu onto a Canvas and turns touches on it into Handler messages. On each
 * draw, the food counts are re-read from the two stores and rebuilt into a list of item keys. The
 * list holds only the foods whose count is above zero, plus a fixed "fl3" entry at the end. Up to
 * four keys from that list are drawn into slots chosen by pageIndex. onTouchEvent shares the
 * pressed flags, the touch-down point, pageIndex and foodCount with drawMenu: it records which
 * slot was hit, flips pages on a swipe or the next button, and sends the message code for the
 * released slot's item. Positions are fractions of GameHelper's design size, resolved once in the
 * constructor.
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

import java.util.ArrayList;

public class PetFeedMenu {
	/**
	 * Centre of the menu background, as fractions of design width and height; initPositions scales
	 * it into design units.
	 */
	private static final float[] FEED_BG_POSITION_DEFAULT = {0.46f, 0.605f};
	//位置坐标 f0~ f3
    private static final float[] PAGE0_SLOT0_POSITION = {0.215f, 0.600f};	
    private static final float[] PAGE0_SLOT1_POSITION = {0.361f, 0.600f};
    private static final float[] PAGE0_SLOT2_POSITION = {0.491f, 0.600f};
    private static final float[] PAGE0_SLOT3_POSITION = {0.621f, 0.600f}; 
    
    /**
     * These page-1 fractions hold the same values as page-0 slots 0 to 2; initPositions copies
     * them into the page1Slot*Position fields.
     */
    private static final float[] PAGE1_SLOT0_POSITION = {0.215f, 0.600f};
    private static final float[] PAGE1_SLOT1_POSITION = {0.361f, 0.600f};
    private static final float[] PAGE1_SLOT2_POSITION = {0.491f, 0.600f};
    //位置坐标 l0~ l3
    private static final float[] SLOT0_LABEL_POSITION = {PAGE0_SLOT0_POSITION[0] + 0.04f, PAGE0_SLOT0_POSITION[1] - 0.0205f};
    private static final float[] SLOT1_LABEL_POSITION = {PAGE0_SLOT1_POSITION[0] + 0.04f, PAGE0_SLOT1_POSITION[1] - 0.0205f};
    private static final float[] SLOT2_LABEL_POSITION = {PAGE0_SLOT2_POSITION[0] + 0.04f, PAGE0_SLOT2_POSITION[1] - 0.0205f};
    private static final float[] SLOT3_LABEL_POSITION = {PAGE0_SLOT3_POSITION[0] + 0.04f, PAGE0_SLOT3_POSITION[1] - 0.0205f};
    private static final float[] PAGE1_SLOT0_LABEL_POSITION = {PAGE1_SLOT0_POSITION[0] + 0.04f, PAGE1_SLOT0_POSITION[1] - 0.0205f};
    private static final float[] PAGE1_SLOT1_LABEL_POSITION = {PAGE1_SLOT1_POSITION[0] + 0.04f, PAGE1_SLOT1_POSITION[1] - 0.0205f};
    private static final float[] PAGE1_SLOT2_LABEL_POSITION = {PAGE1_SLOT2_POSITION[0] + 0.04f, PAGE1_SLOT2_POSITION[1] - 0.0205f}; 
    
    /**
     * Index 0 is the normal image and index 1 the pressed one. drawMenu picks index 1 while
     * nextPressed is set, and hitTest always sizes the button by index 0.
     */
    private static final String[] NEXT_BUTTON_IMAGE_NAMES = {"button_home_next", "button_home_next_press"};
    /**
     * Next-button centre as fractions of the design size; it is drawn only when the list holds
     * more than four entries.
     */
    private static final float[] NEXT_BUTTON_POSITION_DEFAULT = {0.73f, 0.6f};
    
    /**
     * Outline colour passed as borderColor to drawOutlinedText for every count number.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#935106");
    //饼干图片
    private Bitmap cookieBitmap;
    //牛奶图片
    private Bitmap milkBitmap;
    //波板糖图片
    private Bitmap bobanBitmap;
    //三明治图片
    private Bitmap sandwichBitmap;
    //苹果图片
    private Bitmap appleBitmap;
    //果汁图片
    private Bitmap juiceBitmap;
    //蛋糕图片
    private Bitmap cakeBitmap;
    //菜单背景图片
    private Bitmap feedBgBitmap;
    //数字框图片
    private Bitmap numSignBitmap;
    //下一页按钮图片
    private Bitmap[] nextButtonBitmaps;
    /**
     * Drawn for the "fl3" entry, which gets no count badge.
     */
    private Bitmap goShopBitmap;
    private Bitmap hamburBitmap;
    private Bitmap friesBitmap;
    private Bitmap icecreamBitmap;
    private Bitmap peachesBitmap;
    
    /**
     * The four pressed flags stand for slot positions 0 to 3, not for particular foods.
     * cookiePressed means slot 0, milkPressed slot 1, bobanPressed slot 2 and sandwichPressed slot
     * 3, whatever item the current page shows there.
     */
    private boolean cookiePressed;
    private boolean milkPressed;
    private boolean sandwichPressed;
    private boolean bobanPressed;
    /**
     * Set on ACTION_DOWN over the next button; it swaps the button image and lets ACTION_UP
     * advance the page.
     */
    private boolean nextPressed;
    /**
     * Set on ACTION_DOWN only when the touch starts on a slot or the next button. It allows a
     * single page flip per swipe, and is cleared by that flip, by CANCEL, or by an UP that
     * released no slot.
     */
    private boolean pagePending;
    
    /**
     * Reference point for the swipe and tap-slop distances; reset after each page flip so a second
     * flip needs a fresh 55-unit drag.
     */
    private float touchDownX;
    private float touchDownY;
    
    /**
     * Resolved positions in design units; hitTest and the drawing code read them, and nothing
     * writes them after initPositions.
     */
    private float[] feedBgPosition = new float[2];
    private float[] slot0Position = new float[2];
    private float[] slot1Position = new float[2];
    private float[] slot2Position = new float[2];
    private float[] slot3Position = new float[2];
    private float[] page1Slot0Position = new float[2];
    private float[] page1Slot1Position = new float[2];
    private float[] page1Slot2Position = new float[2];
    private float[] slot0LabelPosition = new float[2];
    private float[] slot1LabelPosition = new float[2];
    private float[] slot2LabelPosition = new float[2];
    private float[] slot3LabelPosition = new float[2];
    private float[] page1Slot0LabelPosition = new float[2];
    private float[] page1Slot1LabelPosition = new float[2];
    private float[] page1Slot2LabelPosition = new float[2];
    private float[] nextButtonPosition = new float[2];

    /**
     * Ranges over 0, 1 and 2. Page p shows list entries 4p to 4p + 3.
     */
    private int pageIndex = 0;
    
    /**
     * After buildItemList this refers to the same list object as itemNames, not a copy.
     */
    private ArrayList<String> visibleItems = new ArrayList<String>();
    private ArrayList<String> itemNames = new ArrayList<String>();
    /**
     * Receives empty messages whose what value comes from itemIdFor.
     */
    private Handler handler;
    
    /**
     * Count snapshots read from the stores. A food appears in the list only while its count is
     * above zero.
     */
    private int bg0Count;
    private int bg1Count;
    private int bg2Count;
    private int bg3Count;
    private int fl0Count;
    private int fl1Count;
    private int fl2Count;
    private int hamburCount;
    private int friesCount;
    private int icecreamCount;
    private int peachesCount;
    /**
     * Size of the built list, including the trailing "fl3" entry. It stays 0 until drawMenu first
     * runs, so page changes need at least one draw beforehand.
     */
    private int foodCount;
    
    /**
     * Reads counts, loads bitmaps and scales positions. Positions depend only on GameHelper's
     * design size, so this order is not load-bearing.
     */
    public PetFeedMenu(Handler handler) {
        this.handler = handler;
        loadFoodCounts();
        loadBitmaps();
        initPositions();
    }

    /**
     * The first two counts come from PetStateStore and the rest from PetNewFoodandCleanStatusBean.
     * drawMenu repeats the same reads on every frame.
     */
    private void loadFoodCounts() {
    	bg0Count = PetStateStore.getInstance(GameHelper.getContext()).getCookieCount();
    	bg1Count = PetStateStore.getInstance(GameHelper.getContext()).getMilkCount();
    	bg2Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount();
    	bg3Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getSandwichesCount(); 
    	fl0Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getAppleCount();
    	fl1Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getJuiceCount();  
    	fl2Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getCakeCount();
    	hamburCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getHamburgerCount(); 
    	friesCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getFriesCount();
    	icecreamCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getIcecreamCount();
    	peachesCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getPeachesCount();
    }

    /**
     * Multiplies each fraction by the design width or height. With a 720 x 1280 design, the
     * background centre becomes (720 * 0.46, 1280 * 0.605) = (331.2, 774.4).
     */
    private void initPositions() {
    	feedBgPosition[0] = GameHelper.designWidth * FEED_BG_POSITION_DEFAULT[0];
    	feedBgPosition[1] = GameHelper.designHeight * FEED_BG_POSITION_DEFAULT[1];
    	
        slot0Position[0] = GameHelper.designWidth * PAGE0_SLOT0_POSITION[0];
        slot0Position[1] = GameHelper.designHeight * PAGE0_SLOT0_POSITION[1];
        slot1Position[0] = GameHelper.designWidth * PAGE0_SLOT1_POSITION[0];
        slot1Position[1] = GameHelper.designHeight * PAGE0_SLOT1_POSITION[1];
        slot2Position[0] = GameHelper.designWidth * PAGE0_SLOT2_POSITION[0];
        slot2Position[1] = GameHelper.designHeight * PAGE0_SLOT2_POSITION[1];
        slot3Position[0] = GameHelper.designWidth * PAGE0_SLOT3_POSITION[0]; 
        slot3Position[1] = GameHelper.designHeight * PAGE0_SLOT3_POSITION[1]; 
        
        page1Slot0Position[0] = GameHelper.designWidth * PAGE1_SLOT0_POSITION[0];
        page1Slot0Position[1] = GameHelper.designHeight * PAGE1_SLOT0_POSITION[1];
        page1Slot1Position[0] = GameHelper.designWidth * PAGE1_SLOT1_POSITION[0];
        page1Slot1Position[1] = GameHelper.designHeight * PAGE1_SLOT1_POSITION[1];
        page1Slot2Position[0] = GameHelper.designWidth * PAGE1_SLOT2_POSITION[0];
        page1Slot2Position[1] = GameHelper.designHeight * PAGE1_SLOT2_POSITION[1];

        slot0LabelPosition[0] = GameHelper.designWidth * SLOT0_LABEL_POSITION[0];
        slot0LabelPosition[1] = GameHelper.designHeight * SLOT0_LABEL_POSITION[1];
        slot1LabelPosition[0] = GameHelper.designWidth * SLOT1_LABEL_POSITION[0];
        slot1LabelPosition[1] = GameHelper.designHeight * SLOT1_LABEL_POSITION[1];
        slot2LabelPosition[0] = GameHelper.designWidth * SLOT2_LABEL_POSITION[0];
        slot2LabelPosition[1] = GameHelper.designHeight * SLOT2_LABEL_POSITION[1];
        slot3LabelPosition[0] = GameHelper.designWidth * SLOT3_LABEL_POSITION[0]; 
        slot3LabelPosition[1] = GameHelper.designHeight * SLOT3_LABEL_POSITION[1]; 
        
        page1Slot0LabelPosition[0] = GameHelper.designWidth * PAGE1_SLOT0_LABEL_POSITION[0];
        page1Slot0LabelPosition[1] = GameHelper.designHeight * PAGE1_SLOT0_LABEL_POSITION[1];
        page1Slot1LabelPosition[0] = GameHelper.designWidth * PAGE1_SLOT1_LABEL_POSITION[0];
        page1Slot1LabelPosition[1] = GameHelper.designHeight * PAGE1_SLOT1_LABEL_POSITION[1];
        page1Slot2LabelPosition[0] = GameHelper.designWidth * PAGE1_SLOT2_LABEL_POSITION[0];
        page1Slot2LabelPosition[1] = GameHelper.designHeight * PAGE1_SLOT2_LABEL_POSITION[1];
        
        nextButtonPosition[0] = GameHelper.designWidth * NEXT_BUTTON_POSITION_DEFAULT[0];
        nextButtonPosition[1] = GameHelper.designHeight * NEXT_BUTTON_POSITION_DEFAULT[1];
    }

    /**
     * When RawBitmapCache.getInstance returns null, every bitmap field stays null. drawBitmap and
     * hitTest then skip those bitmaps.
     */
    private void loadBitmaps() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (cache != null) {
        	feedBgBitmap = cache.getBitmap("button_home_feed_bg");
            cookieBitmap = cache.getBitmap("button_home_feed_cookie");
            milkBitmap = cache.getBitmap("button_home_feed_milk");
            bobanBitmap = cache.getBitmap("button_home_feed_boban");
            sandwichBitmap = cache.getBitmap("button_home_feed_sandwiches"); 
            appleBitmap = cache.getBitmap("button_home_feed_apple");
            juiceBitmap = cache.getBitmap("button_home_feed_juice"); 
            cakeBitmap = cache.getBitmap("button_home_feed_cake");
            hamburBitmap = cache.getBitmap("button_home_feed_hambur");
            friesBitmap = cache.getBitmap("button_home_feed_fries");
            icecreamBitmap = cache.getBitmap("button_home_feed_icecream");
            peachesBitmap = cache.getBitmap("button_home_feed_peaches");
            numSignBitmap = cache.getBitmap("num_sign");
            
            // Loads the bitmaps in the same order as NEXT_BUTTON_IMAGE_NAMES, so index 0 is the
            // normal image and index 1 the pressed one.
            nextButtonBitmaps = new Bitmap[NEXT_BUTTON_IMAGE_NAMES.length];
            for (int i = 0; i < nextButtonBitmaps.length; i++) {
                nextButtonBitmaps[i] = cache.getBitmap(NEXT_BUTTON_IMAGE_NAMES[i]);
            }
            goShopBitmap = cache.getBitmap("button_home_decoration_goshop");
        }
    }

	/**
	 * Public entry point; it only forwards to drawMenu.
	 */
	public void draw(Camera myCamera, Matrix matrix, Canvas canvas, Paint paint) {
		drawMenu(myCamera, matrix, canvas, paint);
	}

	/**
	 * Builds the keys in a fixed order: cookie, milk, boban, sandwich, apple, juice, cake,
	 * hamburger, fries, ice cream, peaches. For example, cookie 2, apple 5 and all others 0 give
	 * [bg0, fl0, fl3], so foodCount is 3, there is one page and no next button.
	 */
	private void buildItemList() {
		if (itemNames != null)
			itemNames.clear();		
		if(bg0Count > 0)
			itemNames.add("bg0");
		if(bg1Count > 0)
			itemNames.add("bg1");
		if(bg2Count > 0)
			itemNames.add("bg2");
		if(bg3Count > 0)
			itemNames.add("bg3");
		if(fl0Count > 0)
			itemNames.add("fl0");
		if(fl1Count > 0)
			itemNames.add("fl1");
		if(fl2Count > 0)
			itemNames.add("fl2");
		if(hamburCount > 0)
			itemNames.add("hambur");
		if(friesCount > 0)
			itemNames.add("fries");
		if(icecreamCount > 0)
			itemNames.add("icecream");
		if(peachesCount > 0)
			itemNames.add("peaches");
		// Appended unconditionally, so the list is never empty after a build and the shop entry is
		// always the last item.
		itemNames.add("fl3");
		// Aliases the rebuilt list, so touch handling reads exactly what was last drawn.
		visibleItems = itemNames;
		if(visibleItems != null) {
			foodCount = visibleItems.size();
		}
	}
	
	/**
	 * Re-reads every count each frame, so stock changes show up on the next draw without
	 * recreating the menu. The background is drawn first so the slots land on top of it.
	 */
	public void drawMenu(Camera myCamera, Matrix matrix, Canvas canvas, Paint paint) {
		bg0Count = PetStateStore.getInstance(GameHelper.getContext()).getCookieCount();
    	bg1Count = PetStateStore.getInstance(GameHelper.getContext()).getMilkCount();
    	bg2Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount();
    	bg3Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getSandwichesCount(); 
    	fl0Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getAppleCount();
    	fl1Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getJuiceCount();  
    	fl2Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getCakeCount();
    	hamburCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getHamburgerCount();  
    	friesCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getFriesCount();
    	icecreamCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getIcecreamCount();
    	peachesCount = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getPeachesCount();
		buildItemList();	
		//画外部框图		
        drawBitmap(canvas, paint, feedBgBitmap, 1.0f, 0xFF, feedBgPosition[0], feedBgPosition[1], 0f, 0, false, 0);
        // List index = pageIndex * 4 + slot, and each size check leaves a slot empty when the list
        // is shorter. With all eleven foods in stock plus fl3, there are 12 entries and page 2
        // shows entries 8 to 11.
        if(pageIndex == 0){
        	if (visibleItems != null && visibleItems.size() > 0)
        		drawItem(visibleItems.get(0), 0, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 1)
        		drawItem(visibleItems.get(1), 1, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 2)
        		drawItem(visibleItems.get(2), 2, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 3)
        		drawItem(visibleItems.get(3), 3, canvas, paint);
        } else if(pageIndex == 1){
        	if (visibleItems != null && visibleItems.size() > 4)
        		drawItem(visibleItems.get(4), 0, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 5)
        		drawItem(visibleItems.get(5), 1, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 6)
        		drawItem(visibleItems.get(6), 2, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 7)
        		drawItem(visibleItems.get(7), 3, canvas, paint);
        } else if (pageIndex == 2) {
        	if (visibleItems != null && visibleItems.size() > 8)
        		drawItem(visibleItems.get(8), 0, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 9)
        		drawItem(visibleItems.get(9), 1, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 10)
        		drawItem(visibleItems.get(10), 2, canvas, paint);
        	if (visibleItems != null && visibleItems.size() > 11)
        		drawItem(visibleItems.get(11), 3, canvas, paint);
        }
        
        // More than four entries need a second page. For example, foodCount 5 puts fl3 alone on
        // page 1.
        if(foodCount > 4) {
            int btnIndex = 0;
            if (nextPressed) {
                btnIndex = 1;
            }
            // Button centre is in design units, the same as the slots.
            drawBitmap(canvas, paint, nextButtonBitmaps[btnIndex], 1.0f, 0xFF, nextButtonPosition[0], nextButtonPosition[1], 0f, 0f, false, 0);
        }
	}
	//画4个可选的食物图片和食物图片上的数字框
	private void drawItem(String name, int idPos, Canvas canvas, Paint paint) {
		//画图片
    	if (name.equals("bg0")) {
				// Each food draws its image at the slot centre, then the badge at the label
				// position. The count text is drawn 0.4 badge heights below the label centre, in
				// size 21 white with a 2-unit outline. Because drawOutlinedText is called with
				// isCenter false, it then centres the text horizontally and lifts it by half its
				// text height.
				drawBitmap(canvas, paint, cookieBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
				drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
				drawOutlinedText(canvas, paint, bg0Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("bg1")) {
				drawBitmap(canvas, paint, milkBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
				drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
				drawOutlinedText(canvas, paint, bg1Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("bg2")) {
        		drawBitmap(canvas, paint, bobanBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
        		drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
				drawOutlinedText(canvas, paint, bg2Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("bg3")) {
			drawBitmap(canvas, paint, sandwichBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, bg3Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("fl0")) {
			drawBitmap(canvas, paint, appleBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0f, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, fl0Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("fl1")) {
			drawBitmap(canvas, paint, juiceBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, fl1Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
         } else if (name.equals("fl2")) {
			drawBitmap(canvas, paint, cakeBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, fl2Count + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        }  else if (name.equals("fl3")) {
			// The shop entry draws only its image; it has no count badge or number. Names matching
			// no branch draw nothing.
			drawBitmap(canvas, paint, goShopBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0, false, 0);
        }  else if (name.equals("hambur")) {
			drawBitmap(canvas, paint, hamburBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0f, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, hamburCount + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("fries")) {
			drawBitmap(canvas, paint, friesBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0f, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, friesCount + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
        } else if (name.equals("icecream")) {
			drawBitmap(canvas, paint, icecreamBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0f, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, icecreamCount + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
         } else if (name.equals("peaches")) {
			drawBitmap(canvas, paint, peachesBitmap, 1.0f, 0xFF, slotPosition(idPos)[0], slotPosition(idPos)[1], 0f, 0f, false, 0);
			drawBitmap(canvas, paint, numSignBitmap, 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1], 0f, 0, false, 0);
			drawOutlinedText(canvas, paint, peachesCount + "", 1.0f, 0xFF, slotLabelPosition(idPos)[0], slotLabelPosition(idPos)[1] + numSignBitmap.getHeight() * 0.4f, 0f, 0, 0xFFFFFFFF, 21, false, 2.0f,ACCENT_COLOR);
         } 
	}

    /**
     * Indices 0 to 3 map to the page-0 slot centres, and every page reuses them. Any other index
     * falls back to slot 0.
     */
    private float[] slotPosition(int idPos) {
        if (idPos == 0) return slot0Position;
        if (idPos == 1) return slot1Position;
        if (idPos == 2) return slot2Position; 
        if (idPos == 3) return slot3Position;
        return slot0Position;
    }

    /**
     * Same mapping as slotPosition, but for the badge positions; out-of-range indices fall back to
     * label 0.
     */
    private float[] slotLabelPosition(int slotIndex) {
        if (slotIndex == 0) return slot0LabelPosition;
        if (slotIndex == 1) return slot1LabelPosition;
        if (slotIndex == 2) return slot2LabelPosition;
        if (slotIndex == 3) return slot3LabelPosition;
        return slot0LabelPosition;
    }

    /**
     * A touch outside the background bounds returns false at once, so the caller can route it
     * elsewhere. Otherwise the result is true, except for an ACTION_UP that released a slot, which
     * returns false.
     */
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        boolean bReturn = false;
        // hitTest scales the stored centre by uniformScale, because positions are in design units
        // while event coordinates are in pixels.
        if (hitTest(feedBgBitmap, feedBgPosition[0], feedBgPosition[1], touchX, touchY)) {
            		bReturn |= true;
        } else {
				return false;
			}
        switch (action) {
            // Each slot's hit area is sized by the bitmap named in the test, not by the item
            // currently drawn there. Several flags can be true at once when hit areas overlap.
            case MotionEvent.ACTION_DOWN: {
                touchDownX = touchX;
                touchDownY = touchY;
                if (pageIndex == 0) {
                }
                cookiePressed = hitTest(cookieBitmap, slot0Position[0], slot0Position[1], touchX, touchY);
                milkPressed = hitTest(milkBitmap, slot1Position[0], slot1Position[1], touchX, touchY);
                bobanPressed = hitTest(bobanBitmap, slot2Position[0], slot2Position[1], touchX, touchY);
                sandwichPressed = hitTest(sandwichBitmap, slot3Position[0], slot3Position[1], touchX, touchY);
                // Sized by the normal next-button image.
                nextPressed = hitTest(nextButtonBitmaps[0], nextButtonPosition[0], nextButtonPosition[1], touchX, touchY);
                // A touch that starts on the background but on no slot leaves pagePending false,
                // so it cannot swipe pages.
                if (cookiePressed || milkPressed || nextPressed || bobanPressed || sandwichPressed) {
                    pagePending = true;
                    bReturn = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A swipe needs more than 55 * uniformScale horizontally and less than 22 *
                // uniformScale vertically. At scale 1.5 that is more than 82.5 px across and under
                // 33 px down. Direction is ignored, and pages cycle 0, 1, then 2 (if there are
                // more than eight entries), then back to 0.
                if (Math.abs(touchX - touchDownX) > 55f * GameHelper.uniformScale && Math.abs(touchY - touchDownY) < 22f * GameHelper.uniformScale
                        && pagePending && foodCount > 4) {
                    if (pageIndex == 0) {
                        pageIndex = 1;
                    } else if (pageIndex == 1){
                        if(foodCount > 8) {
                            pageIndex = 2;
                        } else {
                            pageIndex = 0;
                        }
                    } else {
                        pageIndex = 0;
                    }
                    // Moving the reference to the current point and clearing pagePending keeps one
                    // gesture to a single flip.
                    touchDownX = touchX;
                    touchDownY = touchY;
                    pagePending = false;
                    bReturn = true;
                } else if ((cookiePressed || milkPressed || nextPressed || bobanPressed|| sandwichPressed)) {
                    // Moving beyond 15 * uniformScale on either axis turns a tap into a drag and
                    // drops all presses. At scale 2, a 31 px drift cancels the tap.
                    if (Math.abs(touchX - touchDownX) > 15f * GameHelper.uniformScale
                            || Math.abs(touchY - touchDownY) > 15f * GameHelper.uniformScale) {
                        cookiePressed = false;
                        milkPressed = false;
                        sandwichPressed = false;
                        bobanPressed = false;
                        nextPressed = false;
                    }
                    bReturn = true;
                }
                break;
            }
            // CANCEL only clears the presses, so a slot still pressed when the gesture is
            // cancelled dispatches nothing and the page stays as it is.
            case MotionEvent.ACTION_CANCEL: {
                cookiePressed = false;
                milkPressed = false;
                bobanPressed = false;
                sandwichPressed = false;
                nextPressed = false;
                pagePending = false;
                break;
            }
            // Only one message is sent per release. Slot 0 is checked first, then 1, 2 and 3, and
            // the pressed slot maps to list index pageIndex * 4 + slot.
            case MotionEvent.ACTION_UP: {
                if (cookiePressed || milkPressed || bobanPressed || sandwichPressed) {
                    if (cookiePressed) {
                    	if (pageIndex == 0) {
                            // Needs no size check once drawMenu has run, because the list always
                            // holds at least fl3.
                            handler.sendEmptyMessage(itemIdFor(visibleItems.get(0)));
                        } else if (pageIndex == 1){
                        	if(visibleItems.size() > 4) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(4)));
                        	}
                        } else if (pageIndex == 2) {
                        	if(visibleItems.size() > 8) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(8)));
                        	}
                        }
                    } else if (milkPressed) {
                    	if (pageIndex == 0) {
                    		if(visibleItems.size() > 1) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(1)));
                    		}
                        } else if (pageIndex == 1){
                        	if(visibleItems.size() > 5) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(5)));
                        	}
                        } else if (pageIndex == 2) {
                        	if(visibleItems.size() > 9) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(9)));
                        	}
                        }
                    } else if (bobanPressed) {
                    	if (pageIndex == 0) {
                    		if(visibleItems.size() > 2) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(2)));
                    		}
                        } else if (pageIndex == 1){
                        	if(visibleItems.size() > 6) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(6)));
                        	}
                        } else if (pageIndex == 2) {
                        	if(visibleItems.size() > 10) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(10)));
                        	}
                        }
                    } else if (sandwichPressed) {
                    	if (pageIndex == 0) {
                    		if(visibleItems.size() > 3) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(3)));
                    		}
                        } else if (pageIndex == 1){
                        	if(visibleItems.size() > 7) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(7)));
                        	}
                        } else if (pageIndex == 2) {
                        	if(visibleItems.size() > 11) {
                                handler.sendEmptyMessage(itemIdFor(visibleItems.get(11)));
                        	}
                        }
                    }
                    cookiePressed = false;
                    milkPressed = false;
                    bobanPressed = false;
                    sandwichPressed = false;
                    // Returns false after a slot release, unlike the other branches.
                    bReturn = false;
                } else {
                    // Releasing the next button advances pages in the same cycle as a swipe. If
                    // there are four entries or fewer, the press is kept and only the slot flags
                    // are cleared.
                    if (nextPressed && foodCount > 4) {
                    	if (pageIndex == 0) {
                            pageIndex = 1;
                        } else if (pageIndex == 1){
                        	if(foodCount > 8) {
                        		pageIndex = 2;
                        	} else {      
                        		pageIndex = 0;
                        	}
                        } else {
                            pageIndex = 0;
                        }
                        nextPressed = false;
                    }
                    cookiePressed = false;
                    milkPressed = false;
                    bobanPressed = false;
                    sandwichPressed = false;
                    pagePending = false;
                }
                break;
            }
    	}
        return bReturn;
     }
	
    // 把食物名映射成发给 handler 的消息码
    private int itemIdFor(String name) {
        // Any name outside the keys built by buildItemList returns -1.
        if (name.equals("bg0"))
            return 20006;
        if (name.equals("bg1"))
            return 20007;
        if (name.equals("bg2"))
        	 return 20020;
        if (name.equals("bg3"))
        	 return 20021;            
        if (name.equals("fl0"))
        	 return 20022;
        if (name.equals("fl1"))
        	return 20023;
        if (name.equals("fl2"))
        	return 20024;
        if (name.equals("fl3"))
        	return 40020;
        if (name.equals("hambur"))
        	return 20031;
        if (name.equals("fries"))
        	return 20032;
        if (name.equals("icecream"))
        	return 20033;
        if (name.equals("peaches"))
        	return 20034;
        return -1;
    }

	/**
	 * Both the centre and the half extents are scaled by uniformScale. With px = 100, scale 2 and
	 * a 60-wide bitmap, the centre is 200 and the half width is 60, so touches with x from 140 to
	 * 260 hit. A null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float px, float py, float tx, float ty) {
		if (bitmap == null)
			return false;
		return Math.abs(px * GameHelper.uniformScale - tx) <= 0.5f * bitmap.getWidth() * GameHelper.uniformScale
				&& Math.abs(py * GameHelper.uniformScale - ty) <= 0.5f * bitmap.getHeight() * GameHelper.uniformScale;
	}
	
	/**
	 * Treats frameX and frameY as the bitmap centre, then applies the scale about the top-left
	 * corner. Rotation by rotate degrees happens only when flipH is true, and it turns about the
	 * bitmap centre.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float frameX, float frameY,
            float offX, float offY, boolean flipH, int rotate) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        int saveCount = canvas.save();
        // getWidth() / 2 is integer division, so a 61-pixel width shifts by 30.
        canvas.translate(frameX - bitmap.getWidth() / 2 + offX, frameY - bitmap.getHeight() / 2 + offY);
        canvas.scale(scale, scale);
        if (flipH) {
            canvas.rotate(rotate, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
        }
        // Alpha is clamped to 0..255, so 300 draws as 255 and -5 as 0.
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        // Resets the shared Paint to opaque, and restoreToCount undoes the translate, scale and
        // rotate for the caller.
        paint.setAlpha(255);
        canvas.restoreToCount(saveCount);
    }
	
	/**
	 * With isCenter true, the frame point becomes the text's left end and baseline. With isCenter
	 * false, the text is centred horizontally and raised by half of textHeight. The text size set
	 * here stays on the shared Paint after the call.
	 */
	private void drawOutlinedText(Canvas canvas, Paint paint, String string, float scale, int alpha, float frameX, float frameY,
            float offX, float offY, int color, float size, boolean isCenter, float borderSize, int borderColor) {
        int saveCount = canvas.save();
        paint.setTextSize(size);
        if (isCenter) {
            canvas.translate(frameX + offX, frameY + offY);
        } else {
            canvas.translate(frameX - paint.measureText(string) / 2 + offX,
                    frameY - textHeight(size) / 2 + offY);
        }
       canvas.scale(scale, scale);
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }
        // The outline is eight copies drawn in borderColor, offset by borderSize in each of the
        // eight directions. With borderSize 2 they sit at ±2 on x, y and both diagonals, and the
        // fill colour is then drawn on top at the origin.
        paint.setColor(borderColor);
        canvas.drawText(string, 0, -borderSize, paint);
        canvas.drawText(string, 0, borderSize, paint);
        canvas.drawText(string, -borderSize, 0, paint);
        canvas.drawText(string, borderSize, 0, paint);
        canvas.drawText(string, borderSize, borderSize, paint);
        canvas.drawText(string, borderSize, -borderSize, paint);
        canvas.drawText(string, -borderSize, borderSize, paint);
        canvas.drawText(string, -borderSize, -borderSize, paint);
        paint.setColor(color);
        canvas.drawText(string, 0, 0, paint);
        paint.setAlpha(255);
        canvas.restoreToCount(saveCount);
    }
	
	/**
	 * Measures with a fresh default Paint on each call, not the caller's Paint. The ascent is
	 * negative, so descent - ascent is the full line height, rounded up by Math.ceil.
	 */
	public float textHeight(float size) {
        Paint p = new Paint();
        p.setTextSize(size);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

}
