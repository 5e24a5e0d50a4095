/*
 * Runs a tabbed, paged item picker. Tab page 1 holds four category buttons (food, clean, treat,
 * decoration), and tab page 2 holds a single gold button in the food button's spot. The
 * constructor loads bitmaps, computes design-space positions and fills one list of item views per
 * category. After that, draw and onTouchEvent read and change the shared fields tabPage,
 * currentPage, pageCount and the *Shown flags. Touches go first to the three controllers, then to
 * the visible items of the current page or to the gold panel. Only if none of them consumes the
 * touch does the screen run its own button hit tests and swipe detection.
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

/**
 * The DialogCallback methods have empty bodies, so confirming or cancelling a dialog changes no
 * state here.
 */
public class ShopScreen implements DialogCallback {


	 /**
	  * The same Handler is passed to every controller, item view and the gold panel that this
	  * screen creates.
	  */
	 private Handler handler;
	    /**
	     * The three controllers are always drawn and always offered each touch event before
	     * anything else on the screen.
	     */
	    private GoldCoinButton tabController;
	    private VideoAdButton navController;
	    private TokenCoinButton homeController;

	    // swipe gestures armed on ACTION_DOWN
	    private boolean tabSwipeArmed;
	    /**
	     * Cleared at the start of every ACTION_DOWN, set on ACTION_DOWN inside its area and cleared
	     * when the matching swipe fires in ACTION_MOVE, so one swipe changes at most one tab or page.
	     */
	    private boolean pageSwipeArmed;

	    // === 坐标、按钮状态 ===
	    private static final float[] FOOD_BUTTON_RATIO = {
	            0.27f, 0.6725f
	    };
	    private static final float[] CLEAN_BUTTON_RATIO = {
	            0.42f, 0.6725f
	    };
	    private static final float[] TREAT_BUTTON_RATIO = {
	            0.57f, 0.6725f
	    };
	    private static final float[] DECORATION_BUTTON_RATIO = {
	            0.72f, 0.6725f
	    };
	    private static final float[] GOLD_BUTTON_RATIO = {
	            0.27f, 0.6725f
	    };
	    /**
	     * Both page buttons and the "n/m" label share the vertical ratio 0.335, so they sit on one
	     * line above the category row at 0.6725.
	     */
	    private static final float[] LAST_PAGE_RATIO = {
	            0.64f, 0.335f
	    };
	    private static final float[] NEXT_PAGE_RATIO = {
	            0.8f, 0.335f
	    };

	    /**
	     * The two home buttons flank the category row at the same height. In onTouchEvent both of
	     * them simply toggle tabPage between 1 and 2.
	     */
	    private static final float[] HOME_LAST_RATIO = {
	            0.161f, 0.6725f
	    };
	    private static final float[] HOME_NEXT_RATIO = {
	            0.84f, 0.6725f
	    };

	    // boolean flags & counters
	    private boolean foodShown;
	    /**
	     * The show methods and the ACTION_DOWN branches set at most one of these flags. draw
	     * checks them in the order food, clean, treat, decoration, gold, and the first one that is
	     * set wins.
	     */
	    private boolean cleanShown;
	    private boolean goldShown;
	    private boolean decorationShown;
	    private boolean treatShown;
	    /**
	     * The *Pressed flags are set by the show methods and recomputed by the ACTION_DOWN hit
	     * tests. Within this class they are read only inside onTouchEvent.
	     */
	    private boolean foodPressed;
	    private boolean cleanPressed;
	    private boolean treatPressed;
	    private boolean decorationPressed;
	    private boolean goldPressed;

	    /**
	     * Number of grid pages for the shown category, computed as ceil(items / 4). It bounds the
	     * page buttons and is the wrap-around target for page swipes.
	     */
	    private int pageCount;
	    /**
	     * 1 shows the four category buttons and 2 shows the gold button. No branch handles any
	     * other value.
	     */
	    private int tabPage;
	    /**
	     * 1-based page number. An item view is drawn and receives touches only while its
	     * selectedIndex equals this value.
	     */
	    private int currentPage;

	    /**
	     * Touch position of the last ACTION_DOWN that reached the screen's own handling.
	     * ACTION_MOVE measures swipe distances from it.
	     */
	    private float downX;
	    private float downY;

	    // view lists
	    private ArrayList<ShopGoodView> foodItems;
	    /**
	     * Each list holds item views whose selectedIndex is their 1-based page and whose slot (0
	     * to 3) is their place on that page.
	     */
	    private ArrayList<ShopGoodView> cleanItems;
	    private ArrayList<ShopGoodView> treatItems;
	    private ArrayList<ShopGoodView> decorationItems;

	    /**
	     * Drawn and given touches only while goldShown is set and no tab-page-1 category is shown.
	     */
	    private CoinPurchasePanel goldPanel;

	    // Bitmaps
	    private Bitmap foodButton;
	    private Bitmap cleanButton;
	    private Bitmap treatButton;
	    private Bitmap decorationButton;
	    private Bitmap goldCoinButton;
	    /**
	     * Drawn under the category button that is currently shown, so that button appears framed.
	     */
	    private Bitmap selectedFrame;
	    private Bitmap lastPageButton;
	    private Bitmap nextPageButton;
	    private Bitmap homeLastButton;
	    private Bitmap homeNextButton;

	    // 实际坐标
	    private float[] foodPos = new float[2];
	    /**
	     * Centres in design coordinates, filled once by computeScreenPositions.
	     */
	    private float[] cleanPos = new float[2];
	    private float[] treatPos = new float[2];
	    private float[] decorationPos = new float[2];
	    private float[] goldPos = new float[2];
	    private float[] lastPagePos = new float[2];
	    private float[] nextPagePos = new float[2];
	    private float[] homeLastPos = new float[2];
	    private float[] homeNextPos = new float[2];


	    /**
	     * The four lists must exist before the build methods run, because each build method starts
	     * by clearing its list. buildFoodItems runs after initState and overwrites the pageCount
	     * that initState set.
	     */
	    public ShopScreen(Handler handler) {
	        this.handler = handler;
	        tabController = new GoldCoinButton(handler);
	        navController = new VideoAdButton(handler);
	        homeController = new TokenCoinButton(handler);
	        // Starts with the food category shown on tab page 1, page 1.
	        initState();
	        loadBitmaps();
	        computeScreenPositions();
	        foodItems = new ArrayList<ShopGoodView>();
	        cleanItems = new ArrayList<ShopGoodView>();
	        treatItems = new ArrayList<ShopGoodView>();
	        decorationItems = new ArrayList<ShopGoodView>();
	        buildFoodItems();
	        buildCleanItems();
	        buildTreatItems();
	        buildDecorItems();
	        // The gold panel is created last, after all item lists are filled.
	        goldPanel = new CoinPurchasePanel(handler);
	    }

	    private void initState() {
	        foodShown = true;
	        currentPage = 1;
	        // Example: 11 ids give ceil(11 / 4.0) = ceil(2.75) = 3 pages. Dividing by 4.0 rather
	        // than 4 keeps the division in floating point, so a partial page still counts.
	        pageCount = (int) Math.ceil(MessageCodes.GROUP_1_IDS.length / 4.0);
	        tabPage = 1;
	    }

	    /**
	     * Requires GROUP_1_IDS to have at least 11 entries; a shorter array throws
	     * ArrayIndexOutOfBoundsException. Items 0-3 go on page 1, 4-7 on page 2 and 8-10 on page
	     * 3.
	     */
	    private void buildFoodItems() {
	        foodItems.clear();

	        // 第1页：4个
	        ShopGoodView a = new ShopGoodView(handler);
	        a.setSlot(0);
	        a.setGoodId(MessageCodes.GROUP_1_IDS[0]);
	        a.setSelectedIndex(1);
	        foodItems.add(a);

	        ShopGoodView b = new ShopGoodView(handler);
	        b.setSlot(1);
	        b.setGoodId(MessageCodes.GROUP_1_IDS[1]);
	        b.setSelectedIndex(1);
	        foodItems.add(b);

	        ShopGoodView c = new ShopGoodView(handler);
	        c.setSlot(2);
	        c.setGoodId(MessageCodes.GROUP_1_IDS[2]);
	        c.setSelectedIndex(1);
	        foodItems.add(c);

	        ShopGoodView d = new ShopGoodView(handler);
	        d.setSlot(3);
	        d.setGoodId(MessageCodes.GROUP_1_IDS[3]);
	        d.setSelectedIndex(1);
	        foodItems.add(d);

	        // 第2页：4个
	        ShopGoodView e = new ShopGoodView(handler);
	        e.setSlot(0);
	        e.setGoodId(MessageCodes.GROUP_1_IDS[4]);
	        e.setSelectedIndex(2);
	        foodItems.add(e);

	        ShopGoodView f = new ShopGoodView(handler);
	        f.setSlot(1);
	        f.setGoodId(MessageCodes.GROUP_1_IDS[5]);
	        f.setSelectedIndex(2);
	        foodItems.add(f);

	        ShopGoodView g = new ShopGoodView(handler);
	        g.setSlot(2);
	        g.setGoodId(MessageCodes.GROUP_1_IDS[6]);
	        g.setSelectedIndex(2);
	        foodItems.add(g);

	        ShopGoodView h = new ShopGoodView(handler);
	        h.setSlot(3);
	        h.setGoodId(MessageCodes.GROUP_1_IDS[7]);
	        h.setSelectedIndex(2);
	        foodItems.add(h);

	        // 第3页：3个
	        ShopGoodView i = new ShopGoodView(handler);
	        i.setSlot(0);
	        i.setGoodId(MessageCodes.GROUP_1_IDS[8]);
	        i.setSelectedIndex(3);
	        foodItems.add(i);

	        ShopGoodView j = new ShopGoodView(handler);
	        j.setSlot(1);
	        j.setGoodId(MessageCodes.GROUP_1_IDS[9]);
	        j.setSelectedIndex(3);
	        foodItems.add(j);

	        ShopGoodView k = new ShopGoodView(handler);
	        k.setSlot(2);
	        k.setGoodId(MessageCodes.GROUP_1_IDS[10]);
	        k.setSelectedIndex(3);
	        foodItems.add(k);

	        // With the 11 items above this gives 3, matching the largest selectedIndex used.
	        pageCount = (int) Math.ceil(foodItems.size() / 4.0);

	    }

	    /**
	     * Three items, all on page 1, so showCleanCategory computes pageCount as ceil(3 / 4.0) =
	     * 1. Unlike buildFoodItems, this method leaves pageCount alone.
	     */
	    private void buildCleanItems() {
	        cleanItems.clear();

	        // 第1页：3个
	        ShopGoodView a = new ShopGoodView(handler);
	        a.setSlot(0);
	        a.setGoodId(MessageCodes.GROUP_2_IDS[0]);
	        a.setSelectedIndex(1);
	        cleanItems.add(a);

	        ShopGoodView b = new ShopGoodView(handler);
	        b.setSlot(1);
	        b.setGoodId(MessageCodes.GROUP_2_IDS[1]);
	        b.setSelectedIndex(1);
	        cleanItems.add(b);

	        ShopGoodView c = new ShopGoodView(handler);
	        c.setSlot(2);
	        c.setGoodId(MessageCodes.GROUP_2_IDS[2]);
	        c.setSelectedIndex(1);
	        cleanItems.add(c);
	    }

	    /**
	     * Rebuilt by refreshTreatItems. The number of items varies from 2 to 4 with the stored
	     * best level, but it never exceeds one page of four.
	     */
	    private void buildTreatItems() {
	        treatItems.clear();

	        // All items are on page 1; which extra items appear depends on the best level
	        ShopGoodView b = new ShopGoodView(handler);
	        b.setSlot(0);
	        b.setGoodId(MessageCodes.GROUP_3_IDS[0]);
	        b.setSelectedIndex(1);
	        treatItems.add(b);

	        ShopGoodView c = new ShopGoodView(handler);
	        c.setSlot(1);
	        c.setGoodId(MessageCodes.GROUP_3_IDS[1]);
	        c.setSelectedIndex(1);
	        treatItems.add(c);

	        // Read from PetStateStore at each build, so the list reflects the level at
	        // construction time or at the last refresh.
	        int bestLevel = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
	        // Below 6, ids 2 and 3 are added in slots 2 and 3 (4 items). From 6 to 15, only id 3
	        // is added, in slot 2 (3 items). At 16 and above, only ids 0 and 1 remain.
	        if (bestLevel < 6) {
	            ShopGoodView a = new ShopGoodView(handler);
	            a.setSlot(2);
	            a.setGoodId(MessageCodes.GROUP_3_IDS[2]);
	            a.setSelectedIndex(1);
	            treatItems.add(a);

	            ShopGoodView d = new ShopGoodView(handler);
	            d.setSlot(3);
	            d.setGoodId(MessageCodes.GROUP_3_IDS[3]);
	            d.setSelectedIndex(1);
	            treatItems.add(d);
	        } else if (bestLevel < 16) {
	            ShopGoodView e = new ShopGoodView(handler);
	            e.setSlot(2);
	            e.setGoodId(MessageCodes.GROUP_3_IDS[3]);
	            e.setSelectedIndex(1);
	            treatItems.add(e);
	        }
	    }

	    /**
	     * Twelve items in slots 0-3 on pages 1, 2 and 3. GROUP_4_IDS must hold at least 12 ids.
	     * The call order of the setters varies between items, but each item gets a slot, an id and
	     * a page.
	     */
	    private void buildDecorItems() {
	        decorationItems.clear();

	        // 第1页：4个
	        ShopGoodView a = new ShopGoodView(handler);
	        a.setSlot(0);
	        a.setGoodId(MessageCodes.GROUP_4_IDS[0]);
	        a.setSelectedIndex(1);
	        decorationItems.add(a);

	        ShopGoodView b = new ShopGoodView(handler);
	        b.setSlot(1);
	        b.setGoodId(MessageCodes.GROUP_4_IDS[1]);
	        b.setSelectedIndex(1);
	        decorationItems.add(b);

	        ShopGoodView c = new ShopGoodView(handler);
	        c.setSlot(2);
	        c.setGoodId(MessageCodes.GROUP_4_IDS[2]);
	        c.setSelectedIndex(1);
	        decorationItems.add(c);

	        ShopGoodView d = new ShopGoodView(handler);
	        d.setSlot(3);
	        d.setGoodId(MessageCodes.GROUP_4_IDS[3]);
	        d.setSelectedIndex(1);
	        decorationItems.add(d);

	        // 第2页：4个
	        ShopGoodView e = new ShopGoodView(handler);
	        e.setSelectedIndex(2);
	        e.setSlot(0);
	        e.setGoodId(MessageCodes.GROUP_4_IDS[4]);
	        decorationItems.add(e);

	        ShopGoodView f = new ShopGoodView(handler);
	        f.setSlot(1);
	        f.setGoodId(MessageCodes.GROUP_4_IDS[5]);
	        f.setSelectedIndex(2);
	        decorationItems.add(f);

	        ShopGoodView g = new ShopGoodView(handler);
	        g.setSlot(2);
	        g.setGoodId(MessageCodes.GROUP_4_IDS[6]);
	        g.setSelectedIndex(2);
	        decorationItems.add(g);

	        ShopGoodView h = new ShopGoodView(handler);
	        h.setSlot(3);
	        h.setGoodId(MessageCodes.GROUP_4_IDS[7]);
	        h.setSelectedIndex(2);
	        decorationItems.add(h);

	        // 第3页：4个
	        ShopGoodView i = new ShopGoodView(handler);
	        i.setSelectedIndex(3);
	        i.setSlot(0);
	        i.setGoodId(MessageCodes.GROUP_4_IDS[8]);
	        decorationItems.add(i);

	        ShopGoodView j = new ShopGoodView(handler);
	        j.setSelectedIndex(3);
	        j.setSlot(1);
	        j.setGoodId(MessageCodes.GROUP_4_IDS[9]);
	        decorationItems.add(j);

	        ShopGoodView k = new ShopGoodView(handler);
	        k.setSelectedIndex(3);
	        k.setSlot(2);
	        k.setGoodId(MessageCodes.GROUP_4_IDS[10]);
	        decorationItems.add(k);

	        ShopGoodView l = new ShopGoodView(handler);
	        l.setSelectedIndex(3);
	        l.setSlot(3);
	        l.setGoodId(MessageCodes.GROUP_4_IDS[11]);
	        decorationItems.add(l);

	    }

	    /**
	     * Positions are centres in design coordinates. The hit tests multiply them by uniformScale
	     * to compare with raw touch coordinates. The gold button uses the same ratio as the food
	     * button, so the two coincide, and only tabPage decides which one is drawn and tested.
	     */
	    private void computeScreenPositions() {
	        // Example: designWidth 720 and designHeight 1280 put the food button centre at (194.4,
	        // 860.8).
	        foodPos[0] = GameHelper.designWidth * FOOD_BUTTON_RATIO[0];
	        foodPos[1] = GameHelper.designHeight * FOOD_BUTTON_RATIO[1];

	        cleanPos[0] = GameHelper.designWidth * CLEAN_BUTTON_RATIO[0];
	        cleanPos[1] = GameHelper.designHeight * CLEAN_BUTTON_RATIO[1];

	        treatPos[0] = GameHelper.designWidth * TREAT_BUTTON_RATIO[0];
	        treatPos[1] = GameHelper.designHeight * TREAT_BUTTON_RATIO[1];

	        decorationPos[0] = GameHelper.designWidth * DECORATION_BUTTON_RATIO[0];
	        decorationPos[1] = GameHelper.designHeight * DECORATION_BUTTON_RATIO[1];

	        goldPos[0] = GameHelper.designWidth * GOLD_BUTTON_RATIO[0];
	        goldPos[1] = GameHelper.designHeight * GOLD_BUTTON_RATIO[1];

	        lastPagePos[0] = GameHelper.designWidth * LAST_PAGE_RATIO[0];
	        lastPagePos[1] = GameHelper.designHeight * LAST_PAGE_RATIO[1];

	        nextPagePos[0] = GameHelper.designWidth * NEXT_PAGE_RATIO[0];
	        nextPagePos[1] = GameHelper.designHeight * NEXT_PAGE_RATIO[1];

	        homeLastPos[0] = GameHelper.designWidth * HOME_LAST_RATIO[0];
	        homeLastPos[1] = GameHelper.designHeight * HOME_LAST_RATIO[1];

	        homeNextPos[0] = GameHelper.designWidth * HOME_NEXT_RATIO[0];
	        homeNextPos[1] = GameHelper.designHeight * HOME_NEXT_RATIO[1];
	    }

	    /**
	     * If the cache is unavailable, every bitmap stays null. drawSprite then skips them, and
	     * every hit test returns false.
	     */
	    private void loadBitmaps() {
	        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
	        if (null != cache) {
	            foodButton = cache.getBitmap("button_shop_food");
	            cleanButton = cache.getBitmap("button_shop_clean");
	            treatButton = cache.getBitmap("button_shop_treat");
	            decorationButton = cache.getBitmap("button_shop_decoration");
	            goldCoinButton = cache.getBitmap("button_shop_gold_coin");
	            selectedFrame = cache.getBitmap("button_shop_selected");
	            lastPageButton = cache.getBitmap("button_shop_last_page");
	            nextPageButton = cache.getBitmap("button_shop_next_page");
	            homeLastButton = cache.getBitmap("button_home_last");
	            homeNextButton = cache.getBitmap("button_home_next");
	        }
	    }

	    /**
	     * The home buttons and controllers are drawn in both tab pages. The item grid follows the
	     * *Shown flags, not tabPage, so switching tabPage alone leaves the current category's
	     * items on screen. Camera and Matrix are passed through only to the controllers, the item
	     * views and the gold panel.
	     */
	    public void draw(Camera c, Matrix m, Canvas canvas, Paint p) {
	        // Always draw home buttons
	        drawSprite(canvas, p, homeLastButton, 1.0f, 255, homeLastPos[0], homeLastPos[1], 0f, 0f, false, 0);
	        drawSprite(canvas, p, homeNextButton, 1.0f, 255, homeNextPos[0], homeNextPos[1], 0f, 0f, false, 0);

	        // Mode 1: first 4 buttons
	        if (tabPage == 1) {
	            // The frame is drawn before the buttons so that the button image lands on top of
	            // it.
	            if (foodShown) {
	                drawSprite(canvas, p, selectedFrame, 1.0f, 255, foodPos[0], foodPos[1], 0f, 0f, false, 0);
	            } else if (cleanShown) {
	                drawSprite(canvas, p, selectedFrame, 1.0f, 255, cleanPos[0], cleanPos[1], 0f, 0f, false, 0);
	            } else if (treatShown) {
	                drawSprite(canvas, p, selectedFrame, 1.0f, 255, treatPos[0], treatPos[1], 0f, 0f, false, 0);
	            } else if (decorationShown) {
	                drawSprite(canvas, p, selectedFrame, 1.0f, 255, decorationPos[0], decorationPos[1], 0f, 0f, false, 0);
	            }

	            // All four category buttons are drawn, whichever one is selected.
	            drawSprite(canvas, p, foodButton, 1.0f, 255, foodPos[0], foodPos[1], 0f, 0f, false, 0);
	            drawSprite(canvas, p, cleanButton, 1.0f, 255, cleanPos[0], cleanPos[1], 0f, 0f, false, 0);
	            drawSprite(canvas, p, treatButton, 1.0f, 255, treatPos[0], treatPos[1], 0f, 0f, false, 0);
	            drawSprite(canvas, p, decorationButton, 1.0f, 255, decorationPos[0], decorationPos[1], 0f, 0f, false, 0);
	        } else if (tabPage == 2) {
	            if (goldShown) {
	                drawSprite(canvas, p, selectedFrame, 1.0f, 255, goldPos[0], goldPos[1], 0f, 0f, false, 0);
	            }
	            drawSprite(canvas, p, goldCoinButton, 1.0f, 255, goldPos[0], goldPos[1], 0f, 0f, false, 0);
	        }

	        // Controllers
	        if (tabController != null) tabController.draw(c, m, canvas, p);
	        // Controllers are drawn after the tab buttons and before the item grid, so the grid
	        // paints over them where they overlap.
	        if (navController != null) navController.draw(c, m, canvas, p);
	        if (homeController != null) homeController.draw(c, m, canvas, p);

	        // Item grids
	        if (foodShown) {
	            // Only the items whose selectedIndex matches currentPage are drawn. Example: on
	            // page 2 of food, items 4-7 are drawn.
	            int size = foodItems.size();
	            for (int i = 0; i < size; i++) {
	                ShopGoodView b = foodItems.get(i);
	                if (b.getSelectedIndex() == currentPage) {
	                    b.draw(c, m, canvas, p);
	                }
	            }
	            // Each tab-page-1 category draws the page buttons and the label. The gold panel
	            // draws neither.
	            drawPageIndicator(canvas, p);
	        } else if (cleanShown) {
	            int size = cleanItems.size();
	            for (int i = 0; i < size; i++) {
	                ShopGoodView b = cleanItems.get(i);
	                if (b.getSelectedIndex() == currentPage) {
	                    b.draw(c, m, canvas, p);
	                }
	            }
	            drawPageIndicator(canvas, p);
	        } else if (treatShown) {
	            int size = treatItems.size();
	            for (int i = 0; i < size; i++) {
	                ShopGoodView b = treatItems.get(i);
	                if (b.getSelectedIndex() == currentPage) {
	                    b.draw(c, m, canvas, p);
	                }
	            }
	            drawPageIndicator(canvas, p);
	        } else if (decorationShown) {
	            int size = decorationItems.size();
	            for (int i = 0; i < size; i++) {
	                ShopGoodView b = decorationItems.get(i);
	                if (b.getSelectedIndex() == currentPage) {
	                    b.draw(c, m, canvas, p);
	                }
	            }
	            drawPageIndicator(canvas, p);
	        } else if (goldShown && goldPanel != null) {
	            // goldPanel is never reassigned after the constructor, so the null check only
	            // matters if construction failed partway.
	            goldPanel.draw(c, m, canvas, p);
	        }
	    }

	    /**
	     * Unlike the other show methods, this one leaves currentPage and pageCount unchanged. Both
	     * only matter for the tab-page-1 grids.
	     */
	    public void showGoldCategory() {
	        tabPage = 2;
	        goldPressed = true;
	        foodShown = false;
	        cleanShown = false;
	        goldShown = true;
	        treatShown = false;
	        decorationShown = false;
	    }

	    /**
	     * Resets to page 1 and recomputes pageCount, with 12 items giving 3, so the page buttons
	     * match the new list.
	     */
	    public void showDecorCategory() {
	        tabPage = 1;
	        currentPage = 1;
	        pageCount = (int) Math.ceil(decorationItems.size() / 4.0);
	        decorationPressed = true;
	        foodShown = false;
	        cleanShown = false;
	        goldShown = false;
	        treatShown = false;
	        decorationShown = true;
	    }

	    /**
	     * Three clean items give pageCount 1, so both page buttons stay inert and the label reads
	     * "1/1".
	     */
	    public void showCleanCategory() {
	        tabPage = 1;
	        currentPage = 1;
	        pageCount = (int) Math.ceil(cleanItems.size() / 4.0);
	        cleanPressed = true;
	        foodShown = false;
	        cleanShown = true;
	        goldShown = false;
	        treatShown = false;
	        decorationShown = false;
	    }

	    /**
	     * Sets the same state as the food branch of ACTION_DOWN and also sets tabPage to 1.
	     */
	    public void showFoodCategory() {
	        tabPage = 1;
	        currentPage = 1;
	        pageCount = (int) Math.ceil(foodItems.size() / 4.0);
	        foodPressed = true;
	        foodShown = true;
	        cleanShown = false;
	        goldShown = false;
	        treatShown = false;
	        decorationShown = false;
	    }

	    /**
	     * pageCount is computed from the list as it is now, so calling refreshTreatItems
	     * beforehand makes it reflect the current best level.
	     */
	    public void showTreatCategory() {
	        tabPage = 1;
	        currentPage = 1;
	        pageCount = (int) Math.ceil(treatItems.size() / 4.0);
	        treatPressed = true;
	        foodShown = false;
	        cleanShown = false;
	        goldShown = false;
	        treatShown = true;
	        decorationShown = false;
	    }

	    /**
	     * Returns true once any layer consumes the event. Controllers come first, then the visible
	     * items on the current page, then the gold panel, and finally the screen's own buttons and
	     * swipes.
	     */
	    public boolean onTouchEvent(MotionEvent event) {
	        boolean handled = false;

	        // Clearing the swipe flags before the controllers see the event means a DOWN consumed
	        // by a controller or an item leaves both swipes disarmed. A later MOVE then cannot act
	        // on a stale downX/downY from an earlier gesture.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            tabSwipeArmed = false;
	            pageSwipeArmed = false;
	        }

	        // Non-short-circuit | is used so that all three controllers see every event, even
	        // after one of them has consumed it.
	        boolean tabHandled = tabController.handleTouch(event);
	        boolean navHandled = navController.handleTouch(event);
	        boolean homeHandled = homeController.handleTouch(event);

	        // Any controller that consumes the event makes the method return true without touching
	        // items or screen state.
	        handled |= tabHandled | navHandled | homeHandled;
	        if (!handled) {
	            // forward to item grids
	            if (foodShown) {
	                // The first item on the current page that consumes the event ends the method,
	                // so later items in the list do not see it.
	                for (ShopGoodView b : foodItems) {
	                    if (b.getSelectedIndex() == currentPage) {
	                        boolean itemHandled = b.onTouchEvent(event);
	                        handled |= itemHandled;
	                        if (handled) return handled;
	                    }
	                }
	            }

	            if (cleanShown) {
	                for (ShopGoodView b : cleanItems) {
	                    if (b.getSelectedIndex() == currentPage) {
	                        boolean itemHandled = b.onTouchEvent(event);
	                        handled |= itemHandled;
	                        if (handled) return handled;
	                    }
	                }
	            }

	            if (treatShown) {
	                for (ShopGoodView b : treatItems) {
	                    if (b.getSelectedIndex() == currentPage) {
	                        boolean itemHandled = b.onTouchEvent(event);
	                        handled |= itemHandled;
	                        if (handled) return handled;
	                    }
	                }
	            }

	            if (decorationShown) {
	                for (ShopGoodView b : decorationItems) {
	                    if (b.getSelectedIndex() == currentPage) {
	                        boolean itemHandled = b.onTouchEvent(event);
	                        handled |= itemHandled;
	                        if (handled) return handled;
	                    }
	                }
	            }

	            // The gold panel is offered the event only when no tab-page-1 category is shown,
	            // because those branches return first when an item consumes it.
	            if (goldShown && goldPanel != null) {
	                boolean itemHandled = goldPanel.handleTouch(event);
	                handled |= itemHandled;
	                if (handled) return handled;
	            }

	            // Reached only if no controller, item or panel consumed the event. Actions other
	            // than DOWN and MOVE fall through the switch and return false.
	            int action = event.getAction();
	            float x = event.getX();
	            float y = event.getY();

	            switch (action) {
	                case MotionEvent.ACTION_DOWN:
	                    // Recorded before any hit test, so the swipe origin is set even when the
	                    // touch misses every button.
	                    downX = x;
	                    downY = y;

	                    if (tabPage == 1) {
	                        // Only the buttons of the visible tab page are tested. On tab page 2,
	                        // a touch on the shared food/gold spot is read as gold.
	                        foodPressed = hitTestCenter(foodButton, foodPos[0], foodPos[1], x, y);
	                        cleanPressed = hitTestCenter(cleanButton, cleanPos[0], cleanPos[1], x, y);
	                        treatPressed = hitTestCenter(treatButton, treatPos[0], treatPos[1], x, y);
	                        decorationPressed = hitTestCenter(decorationButton, decorationPos[0], decorationPos[1], x, y);

	                        // If several buttons were hit at once, each matching block runs in
	                        // turn and the last one wins, with decoration checked last.
	                        if (foodPressed || cleanPressed || decorationPressed || treatPressed) {
	                            // A category change always returns to page 1, so currentPage never
	                            // points past the new list's pageCount.
	                            currentPage = 1;
	                            if (foodPressed) {
	                                foodShown = true;
	                                cleanShown = false;
	                                goldShown = false;
	                                treatShown = false;
	                                decorationShown = false;
	                                pageCount = (int) Math.ceil(foodItems.size() / 4.0);
	                            }
	                            if (cleanPressed) {
	                                foodShown = false;
	                                cleanShown = true;
	                                goldShown = false;
	                                treatShown = false;
	                                decorationShown = false;
	                                pageCount = (int) Math.ceil(cleanItems.size() / 4.0);
	                            }
	                            if (treatPressed) {
	                                foodShown = false;
	                                cleanShown = false;
	                                goldShown = false;
	                                treatShown = true;
	                                decorationShown = false;
	                                pageCount = (int) Math.ceil(treatItems.size() / 4.0);
	                            }
	                            if (decorationPressed) {
	                                foodShown = false;
	                                cleanShown = false;
	                                goldShown = false;
	                                treatShown = false;
	                                decorationShown = true;
	                                pageCount = (int) Math.ceil(decorationItems.size() / 4.0);
	                            }
	                            handled = true;
	                        }
	                    } else if (tabPage == 2) {
	                        // Pressing gold resets currentPage, but pageCount keeps the value of
	                        // the last tab-page-1 category.
	                        goldPressed = hitTestCenter(goldCoinButton, goldPos[0], goldPos[1], x, y);
	                        if (goldPressed) {
	                            currentPage = 1;
	                            foodShown = false;
	                            cleanShown = false;
	                            goldShown = true;
	                            treatShown = false;
	                            decorationShown = false;
	                            handled = true;
	                        }
	                    }

	                    // Both home buttons toggle between the two tab pages. Neither changes the
	                    // shown category or currentPage.
	                    if (hitTestCenter(homeLastButton, homeLastPos[0], homeLastPos[1], x, y)) {
	                        if (tabPage == 1) {
	                            tabPage = 2;
	                        } else if (tabPage == 2) {
	                            tabPage = 1;
	                        }
	                        handled = true;
	                    }

	                    if (hitTestCenter(homeNextButton, homeNextPos[0], homeNextPos[1], x, y)) {
	                        if (tabPage == 1) {
	                            tabPage = 2;
	                        } else if (tabPage == 2) {
	                            tabPage = 1;
	                        }
	                        handled = true;
	                    }

	                    // The page buttons stop at the ends and do not wrap. Example: with
	                    // pageCount 3 a press on page 3 does nothing and leaves handled unchanged.
	                    if (hitTestCenter(nextPageButton, nextPagePos[0], nextPagePos[1], x, y)) {
	                        if (currentPage < pageCount) {
	                            currentPage++;
	                            handled = true;
	                        }
	                    }

	                    // The page-button hit areas are tested even when the grid is hidden (gold
	                    // shown), though currentPage is not drawn in that state.
	                    if (hitTestCenter(lastPageButton, lastPagePos[0], lastPagePos[1], x, y)) {
	                        if (currentPage > 1) {
	                            currentPage--;
	                            handled = true;
	                        }
	                    }

	                    // touch inside the category button row arms a horizontal swipe
	                    if (hitTestRange(foodButton, foodPos, decorationPos, x, y)) {
	                        // hitTestRange covers the span from the food button to the decoration
	                        // button, widened by one full bitmap width and height on each side.
	                        tabSwipeArmed = true;
	                        handled = true;
	                    }

	                    // touch inside the item area arms a vertical swipe
	                    if (hitTestBetween(foodButton, lastPageButton, foodPos, nextPagePos, x, y)) {
	                        // A DOWN can arm both swipes at once if the two areas overlap. Which
	                        // one fires depends on the direction of the later MOVE.
	                        pageSwipeArmed = true;
	                        handled = true;
	                    }
	                    break;

	                case MotionEvent.ACTION_MOVE:
	                    // The horizontal test comes first. Once the finger has moved more than 55
	                    // * uniformScale sideways, no page swipe is evaluated in this event. With
	                    // uniformScale 1.5 that is 82.5 px, and the tab swipe also needs less than
	                    // 33 px of vertical drift.
	                    if (Math.abs(x - downX) > 55.0f * GameHelper.uniformScale) {
	                        // Both the distance threshold and tabSwipeArmed must hold. Clearing
	                        // the flag stops further MOVE events in the same gesture from toggling
	                        // the tab back.
	                        if (Math.abs(y - downY) < 22.0f * GameHelper.uniformScale && tabSwipeArmed) {
	                            if (tabPage == 1) {
	                                tabPage = 2;
	                            } else if (tabPage == 2) {
	                                tabPage = 1;
	                            }
	                            tabSwipeArmed = false;
	                            handled = true;
	                        }
	                    } else if (y - downY > 55.0f * GameHelper.uniformScale) {
	                        if (Math.abs(x - downX) < 25.0f * GameHelper.uniformScale && pageSwipeArmed) {
	                            // A downward drag goes to the previous page and wraps from 1 to
	                            // pageCount. Example: with pageCount 3, page 1 becomes 0 and then
	                            // 3. Unlike the tab swipe, this branch leaves handled as it was.
	                            currentPage--;
	                            if (currentPage < 1) {
	                                currentPage = pageCount;
	                            }
	                            pageSwipeArmed = false;
	                        }
	                    } else if (y - downY < -58.0f * GameHelper.uniformScale) {
	                        if (Math.abs(x - downX) < 25.0f * GameHelper.uniformScale && pageSwipeArmed) {
	                            // An upward drag of more than 58 * uniformScale goes to the next
	                            // page and wraps from pageCount to 1. Example: with pageCount 3,
	                            // page 3 becomes 4 and then 1.
	                            currentPage++;
	                            if (currentPage > pageCount) {
	                                currentPage = 1;
	                            }
	                            pageSwipeArmed = false;
	                        }
	                    }
	                    break;
	            }
	        }

	        // False means the event reached no control and armed no swipe.
	        return handled;
	    }

	    /**
	     * (cx, cy) is a centre in design coordinates and the touch is in screen pixels. Edges are
	     * inclusive, and a null bitmap never hits. Example: a 100 x 60 bitmap, uniformScale 2 and
	     * centre (130, 322) accept x from 160 to 360 and y from 584 to 704.
	     */
	    public boolean hitTestCenter(Bitmap bitmap, float cx, float cy, float touchX, float touchY) {
	        if (bitmap == null) return false;
	        float scale = GameHelper.uniformScale;
	        float hw = bitmap.getWidth() * scale * 0.5f;
	        float hh = bitmap.getHeight() * scale * 0.5f;
	        return Math.abs(scale * cx - touchX) <= hw && Math.abs(scale * cy - touchY) <= hh;
	    }

	    /**
	     * The margin added on each side is a full bitmap width and height times uniformScale.
	     * Example: a 100 x 60 bitmap, uniformScale 2, leftTop (130, 322) and rightBottom (346,
	     * 322) accept x from 60 up to but not including 892, and y from 524 up to but not
	     * including 764.
	     */
	    public boolean hitTestRange(Bitmap bitmap, float[] leftTop, float[] rightBottom, float x, float y) {
	        if (bitmap == null) return false;
	        float scale = GameHelper.uniformScale;
	        // Left and top edges are inclusive, and right and bottom edges are exclusive.
	        float halfW = bitmap.getWidth() * scale;
	        float halfH = bitmap.getHeight() * scale;
	        return x >= leftTop[0] * scale - halfW &&
	               x < rightBottom[0] * scale + halfW &&
	               y >= leftTop[1] * scale - halfH &&
	               y < rightBottom[1] * scale + halfH;
	    }

	    /**
	     * Accepts a band above row A and reaching up past the item B position. Both bitmaps must
	     * be loaded, or nothing hits.
	     */
	    public boolean hitTestBetween(Bitmap bitmapA, Bitmap bitmapB, float[] posA, float[] posB, float x, float y) {
	        if (bitmapA == null || bitmapB == null) return false;
	        float scale = GameHelper.uniformScale;
	        float halfA_W = bitmapA.getWidth() * scale;
	        float halfB_W = bitmapB.getWidth() * scale;
	        float halfA_H = bitmapA.getHeight() * scale;
	        float halfB_H = bitmapB.getHeight() * scale;

	        // Example: uniformScale 2, foodButton 100 x 60 at (130, 322), lastPageButton 40 x 40
	        // and nextPagePos (384, 160). This accepts x from 60 to below 848 and y strictly
	        // between 240 and 524.
	        return x >= posA[0] * scale - halfA_W &&
	               x < posB[0] * scale + halfB_W &&
	               y < posA[1] * scale - halfA_H &&
	               y > posB[1] * scale - halfB_H;
	    }

	    /**
	     * All callers here pass scale 1, alpha 255 and no rotation, so the sprite is drawn at its
	     * own size with its centre at (x, y) in design coordinates.
	     */
	    private void drawSprite(Canvas canvas, Paint p, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean rotate, int angle) {
	        if (null != bitmap && !bitmap.isRecycled()) {
	            int saveCount = canvas.save();
	            // The scale is applied after the translate, so it grows the bitmap from its
	            // top-left corner. getWidth() / 2 is integer division.
	            canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y - bitmap.getHeight() / 2 + offsetY);
	            canvas.scale(scale, scale);

	            if (rotate) {
	                canvas.rotate(angle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
	            }

	            // Clamps alpha into 0-255. For example, -5 is drawn as 0 and 300 as 255.
	            if (alpha < 0) {
	                p.setAlpha(0);
	            } else if (alpha > 255) {
	                p.setAlpha(255);
	            } else {
	                p.setAlpha(alpha);
	            }

	            canvas.drawBitmap(bitmap, 0, 0, p);
	            // The Paint is shared with later draws in the same frame, so its alpha is reset
	            // here.
	            p.setAlpha(255);
	            canvas.restoreToCount(saveCount);
	        }
	    }

	    /**
	     * Draws nothing at all, label included, unless both page bitmaps are loaded and not
	     * recycled.
	     */
	    private void drawPageIndicator(Canvas canvas, Paint p) {
	        if (lastPageButton != null && !lastPageButton.isRecycled() && nextPageButton != null && !nextPageButton.isRecycled()) {
	            int i = canvas.save();
	            canvas.translate(lastPagePos[0] - lastPageButton.getWidth() / 2, lastPagePos[1] - lastPageButton.getHeight() / 2);
	            // The page buttons are drawn with a null Paint, so they ignore the shared paint's
	            // alpha and colour.
	            canvas.drawBitmap(lastPageButton, 0f, 0f, null);
	            canvas.restoreToCount(i);

	            int j = canvas.save();
	            canvas.translate(nextPagePos[0] - nextPageButton.getWidth() / 2, nextPagePos[1] - nextPageButton.getHeight() / 2);
	            canvas.drawBitmap(nextPageButton, 0f, 0f, null);
	            canvas.restoreToCount(j);

	            // This changes the shared Paint's colour and text size, and those settings stay on
	            // the paint after this method returns.
	            p.setColor(Color.WHITE);
	            p.setTextSize(30.0f);
	            p.setAlpha(255);

	            // For example "2/3", centred between the two page buttons with its baseline 10
	            // below their centre line. The text size of 30 is not scaled by uniformScale.
	            String label = currentPage + "/" + pageCount;
	            float textWidth = p.measureText(label);
	            // Example: page-button x centres 460.8 and 576, with a label 40 wide, give (460.8
	            // + 576) / 2 - 20 = 498.4 as the label's left edge.
	            float centerX = (lastPagePos[0] + nextPagePos[0]) / 2.0f - textWidth / 2.0f;
	            float textY = lastPagePos[1] + 10.0f;

	            int k = canvas.save();
	            canvas.translate(centerX, textY);
	            canvas.drawText(label, 0f, 0f, p);
	            canvas.restoreToCount(k);
	        }
	    }

	    // hooks
	    public void refreshTreatItems() {
	        // Rebuilds the treat list from the current best level. pageCount is not recomputed
	        // here; the next category switch recomputes it.
	        buildTreatItems();
	    }

	    public void refreshDecorItems() {
	        buildDecorItems();
	    }

	    /**
	     * Has an empty body, so calling it releases no bitmaps, views or controllers.
	     */
	    public void release() {
	    }

    /**
     * Both DialogCallback methods have empty bodies and change no state.
     */
    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
