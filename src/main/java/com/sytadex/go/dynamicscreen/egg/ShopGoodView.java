/*
 * Renders one item in a four-slot shop grid and turns taps on it into purchases. A host builds it
 * with a Handler, places it with setSlot and picks the item with setGoodId, which fills in the
 * icon, price label, level requirement and whether an info icon shows. draw must run before touch
 * handling, because draw recomputes the locked state that onTouchEvent reads. onTouchEvent follows
 * a press from ACTION_DOWN through ACTION_MOVE to ACTION_UP. On release over the buy button it
 * subtracts the price from the pet state store, records the item in the matching bean and logs the
 * purchase, or sends a numbered message to the Handler when the level gate or the balance refuses
 * it. Owned one-off goods show Owned and ignore taps, except on the info icon.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Holds per-slot screen positions in design pixels, computed once per setSlot, and per-good
 * display state, computed once per setGoodId. All drawing goes through the private helpers at the
 * bottom. Each helper saves and restores the canvas and sets alpha back to 255, so the shared
 * Paint stays opaque for the next caller.
 */
public class ShopGoodView {

    /**
     * Set once the buy button has been released while still pressed, i.e. not moved away after touching it
     */
    private boolean purchaseAttempted;

    /**
     * Fractions of the design width and height for the centre of each of the four slots: two
     * columns at x 0.35 and 0.72, and two rows at y 0.43 and 0.58. On a design of, say, 720 by
     * 1280, slot 3 is centred at 518.4, 742.4.
     */
    private static final float[][] slotPositions = new float[][]{
            {0.35f, 0.43f},
            {0.72f, 0.43f},
            {0.35f, 0.58f},
            {0.72f, 0.58f}
    };
    /**
     * Starts as zeros and is replaced in setSlot by a reference to one row of slotPositions, not a
     * copy. Writing into slotPos would therefore change that row for every instance.
     */
    private float[] slotPos = new float[2];
    /**
     * Starts at -1, which matches no case in setGoodId or in the purchase switch, so until
     * setGoodId runs no icon is picked and no purchase can happen.
     */
    private int goodId = -1;
    private int slotIndex = 0;

    /**
     * Centre of the good's icon in design pixels. It is set first by initPositions and then again
     * by setSlot.
     */
    private float[] iconPos = new float[2];

    /**
     * The good texture
     */
    private Bitmap goodIcon;

    /**
     * The offset of the good texture relative to the slotPos
     */
    private static final float[] iconOffset = {-0.125f, 0f};

    /**
     * Strings used for the +x effect of the good
     */
    private String[] changeText = new String[2];

    /**
     * The bitmap names of the good
     */
    private static final String[] shopButtonNames = {
            "button_shop_food_cookie",
            "button_shop_food_milk",
            "button_shop_clean_bathe",
            "button_shop_clean_sweep",
            "button_shop_treat_pill",
            "button_shop_treat_injection",
            "button_shop_food_candy",
            "button_shop_food_sandwich",
            "button_shop_food_apple",
            "button_shop_food_juice",
            "button_shop_food_cake",
            "button_shop_clean_towel",
            "button_shop_decoration_sofa_1",
            "button_shop_decoration_sofa_2",
            "button_shop_decoration_sofa_3",
            "button_shop_decoration_wallpaper_1",
            "button_shop_decoration_wallpaper_2",
            "button_shop_decoration_wallpaper_3",
            "button_shop_decoration_floor_1",
            "button_shop_decoration_floor_2",
            "button_shop_decoration_floor_3",
            "button_shop_food_hambur",
            "button_shop_food_fries",
            "button_shop_food_ics",
            "button_shop_food_cola",
            "button_shop_treat_lv6",
            "button_shop_treat_lv16",
            "button_shop_decoration__pumpkin_1",
            "button_shop_decoration__pumpkin_2",
            "button_shop_decoration__pumpkin_3"
    };

    /**
     * The icon for the the good type. |i.e. food, clean or health
     */
    private Bitmap[] effectTypeIcons;

    /**
     * The offset relative to slot position
     */
    private static final float[] typeOffset = {0f, -0.01f};

    /**
     * The effect type bitmap names
     */
    private static final String[] effectTypeKeys = {
            "epm_shop_item_effect_type_food",
            "epm_shop_item_effect_type_clean",
            "epm_shop_item_effect_type_health",
    };

    /**
     * The price
     */
    private String priceText;

    /**
     * The buy button bitmaps
     */
    private Bitmap[] buttonStates;
    private static final int textColor = Color.parseColor("#7b3210");
    /**
     * Centre of the buy button in design pixels. The button art, the price label placement and the
     * hit test on ACTION_DOWN all start from it.
     */
    private float[] buttonPos = new float[2];
    /**
     * True while a touch that began on the buy button has not moved past the drag threshold. draw
     * uses it to pick the pressed art, and ACTION_UP uses it to decide whether to buy.
     */
    private boolean buttonPressed;

    /**
     * The offset of the buy button relative to the slotPos
     */
    private static final float[] priceOffset = {0.05f, 0.0235f};

    /**
     * The bitmap names of the price button
     */
    private static final String[] buttonStateKeys = {
            "epm_shop_pay_button_unpress",
            "epm_shop_pay_button_press",
            "epm_shop_pay_button_locked",
    };

    /**
     * Passed as the border colour to drawOutlinedText for both the price label and the Locked
     * label.
     */
    private static final int outlineColor = Color.parseColor("#7b3210");


    /**
     * Background for the level badge, drawn only while the good is locked. Its width and height
     * place the required-level number over it.
     */
    private Bitmap lockBg;
    
    /**
     * Centre of the level badge in design pixels, derived from slotPos plus lockOffset in setSlot.
     */
    private float[] lockPos = new float[2];

    /**
     * The offset of the lock relative to the slotPos
     */
    private static final float[] lockOffset = {0.05f, -0.02f};

    /**
     * Recomputed on every draw call from the best level and requiredLevel. onTouchEvent reads
     * whatever the last draw left here, so a level gained since then takes effect from the next
     * frame.
     */
    private boolean locked;
    
    /**
     * Set by setGoodId, and true only for goods 30033 and 30034. It makes draw show the info icon
     * and keeps touch handling active after those goods are owned.
     */
    private boolean showsInfo;
    
    private boolean infoOpened;
    
    /**
     * Centre of the info icon in design pixels, placed slightly above the slot centre by
     * infoOffset.
     */
    private float[] infoPos = new float[2];
    
    private static final float[] infoOffset = {0f, -0.02f};
    
    private Bitmap infoBitmap;
    
    /**
     * Updated on ACTION_DOWN only when showsInfo is true. Otherwise it keeps the value left by the
     * last ACTION_UP, which clears it.
     */
    private boolean infoPressed;

    /**
     * Raw event x at ACTION_DOWN. It is the origin for the drag threshold checked on ACTION_MOVE.
     */
    private float touchDownX;

    private float touchDownY;

    /**
     * Minimum best level at which the buy button unlocks. draw compares it with getBestLevel each
     * frame, and a locked tap sends it as arg1.
     */
    private int requiredLevel;

    /**
     * Receives the view's messages: 40016 when a purchase is refused, 40021 with requiredLevel as
     * arg1 when a locked good is tapped, and 40043 with goodId as arg1 when the info icon is
     * released.
     */
    private Handler handler;

    private int selectedIndex;

    public ShopGoodView(Handler handler) {
        this.handler = handler;

        // Loads the bitmaps as part of construction, so once setSlot and setGoodId have been
        // called the view can be drawn with no further setup.
        initPositions();
    }

    /**
     * Places the icon as if the slot centre were at 0,0. setSlot recomputes it from a real slot,
     * so this value only shows if setSlot is never called.
     */
    private void initPositions() {
        iconPos[0] = GameHelper.designWidth * (iconOffset[0]);
        iconPos[1] = GameHelper.designHeight * (iconOffset[1]);

        // Bitmap loading happens here, inside position setup, so every constructed view tries the
        // cache exactly once.
        loadBitmaps();
    }

    private void loadBitmaps() {
        RawBitmapCache loader = RawBitmapCache.getInstance(GameHelper.getContext());
        // When no cache is returned, every bitmap array and field stays null. drawBitmap then
        // returns early for null bitmaps, and hitTest returns false.
        if (loader == null) {
            return;
        }

        // One entry per key, in the same order: index 0 is unpressed, 1 pressed and 2 locked,
        // which is how draw indexes this array.
        buttonStates = new Bitmap[buttonStateKeys.length];
        for (int i = 0; i < buttonStateKeys.length; i++) {
            buttonStates[i] = loader.getBitmap(buttonStateKeys[i]);
        }

        effectTypeIcons = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            effectTypeIcons[i] = loader.getBitmap(effectTypeKeys[i]);
        }

        // The badge and info bitmaps are fetched by fixed key, apart from the arrays above.
        lockBg = loader.getBitmap("shop_good_lv_lock_bg");
        
        infoBitmap = loader.getBitmap("shop_good_info");
    }

    /**
     * Turns the slot's fractional centre plus each element's fractional offset into design pixels.
     * Example for slot 1 on a 720 by 1280 design: the button sits at 720 × 0.77 = 554.4 by 1280 ×
     * 0.4535 = 580.48, and the lock at the same x but 1280 × 0.41 = 524.8 high.
     */
    public void setSlot(int index) {
        slotIndex = index;

        switch (slotIndex) {
            case 0:
                slotPos = slotPositions[0];
                break;
            case 1:
                slotPos = slotPositions[1];
                break;
            case 2:
                slotPos = slotPositions[2];
                break;
            case 3:
                slotPos = slotPositions[3];
                break;
            // An index outside 0..3 keeps the previous slotPos. All positions below are then
            // recomputed from the old slot, or from 0,0 on a fresh view.
            default:
                break;
        }

        // Offsets are added before scaling, so each offset is a fraction of the design size, not a
        // pixel count. The icon sits an eighth of the width left of the slot centre.
        iconPos[0] = GameHelper.designWidth * (slotPos[0] + iconOffset[0]);
        iconPos[1] = GameHelper.designHeight * (slotPos[1] + iconOffset[1]);

        // The buy button sits right of the slot centre and a little lower. draw offsets the price
        // text from this point.
        buttonPos[0] = GameHelper.designWidth * (slotPos[0] + priceOffset[0]);
        buttonPos[1] = GameHelper.designHeight * (slotPos[1] + priceOffset[1]);

        effectPos[0] = GameHelper.designWidth * (slotPos[0] + typeOffset[0]);
        effectPos[1] = GameHelper.designHeight * (slotPos[1] + typeOffset[1]);

        // The lock badge shares the button's x and sits above it, so it does not cover the
        // button's label.
        lockPos[0] = GameHelper.designWidth * (slotPos[0] + lockOffset[0]);
        lockPos[1] = GameHelper.designHeight * (slotPos[1] + lockOffset[1]);
        
        // The info icon is centred on the slot's x, slightly above its centre.
        infoPos[0] = GameHelper.designWidth * (slotPos[0] + infoOffset[0]);
        infoPos[1] = GameHelper.designHeight * (slotPos[1] + infoOffset[1]);

    }

    /**
     * Fills in the per-good display state. For one-off goods (sofas, wallpapers, floors, pumpkins
     * and the two treats) it checks ownership in the beans and shows Owned instead of the price,
     * following the same tests as isOwned. An id with no case, or a null cache, leaves every field
     * from the previous good unchanged.
     */
    public void setGoodId(int goodId) {
        this.goodId = goodId;

        RawBitmapCache loader = RawBitmapCache.getInstance(GameHelper.getContext());
        // Both beans are read here only to decide whether a one-off good already shows Owned.
        // Consumable goods ignore them.
        HomeBgBean homeBgBean = HomeBgBean.getInstance(GameHelper.getContext());
        PetNewFoodandCleanStatusBean statusBean = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());

        if (loader != null) {
            // Each case pairs an id with a fixed index into shopButtonNames. Ids jump from 30006
            // to 30013, from 30018 to 30020 and from 30034 to 30037, so the index cannot be
            // computed from the id.
            switch (this.goodId) {
                case 30001:
                    goodIcon = loader.getBitmap(shopButtonNames[0]);
                    changeText[0] = "+2";
                    priceText = "150";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30002:
                    goodIcon = loader.getBitmap(shopButtonNames[1]);
                    changeText[0] = "+5";
                    priceText = "250";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30003:
                    goodIcon = loader.getBitmap(shopButtonNames[2]);
                    changeText[0] = "+1";
                    priceText = "200";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30004:
                    goodIcon = loader.getBitmap(shopButtonNames[3]);
                    changeText[0] = "+2";
                    priceText = "250";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30005:
                    goodIcon = loader.getBitmap(shopButtonNames[4]);
                    changeText[0] = "+1";
                    priceText = "550";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30006:
                    goodIcon = loader.getBitmap(shopButtonNames[5]);
                    changeText[0] = "+6";
                    priceText = "950";
                    requiredLevel = 0;
                    showsInfo = false;
                    break;
                case 30013:
                    goodIcon = loader.getBitmap(shopButtonNames[6]);
                    changeText[0] = "+1";
                    priceText = "200";
                    requiredLevel = 7;
                    showsInfo = false;
                    break;
                case 30014:
                    goodIcon = loader.getBitmap(shopButtonNames[7]);
                    changeText[0] = "+2";
                    priceText = "300";
                    requiredLevel = 7;
                    showsInfo = false;
                    break;
                case 30015:
                    goodIcon = loader.getBitmap(shopButtonNames[8]);
                    changeText[0] = "+1";
                    priceText = "500";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30016:
                    goodIcon = loader.getBitmap(shopButtonNames[9]);
                    changeText[0] = "+2";
                    priceText = "950";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30017:
                    goodIcon = loader.getBitmap(shopButtonNames[10]);
                    changeText[0] = "+2";
                    priceText = "900";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30018:
                    goodIcon = loader.getBitmap(shopButtonNames[11]);
                    changeText[0] = "+1";
                    priceText = "400";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30020:
                    goodIcon = loader.getBitmap(shopButtonNames[12]);
                    changeText[0] = "+1";
                    // For this sofa only, ownership also resets requiredLevel to 0. The other
                    // one-off goods keep their level when owned.
                    if (homeBgBean.isSofa1()) {
                    	priceText = "Owned";
                    	requiredLevel = 0;
                    } else {
                    	priceText = "1500";
                    	requiredLevel = 7;
                    }
                    showsInfo = false;
                    break;
                case 30021:
                    goodIcon = loader.getBitmap(shopButtonNames[13]);
                    changeText[0] = "+1";
                	// Ownership changes only the label here. requiredLevel stays 7, so draw still
                	// gates this good by level before it shows Owned.
                	if (homeBgBean.isSofa2()) {
                		priceText = "Owned";
                	} else {
                		priceText = "1500";
                	}
                	requiredLevel = 7;
                    showsInfo = false;
                    break;
                case 30022:
                    goodIcon = loader.getBitmap(shopButtonNames[14]);
                    changeText[0] = "+1";
                	if (homeBgBean.isSofa3()) {
                		priceText = "Owned";
                	} else {
                		priceText = "1500";
                	}
                	requiredLevel = 7;
                    showsInfo = false;
                    break;
                case 30023:
                    goodIcon = loader.getBitmap(shopButtonNames[15]);
                    changeText[0] = "+1";
                    if (homeBgBean.isBg1()) {
                    	priceText = "Owned";
                    } else {
                    	priceText = "2500";
                    }
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30024:
                    goodIcon = loader.getBitmap(shopButtonNames[16]);
                    changeText[0] = "+1";
                    if (homeBgBean.isBg2()) {
                    	priceText = "Owned";
                    } else {
                    	priceText = "2500";
                    }
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30025:
                    goodIcon = loader.getBitmap(shopButtonNames[17]);
                    changeText[0] = "+1";
                	if (homeBgBean.isBg3()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2500";
                	}
                	requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30026:
                    goodIcon = loader.getBitmap(shopButtonNames[18]);
                    changeText[0] = "+1";
                	if (homeBgBean.isFloor1()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                	requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30027:
                    goodIcon = loader.getBitmap(shopButtonNames[19]);
                    changeText[0] = "+1";
                	if (homeBgBean.isFloor2()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                	requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30028:
                    goodIcon = loader.getBitmap(shopButtonNames[20]);
                    changeText[0] = "+1";
                	if (homeBgBean.isFloor3()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                	requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30029:
                    goodIcon = loader.getBitmap(shopButtonNames[21]);
                    changeText[0] = "+1";
                    priceText = "1500";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30030:
                    goodIcon = loader.getBitmap(shopButtonNames[22]);
                    changeText[0] = "+1";
                    priceText = "1000";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30031:
                    goodIcon = loader.getBitmap(shopButtonNames[23]);
                    changeText[0] = "+1";
                    priceText = "1000";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30032:
                    goodIcon = loader.getBitmap(shopButtonNames[24]);
                    changeText[0] = "+1";
                    priceText = "500";
                    requiredLevel = 16;
                    showsInfo = false;
                    break;
                case 30033:
                    goodIcon = loader.getBitmap(shopButtonNames[25]);
                    // The two treat goods carry -1 in changeText, where every other good carries a
                    // plus figure.
                    changeText[0] = "-1";
                    // Counts as owned once the stored count is above zero, the same test isOwned
                    // uses.
                    if (statusBean.getTreatLv6Count() > 0) {
                    	priceText = "Owned";
                    } else {
                    	priceText = "25000";
                    }
                    requiredLevel = 0;
                    // Only the two treat goods set showsInfo. It adds the info icon and keeps
                    // touches live after purchase.
                    showsInfo = true;
                    break;
                case 30034:
                    goodIcon = loader.getBitmap(shopButtonNames[26]);
                    changeText[0] = "-1";
                    if (statusBean.getTreatLv16Count() > 0) {
                    	priceText = "Owned";
                    } else {
                    	priceText = "55000";
                    }
                    requiredLevel = 0;
                    showsInfo = true;
                    break;
                case 30037:
                    goodIcon = loader.getBitmap(shopButtonNames[27]);
                    changeText[0] = "+1";
                	// Pumpkins follow the same owned-or-price pattern as the other decorations,
                	// with a price of 2000.
                	if (homeBgBean.isPumpkin1()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                    showsInfo = false;
                    break;
                case 30038:
                    goodIcon = loader.getBitmap(shopButtonNames[28]);
                    changeText[0] = "+1";
                	if (homeBgBean.isPumpkin2()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                    showsInfo = false;
                    break;
                case 30039:
                    goodIcon = loader.getBitmap(shopButtonNames[29]);
                    changeText[0] = "+1";
                	if (homeBgBean.isPumpkin3()) {
                		priceText = "Owned";
                	} else {
                		priceText = "2000";
                	}
                    showsInfo = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the icon first, then either the lock badge with the locked button, or the live button
     * with its price and, for treat goods, the info icon. Drawing order sets the layering, so
     * later elements cover earlier ones where they overlap.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        drawBitmap(canvas, paint, goodIcon, 1f, 255, iconPos[0], iconPos[1], 0f, 0f, false, 0);

        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        // Recomputed every frame so that onTouchEvent sees the current level gate. A good with
        // requiredLevel 7 is locked while the best level is 6 or lower.
        locked = store.getBestLevel() < requiredLevel;
        if (locked) {
            drawBitmap(canvas, paint, lockBg, 1f, 255, lockPos[0], lockPos[1], 0f, 0f, false, 0);
            // The level number is centred 0.3 of the badge width right of, and 0.7 of its height
            // below, the badge centre, in white at size 24.
            drawText(canvas, paint, "" + requiredLevel, 1f, 255, lockPos[0] + lockBg.getWidth() * 0.3f, lockPos[1] + lockBg.getHeight() * 0.7f, 0f, 0f, Color.WHITE, 24, false);
        }

        if (!locked) {
            // Index 1 is the pressed art and index 0 the unpressed art. Index 2, the locked art,
            // is used only in the else branch below.
            int buttonBitmapIndex = buttonPressed ? 1 : 0;
            drawBitmap(canvas, paint, buttonStates[buttonBitmapIndex], 1f, 255, buttonPos[0], buttonPos[1], 0f, 0f, false, 0);

            // The price is centred a tenth of the button width right of the button centre. The
            // word Owned uses size 23 at 0.4 of the button height below centre, while numeric
            // prices use size 30 at 0.5.
            drawOutlinedText(canvas, paint, priceText, 1f, 255,
            			buttonPos[0] +
            			buttonStates[0].getWidth() * 0.1f,
            			buttonPos[1]+ buttonStates[0].getHeight() * (priceText.equals("Owned") ? 0.4f : 0.5f),
            			0f, 0f,
            			Color.WHITE,
            			priceText.equals("Owned") ? 23 : 30,
            			false, 3, outlineColor);
            
            // The info icon is drawn only on the unlocked branch. The two treat goods that set
            // showsInfo have requiredLevel 0, so they always reach it.
            if (showsInfo) {
            	drawBitmap(canvas, paint, infoBitmap, 1f, 255, infoPos[0], infoPos[1], 0f, 0f, false, 0);
            }

        } else {
            // Locked goods always show the locked art, whatever buttonPressed says. A tap on them
            // is reported through the Handler instead of buying.
            drawBitmap(canvas, paint, buttonStates[2], 1f, 255, buttonPos[0], buttonPos[1], 0f, 0f, false, 0);

            // The Locked label is centred on the button's x, unlike the price, and measures its
            // vertical offset from the unpressed art's height.
            drawOutlinedText(canvas, paint, "Locked",
            		1f, 255,
            		buttonPos[0],
            		buttonPos[1] + buttonStates[0].getHeight() * 0.5f , 0f, 0f, 
            		Color.WHITE, 30, false, 3, outlineColor);
        }

    }


    /**
     * Declared below draw but, like every instance field initializer, allocated before the
     * constructor body runs, so setSlot can write into it.
     */
    private float[] effectPos = new float[2];

    /**
     * Returns true only when the event belongs to this good's buy button or info icon, so the host
     * can tell whether this view consumed it. A press is armed on ACTION_DOWN, dropped by a drag
     * past the threshold, and acted on at ACTION_UP.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;

        // getAction is compared whole against the plain action constants. Events whose value
        // carries a pointer index match none of the cases and return false.
        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        HomeBgBean bg = HomeBgBean.getInstance(GameHelper.getContext());
        
        // The tracker and the category string are looked up on every event, including moves and
        // touches that miss the good.
        Tracker tracker = GoogleAnalytics.getInstance(GameHelper.getContext()).getTracker(GameHelper.getContext().getString(R.string.ga_trackingId));
        String category = GameHelper.getContext().getString(R.string.good_catagory);
        
        // Owned goods without an info icon skip the whole switch and return false. Owned treat
        // goods still enter it, so their info icon keeps working.
        if (!isOwned() ||
        		showsInfo) { // if the good is owned, no need to show to the buy button
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                // Both coordinates are kept so that ACTION_MOVE can measure drift on each axis
	                // separately.
	                touchDownX = x;
                    touchDownY = y;

                    // The hit area is the unpressed art's size for every state, in screen pixels
                    // after uniformScale.
                    buttonPressed = hitTest(buttonStates[0], buttonPos[0], buttonPos[1], x, y);
                    // For an owned treat good, the buy area must not arm, so only the info press
                    // can start a gesture.
                    if (isOwned()) {
                    	buttonPressed = false;
                    }
                    
                    if (showsInfo) {
                    	infoPressed = hitTest(infoBitmap, infoPos[0], infoPos[1], x, y);
                    }
                    // Only a touch that lands on one of the two targets is claimed, so touches
                    // elsewhere pass on to other views.
                    if (buttonPressed || infoPressed) {
                        eventHandled = true;
                    }
	                break;
	            case MotionEvent.ACTION_MOVE:
                    // Moves that belong to no armed press are left unhandled.
                    if (!buttonPressed && !infoPressed) {
	                    break;
	                }
	                
                    // The threshold scales with uniformScale: at 1.5, a finger may drift 22.5
                    // pixels in x or in y before the press is dropped. The move is still consumed
                    // after the drop, so the gesture stays with this view.
                    if (Math.abs(x - touchDownX) > 15f * GameHelper.uniformScale
                            || Math.abs(y - touchDownY) > 15f * GameHelper.uniformScale) {
                        buttonPressed = false;
                        infoPressed = false;
                    }

	                eventHandled = true;
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            // ACTION_CANCEL falls through to ACTION_UP but only clears the presses; the
	            // purchase and info below run on ACTION_UP only.
	            case MotionEvent.ACTION_UP:
	                // A release or cancel that armed nothing is left unhandled and changes no
	                // state.
	                if (!buttonPressed && !infoPressed) {
	                    eventHandled = false;
	                    break;
	                }
                    // Buying needs ACTION_UP. A cancel reaches this point only so that the flags
                    // are cleared at the end.
                    if (buttonPressed && action == MotionEvent.ACTION_UP) {
                    	purchaseAttempted = true;
                    	
                    	// Uses locked as set by the last draw. A locked tap sends 40021 with the
                    	// required level and breaks out before the price switch, so nothing is
                    	// charged.
                    	if (locked) {
                    		Message msg = new Message();
                    		msg.what = 40021;
                    		msg.arg1 = requiredLevel;
                    		handler.sendMessage(msg);
                    		
                    		buttonPressed = false;
                    		eventHandled = true;
                    		break;
                    	}

                        // Consumables are added to one of the two beans below. Decorations are
                        // recorded through the bean bg, fetched at the top of the method.
                        PetStateStore petStateStore = PetStateStore.getInstance(GameHelper.getContext());
                        PetNewFoodandCleanStatusBean petNewFoodandCleanStatusBean = PetNewFoodandCleanStatusBean
                                .getInstance(GameHelper.getContext());

                        StatusFlags statusFlags = StatusFlags.getInstance(GameHelper.getContext());
                        // The sound plays on every unlocked release over the button while getFlag8
                        // is true, before the balance is checked, so a refused purchase plays it
                        // too.
                        if (statusFlags.getFlag8()) {
                            SoundPlayer.getInstance(GameHelper.getContext()).playSound(108, 0);
                        }

                        // Every case keeps the same order: compare getInterval with the price, log
                        // to the tracker, subtract the price through a negative addInterval, add
                        // the item, then report the cost to EventTracker. Example: a balance of
                        // 200 buying 30001 drops to 50 and adds one cookie, while a balance of 100
                        // only sends 40016.
                        switch (goodId) {
                            case 30001:
                                if (petStateStore.getInterval() >= 150) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_cookies),
                                			(long) 1);
                                    // The amount passed here must equal the one checked above, or
                                    // the balance could go below zero.
                                    petStateStore.addInterval(-150);
                                    petStateStore.addCookieCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 150, "10013");
                                } else {
                                    // A short balance changes no state and only notifies the
                                    // Handler with 40016.
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30002:
                                if (petStateStore.getInterval() >= 250) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_milk),
                                			(long) 1);
                                    petStateStore.addInterval(-250);
                                    petStateStore.addMilkCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 250, "10014");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30003:
                                if (petStateStore.getInterval() >= 200) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_clean), 
                                			GameHelper.getContext().getString(R.string.good_label_shower),
                                			(long) 1);
                                    petStateStore.addInterval(-200);
                                    petStateStore.addBatheCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 200, "10016");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30004:
                                if (petStateStore.getInterval() >= 250) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_clean), 
                                			GameHelper.getContext().getString(R.string.good_label_sweep),
                                			(long) 1);
                                    petStateStore.addInterval(-250);
                                    petStateStore.addSweepCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 250, "10015");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30005:
                                if (petStateStore.getInterval() >= 550) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_medicine), 
                                			GameHelper.getContext().getString(R.string.good_label_pill),
                                			(long) 1);
                                    petStateStore.addInterval(-550);
                                    petStateStore.addGameCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 550, "10017");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30006:
                                if (petStateStore.getInterval() >= 950) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_medicine), 
                                			GameHelper.getContext().getString(R.string.good_label_injection),
                                			(long) 1);
                                    petStateStore.addInterval(-950);
                                    petStateStore.addPillCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 950, "10018");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30013:
                                if (petStateStore.getInterval() >= 200) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_candy),
                                			(long) 1);
                                    petStateStore.addInterval(-200);
                                    petNewFoodandCleanStatusBean.addBobanCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 200, "30013");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30014:
                                if (petStateStore.getInterval() >= 300) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_sandwich),
                                			(long) 1);
                                    petStateStore.addInterval(-300);
                                    petNewFoodandCleanStatusBean.addSandwichesCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 300, "30014");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30015:
                                if (petStateStore.getInterval() >= 500) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_apple),
                                			(long) 1);
                                    petStateStore.addInterval(-500);
                                    petNewFoodandCleanStatusBean.addAppleCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 500, "30015");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30016:
                                if (petStateStore.getInterval() >= 950) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_juice),
                                			(long) 1);
                                    petStateStore.addInterval(-950);
                                    petNewFoodandCleanStatusBean.addJuiceCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 950, "30016");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30017:
                                if (petStateStore.getInterval() >= 900) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_cake),
                                			(long) 1);
                                    petStateStore.addInterval(-900);
                                    petNewFoodandCleanStatusBean.addCakeCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 900, "30017");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30018:
                                if (petStateStore.getInterval() >= 400) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_clean), 
                                			GameHelper.getContext().getString(R.string.good_label_towel),
                                			(long) 1);
                                    petStateStore.addInterval(-400);
                                    petNewFoodandCleanStatusBean.addTowelCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 400, "30018");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            // Decorations also need the item to be unowned, so an owned one falls
                            // into the same 40016 branch as a short balance. Setting priceText to
                            // Owned updates the label without another setGoodId. Once isSofa1
                            // reports true, isOwned stops further taps.
                            case 30020:
                                if (petStateStore.getInterval() >= 1500 &&
                                	!bg.isSofa1()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_sofa_1),
                                			(long) 1);
                                    petStateStore.addInterval(-1500);
                                    bg.setSofa1(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 1500, "20201");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30021:
                                if (petStateStore.getInterval() >= 1500 &&
                                    !bg.isSofa2()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_sofa_2),
                                			(long) 1);
                                    petStateStore.addInterval(-1500);
                                    bg.setSofa2(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 1500, "20202");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30022:
                                if (petStateStore.getInterval() >= 1500 &&
                                	!bg.isSofa3()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_sofa_3),
                                			(long) 1);
                                    petStateStore.addInterval(-1500);
                                    bg.setSofa3(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 1500, "20203");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30023:
                                if (petStateStore.getInterval() >= 2500 &&
                                	!bg.isBg1()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_wallpaper_1),
                                			(long) 1);
                                    petStateStore.addInterval(-2500);
                                    bg.setBg1(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2500, "20001");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30024:
                                if (petStateStore.getInterval() >= 2500 &&
                                	!bg.isBg2()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_wallpaper_2),
                                			(long) 1);
                                    petStateStore.addInterval(-2500);
                                    bg.setBg2(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2500, "20002");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30025:
                                if (petStateStore.getInterval() >= 2500 &&
                                	!bg.isBg3()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_wallpaper_3),
                                			(long) 1);
                                    petStateStore.addInterval(-2500);
                                    bg.setBg3(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2500, "20003");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30026:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isFloor1()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_floor_1),
                                			(long) 1);
                                    petStateStore.addInterval(-2000);
                                    bg.setFloor1(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20101");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30027:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isFloor2()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_floor_2),
                                			(long) 1);
                                    petStateStore.addInterval(-2000);
                                    bg.setFloor2(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20102");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30028:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isFloor3()) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_decorate), 
                                			GameHelper.getContext().getString(R.string.good_label_floor_3),
                                			(long) 1);
                                    petStateStore.addInterval(-2000);
                                    bg.setFloor3(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20103");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30029:
                                if (petStateStore.getInterval() >= 1500) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_hamburger),
                                			(long) 1);
                                    petStateStore.addInterval(-1500);
                                    petNewFoodandCleanStatusBean.addHamburgerCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 1500, "30020");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30030:
                                if (petStateStore.getInterval() >= 1000) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_chips),
                                			(long) 1);
                                    petStateStore.addInterval(-1000);
                                    petNewFoodandCleanStatusBean.addFriesCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 1000, "30021");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30031:
                                if (petStateStore.getInterval() >= 1000) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_icecream),
                                			(long) 1);
                                    petStateStore.addInterval(-1000);
                                    petNewFoodandCleanStatusBean.addIcecreamCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 1000, "30022");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30032:
                                if (petStateStore.getInterval() >= 500) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_food), 
                                			GameHelper.getContext().getString(R.string.good_label_coke),
                                			(long) 1);
                                    petStateStore.addInterval(-500);
                                    petNewFoodandCleanStatusBean.addPeachesCount(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 500, "30023");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30033:
                                // The treats have no ownership test in this condition. What stops
                                // a second purchase is that ACTION_DOWN refuses to arm the buy
                                // area once the count is above zero.
                                if (petStateStore.getInterval() >= 25000) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_medicine), 
                                			GameHelper.getContext().getString(R.string.good_label_lv6),
                                			(long) 1);
                                    petStateStore.addInterval(-25000);
                                    petNewFoodandCleanStatusBean.addTreatLv6Count(1);
                                    // The label switches to Owned at once, matching what setGoodId
                                    // would now show for this good.
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 25000, "30033");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30034:
                                if (petStateStore.getInterval() >= 55000) {
                                	tracker.trackEvent(category, 
                                			GameHelper.getContext().getString(R.string.good_action_buy_medicine), 
                                			GameHelper.getContext().getString(R.string.good_label_lv16),
                                			(long) 1);
                                    petStateStore.addInterval(-55000);
                                    petNewFoodandCleanStatusBean.addTreatLv16Count(1);
                                    EventTracker.getInstance().trackCoinCost("buy", 55000, "30034");
                                    priceText = "Owned";
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            // The three pumpkin cases charge and record the purchase without a
                            // tracker event.
                            case 30037:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isPumpkin1()) {
                                    petStateStore.addInterval(-2000);
                                    bg.setPumpkin1(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20301");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30038:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isPumpkin2()) {
                                    petStateStore.addInterval(-2000);
                                    bg.setPumpkin2(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20302");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;
                            case 30039:
                                if (petStateStore.getInterval() >= 2000 &&
                                	!bg.isPumpkin3()) {
                                    petStateStore.addInterval(-2000);
                                    bg.setPumpkin3(true);
                                    priceText = "Owned";
                                    EventTracker.getInstance().trackCoinCost("buy", 2000, "20303");
                                } else {
                                    handler.sendEmptyMessage(40016);
                                }
                                break;

                            default:
                                break;
                        }
	                }
                    
                    // The info release is handled apart from the buy button and sends 40043 with
                    // the goodId as arg1.
                    if (infoPressed && action == MotionEvent.ACTION_UP) {
                    	infoOpened = true;
                    	Message msg = new Message();
                    	msg.what = 40043;
                    	msg.arg1 = goodId;
                    	handler.sendMessage(msg);
                    }
	                
	                // Any release that armed something is consumed, whether or not the purchase
	                // went through.
	                eventHandled = true;

                    // Both flags are cleared, so the next frame draws the unpressed art and a
                    // later release does nothing until a new ACTION_DOWN arms it.
                    buttonPressed = false;
                    infoPressed = false;
	                break;
	        }
        }

        return eventHandled;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Determine whether the given Bitmap is hit when the (touchX, touchY) position is touched
     *
     * @param bm                 the bitmap to test
     * @param bmPosXRelativeToBg x position of the bitmap's center before scaling
     * @param bmPosYRelativeToBg y position of the bitmap's center before scaling
     * @param touchX             x value that identifies the touch
     * @param touchY             y value that identifies the touch
     * @return true if the Bitmap is hit, else false
     */
    public boolean hitTest(Bitmap bm, float bmPosXRelativeToBg, float bmPosYRelativeToBg, float touchX, float touchY) {
        // Positions are in design pixels and are multiplied by uniformScale before comparing with
        // screen touches, as are the half sizes. Example: with uniformScale 2, a 100-wide bitmap
        // centred at x 200 accepts touches from 300 to 500. A null bitmap never hits.
        return bm != null
                && Math.abs(bmPosXRelativeToBg * GameHelper.uniformScale - touchX) <= bm.getWidth() * GameHelper.uniformScale * 0.5f
                && Math.abs(bmPosYRelativeToBg * GameHelper.uniformScale - touchY) <= bm.getHeight() * GameHelper.uniformScale * 0.5f;
    }

    /**
     * Covers the one-off goods only. Consumables always return false, so they stay buyable. The
     * beans are read on each call, so a purchase recorded elsewhere is seen straight away.
     */
    private boolean isOwned() {
        HomeBgBean bg = HomeBgBean.getInstance(GameHelper.getContext());
        PetNewFoodandCleanStatusBean fc = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());
        // The fourteen id tests here are the ones for which setGoodId can show Owned, and they use
        // the same ownership checks.
        return goodId == 30023 && bg.isBg1()
            || goodId == 30024 && bg.isBg2()
            || goodId == 30025 && bg.isBg3()
            || goodId == 30026 && bg.isFloor1()
            || goodId == 30027 && bg.isFloor2()
            || goodId == 30028 && bg.isFloor3()
            || goodId == 30020 && bg.isSofa1()
            || goodId == 30021 && bg.isSofa2()
            || goodId == 30022 && bg.isSofa3()
            || goodId == 30033 && fc.getTreatLv6Count() > 0
            || goodId == 30034 && fc.getTreatLv16Count() > 0
            || goodId == 30037 && bg.isPumpkin1()
            || goodId == 30038 && bg.isPumpkin2()
            || goodId == 30039 && bg.isPumpkin3();
    }

    /**
     * @param alpha alpha value. [0..255] represents [0..100]%
     */
    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bm, float scale, int alpha, float x, float y,
                            float offsetX, float offsetY, boolean centralRotation, int rotation) {
        // Recycled bitmaps are skipped as well, since drawing a recycled bitmap throws.
        if (bm == null || bm.isRecycled())
            return;

        // save and restoreToCount bracket the translate, scale and rotate below, leaving the
        // caller's canvas matrix unchanged. The translate centres the bitmap on x, y using integer
        // halves, so a 101-pixel-wide bitmap shifts by 50.
        int sc = canvas.save();

        // Translate in to position
        canvas.translate(x - bm.getWidth() / 2 + offsetX, y - bm.getHeight() / 2 + offsetY);

        // Scale
        canvas.scale(scale, scale);

        // Rotate
        if (centralRotation) {
            // Rotation pivots on the bitmap's centre in the already scaled space. Every call in
            // this class passes false.
            canvas.rotate(rotation, bm.getWidth() * 0.5f, bm.getHeight() * 0.5f);
        }

        // Draw bitmap
        if (alpha < 0) {
            // Alpha is clamped to 0..255, the range Paint accepts.
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }
        // Drawn at the origin because the translate above has already moved the canvas to the
        // bitmap's top-left corner.
        canvas.drawBitmap(bm, 0f, 0f, paint);

        // The Paint is shared with other drawing, so alpha goes back to opaque afterwards.
        paint.setAlpha(255);

        canvas.restoreToCount(sc);
    }

    /**
     * Sets colour and size on the shared Paint and leaves them set afterwards. Only alpha is
     * restored.
     */
    private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y,
                          float offsetX, float offsetY, int textColor, float textSize, boolean isRightAlign) {
        int sc = canvas.save();

        paint.setColor(textColor);

        paint.setTextSize(textSize);
        if (isRightAlign) {
            // With isRightAlign, the text starts at x and its baseline sits at y, and nothing is
            // measured.
            canvas.translate(x + offsetX, y + offsetY);
        } else { // centered
            // Centring moves x left by half the measured width and y up by half the line height
            // from measureTextHeight. Canvas.drawText treats that y as the baseline.
            canvas.translate(x - paint.measureText(text) / 2f + offsetX,
                    y - measureTextHeight(textSize) / 2f + offsetY);
        }

        // Scale
        canvas.scale(scale, scale);

        // Draw text
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }
        // The text is drawn at the translated origin, so scale enlarges it around its own start
        // point.
        canvas.drawText(text, 0f, 0f, paint);

        paint.setAlpha(255);

        canvas.restoreToCount(sc);
    }

    /**
     * Builds a fresh Paint so that only the size affects the metrics, not the shared Paint's
     * typeface or other settings. A new Paint is allocated on every call, including each frame's
     * label draws.
     */
    public float measureTextHeight(float textSize) {
        Paint textDimensionPaint = new Paint();
        textDimensionPaint.setTextSize(textSize);

        Paint.FontMetrics metrics = textDimensionPaint.getFontMetrics();

        // Ascent is negative, so descent minus ascent is the full line height. For example, an
        // ascent of -27.8 and a descent of 7.3 give 35.1, which rounds up to 36.
        return (float) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * Draws the text eight times in borderColor, offset by borderThickness in each of the eight
     * compass directions, then once in textColor at the centre. The last copy covers the middle
     * and leaves a coloured rim. With a thickness of 3, the rim reaches 3 units out before scale.
     */
    private void drawOutlinedText(Canvas canvas,
                                  Paint paint,
                                  String text,
                                  float scale,
                                  int alpha,
                                  float x, float y,
                                  float offsetX, float offsetY,
                                  int textColor,
                                  float textSize,
                                  boolean isRightAlign,
                                  float borderThickness,
                                  int borderColor) {
        int sc = canvas.save();

        // The size is set before measuring, so the centring uses the width at this size.
        paint.setTextSize(textSize);
        if (isRightAlign) {
            canvas.translate(x + offsetX, y + offsetY);
        } else { // centered
            canvas.translate(x - paint.measureText(text) / 2f + offsetX,
                    y - measureTextHeight(textSize) / 2f + offsetY);
        }

        // Scale
        canvas.scale(scale, scale);

        // Draw text with its border
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        // Order matters: the outline copies go first, so the fill drawn last sits on top of them.
        paint.setColor(borderColor);
        // The four straight offsets come first, then the four diagonals. Together they fill a
        // square ring of the given thickness around the glyphs.
        canvas.drawText(text, 0, -borderThickness, paint);
        canvas.drawText(text, 0, borderThickness, paint);
        canvas.drawText(text, -borderThickness, 0, paint);
        canvas.drawText(text, borderThickness, 0, paint);
        canvas.drawText(text, borderThickness, borderThickness, paint);
        canvas.drawText(text, borderThickness, -borderThickness, paint);
        canvas.drawText(text, -borderThickness, borderThickness, paint);
        canvas.drawText(text, -borderThickness, -borderThickness, paint);

        paint.setColor(textColor);

        // The fill copy is drawn at the untranslated origin, exactly between the eight border
        // copies.
        canvas.drawText(text, 0, 0, paint);

        // Colour stays set to textColor after the call. Only alpha is reset for the next user of
        // the Paint.
        paint.setAlpha(255);

        canvas.restoreToCount(sc);
    }
    
}
