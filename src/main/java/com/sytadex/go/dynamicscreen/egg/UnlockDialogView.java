/*
 * Draws a panel over a dimmed screen with two labelled buttons, a close icon and some text, and
 * turns taps on them into game actions. The constructor turns fractional positions into design
 * coordinates and loads bitmaps from RawBitmapCache, and loadStrings fills the labels. onTouch
 * records which button went down and drops it on drag or cancel. On release it sets pendingAction,
 * runs performAction and posts message 60008 to the handler. performAction either launches a Unity
 * rewarded ad or spends 5000 interval units to reset satiety, energy and health in PetStateStore.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.unity3d.ads.UnityAds;

import java.util.Random;

/**
 * Dialog drawn in design coordinates. Touches arrive in screen pixels and are compared after
 * scaling by GameHelper.uniformScale.
 */
public class UnlockDialogView {
    /**
     * These are the values stored in pendingAction and switched on in performAction.
     */
    private static final int BUTTON_SAVE = 0;
    private static final int BUTTON_ADS = 2;

    /**
     * Fractions of the design width and height that computeScreenPositions multiplies out; for
     * example, {0.5f, 0.475f} on a 720 by 1280 design gives (360, 608).
     */
    private static final float[] saveButtonPos = {0.5f, 0.475f};
    private static final float[] closeButtonPos = {0.5f, 0.66f};
    private static final float[] leftButtonPos = {0.35f, 0.655f};
    private static final float[] rightButtonPos = {0.35f, 0.745f};
    private static final float[] centerButtonPos = {0.5f, 0.75f};

    /**
     * Each pair is {normal, pressed}, and draw picks index 1 while the matching pressed flag is
     * set.
     */
    private static final String[] saveButtonImages = {"shop_dialog_btn_big", "shop_dialog_btn_big_pressed"};
    private static final String[] giveUpButtonImages = {"gotcha_fail_to_give_up_btn", "gotcha_fail_to_give_up_btn_pressed"};
    private static final String[] closeButtonImages = {"epm_dialog_button_close", "epm_dialog_button_close_press"};

    private static final float[] closeIconPos = {0.813f, 0.335f};

    /**
     * Each row holds an x and a y fraction for a text slot, converted into slotCoords.
     */
    private static final float[][] slotPositions = {
        {0.2f, 0.342f},
        {0.2f, 0.468f},
        {0.2f, 0.498f},
        {0.2f, 0.56f}
    };

    private Bitmap backgroundBitmap;
    private Bitmap goldIconBitmap;
    private Bitmap adsButtonBitmap;

    /**
     * Two-element arrays of {normal, pressed}; index 0 also sets the hit-box size in onTouch.
     */
    private Bitmap[] saveButtonBitmaps;
    private Bitmap[] adsButtonBitmaps;
    private Bitmap[] closeButtonBitmaps;

    /**
     * Centers in design units, filled once by computeScreenPositions; draw uses them as they are,
     * while isTouchInside scales them to screen pixels.
     */
    private float[] closeCenter = new float[2];
    private float[] saveCenter = new float[2];
    private float[] adsCenter = new float[2];
    private float[] goldCenter = new float[2];
    private float[] payCenter = new float[2];
    private float[] giveUpCenter = new float[2];
    private float[][] slotCoords = new float[4][2];

    private Random random = new Random();
    private Handler handler;
    /**
     * Set on ACTION_DOWN when the touch lands inside a button, and read on ACTION_UP to decide
     * what fires.
     */
    private boolean saveButtonPressed;
    private boolean adsButtonPressed;
    private boolean closeButtonPressed;
    /**
     * Where the press began, in screen pixels, for the move-slop check.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set on release just before performAction reads it.
     */
    private int pendingAction;

    private String saveText;
    private String payText;
    private String adsText;

    /**
     * The handler receives message 60008 after a button fires and 40016 when the interval is below
     * 5000 on the pay path.
     */
    public UnlockDialogView(Handler handler) {
        this.handler = handler;
        initLayout();
    }

    /**
     * Each table feeds one center: the background sits at saveCenter, the saveButtonBitmaps button
     * at payCenter from closeButtonPos, and the giveUp button at giveUpCenter. The gold icon and
     * video badge use goldCenter and adsCenter.
     */
    private void computeScreenPositions() {
        saveCenter[0] = GameHelper.designWidth * saveButtonPos[0];
        saveCenter[1] = GameHelper.designHeight * saveButtonPos[1];

        goldCenter[0] = GameHelper.designWidth * leftButtonPos[0];
        goldCenter[1] = GameHelper.designHeight * leftButtonPos[1];

        adsCenter[0] = GameHelper.designWidth * rightButtonPos[0];
        adsCenter[1] = GameHelper.designHeight * rightButtonPos[1];

        payCenter[0] = GameHelper.designWidth * closeButtonPos[0];
        payCenter[1] = GameHelper.designHeight * closeButtonPos[1];

        giveUpCenter[0] = GameHelper.designWidth * centerButtonPos[0];
        giveUpCenter[1] = GameHelper.designHeight * centerButtonPos[1];

        slotCoords[0][0] = GameHelper.designWidth * slotPositions[0][0];
        slotCoords[1][0] = GameHelper.designWidth * slotPositions[1][0];
        slotCoords[2][0] = GameHelper.designWidth * slotPositions[2][0];
        slotCoords[3][0] = GameHelper.designWidth * slotPositions[3][0];

        slotCoords[0][1] = GameHelper.designHeight * slotPositions[0][1];
        slotCoords[1][1] = GameHelper.designHeight * slotPositions[1][1];
        slotCoords[2][1] = GameHelper.designHeight * slotPositions[2][1];
        slotCoords[3][1] = GameHelper.designHeight * slotPositions[3][1];

        closeCenter[0] = GameHelper.designWidth * closeIconPos[0];
        closeCenter[1] = GameHelper.designHeight * closeIconPos[1];
    }

    /**
     * Runs once from the constructor, so later changes to designWidth or designHeight are not
     * picked up.
     */
    private void initLayout() {
        computeScreenPositions();
        loadBitmaps();
    }

    /**
     * draw reads saveText, payText and adsText, so this must run before the first draw.
     */
    public void loadStrings() {
        GameHelper.getContext()
                .getSharedPreferences("egg_tool_prefrence_name", 0)
                .getBoolean("key_has_shared_to_facebooktounlock", false);

        // Strings come from the current resources, so the labels follow the locale in effect when
        // this is called.
        saveText = GameHelper.getContext().getResources().getString(R.string.text_save_pululu);
        payText = GameHelper.getContext().getResources().getString(R.string.text_pay_coin);
        adsText = GameHelper.getContext().getResources().getString(R.string.text_watch_video);
    }

    /**
     * Layer order: the dimming fill, then the background, the close icon, the wrapped text, the
     * two buttons with their labels, and last the gold icon and video badge on top.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // 0x77000000 is black at alpha 0x77 (119 of 255), so the scene behind stays partly
        // visible.
        canvas.drawColor(0x77000000);
        drawBitmap(canvas, paint, backgroundBitmap, 1.0f, 1.0f, 0xFF, saveCenter[0], saveCenter[1], 0.0f, 0.0f, false, 0);

        int closeIdx = closeButtonPressed ? 1 : 0;
        drawBitmap(canvas, paint, closeButtonBitmaps[closeIdx], 1.0f, 1.0f, 0xFF, closeCenter[0], closeCenter[1], 0.0f, 0.0f, false, 0);

        // Wraps saveText to a 425-wide block, centered within that block, with the block's
        // top-left at the first slot.
        drawText(canvas, paint, saveText, 1.0f, 0xFF, slotCoords[0][0], slotCoords[0][1], 0.0f, 0.0f, -9290997, 32.0f, 425, Layout.Alignment.ALIGN_CENTER);

        int saveIdx = saveButtonPressed ? 1 : 0;
        drawBitmap(canvas, paint, saveButtonBitmaps[saveIdx], 1.0f, 1.0f, 0xFF, payCenter[0], payCenter[1], 0.0f, 0.0f, false, 0);
        // The label's anchor sits a quarter of the button height below center; for example, a
        // 120-high button puts it 30 units down before drawCenteredText shifts it up by half the
        // text height. -1 is opaque white.
        drawCenteredText(canvas, paint, payText, 1.0f, 0xFF, payCenter[0], payCenter[1] + (saveButtonBitmaps[0].getHeight() / 4), 0.0f, 0.0f, -1, 32.0f, false);

        int adsIdx = adsButtonPressed ? 1 : 0;
        drawBitmap(canvas, paint, adsButtonBitmaps[adsIdx], 1.0f, 1.0f, 0xFF, giveUpCenter[0], giveUpCenter[1], 0.0f, 0.0f, false, 0);
        drawCenteredText(canvas, paint, adsText, 1.0f, 0xFF, giveUpCenter[0], giveUpCenter[1] + (adsButtonBitmaps[0].getHeight() / 4), 0.0f, 0.0f, -1, 32.0f, false);

        drawBitmap(canvas, paint, goldIconBitmap, 1.0f, 1.0f, 0xFF, goldCenter[0], goldCenter[1], 0.0f, 0.0f, false, 0);
        drawBitmap(canvas, paint, adsButtonBitmap, 1.0f, 1.0f, 0xFF, adsCenter[0], adsCenter[1], 0.0f, 0.0f, false, 0);
    }

    /**
     * Unlike drawCenteredText, x and y are the top-left of a StaticLayout that wraps at width. A
     * new TextPaint is made on each call, so the shared paint is left untouched, and only its
     * typeface is copied.
     */
    private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, float offsetX, float offsetY, int color, float textSize, int width, Layout.Alignment alignment) {
        int saveCount = canvas.save();

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(paint.getTypeface());

        canvas.translate(x + offsetX, y + offsetY);
        canvas.scale(scale, scale);

        // Alpha is clamped to 0..255; for example, 300 becomes 255 and -5 becomes 0.
        if (alpha < 0) {
            textPaint.setAlpha(0);
        } else if (alpha > 255) {
            textPaint.setAlpha(255);
        } else {
            textPaint.setAlpha(alpha);
        }

        textPaint.setColor(color);
        StaticLayout layout = new StaticLayout(text, textPaint, width, alignment, 1.0f, 0.0f, false);
        layout.draw(canvas);

        textPaint.setAlpha(255);
        // Restoring to saveCount undoes the translate and scale, so later draws start from the
        // untouched canvas.
        canvas.restoreToCount(saveCount);
    }

    /**
     * Bitmaps are looked up by name in RawBitmapCache; if the cache is null the method returns
     * with every bitmap field still null.
     */
    private void loadBitmaps() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (cache == null) return;

        backgroundBitmap = cache.getBitmap("unlockcondition_bg");
        goldIconBitmap = cache.getBitmap("guide_gold_2");
        adsButtonBitmap = cache.getBitmap("button_home_ads_video");

        saveButtonBitmaps = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            saveButtonBitmaps[i] = cache.getBitmap(saveButtonImages[i]);
        }

        adsButtonBitmaps = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            adsButtonBitmaps[i] = cache.getBitmap(giveUpButtonImages[i]);
        }

        closeButtonBitmaps = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            closeButtonBitmaps[i] = cache.getBitmap(closeButtonImages[i]);
        }
    }

    /**
     * Action codes are MotionEvent's ACTION_DOWN (0), ACTION_UP (1), ACTION_MOVE (2) and
     * ACTION_CANCEL (3). Returns true when the event hit a button or belongs to a held press.
     */
    public boolean onTouch(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case 0:
                touchDownX = x;
                touchDownY = y;
                // Hit boxes use the size of the normal, unpressed bitmap.
                saveButtonPressed = isTouchInside(saveButtonBitmaps[0], payCenter[0], payCenter[1], x, y);
                adsButtonPressed = isTouchInside(adsButtonBitmaps[0], giveUpCenter[0], giveUpCenter[1], x, y);
                closeButtonPressed = isTouchInside(closeButtonBitmaps[0], closeCenter[0], closeCenter[1], x, y);
                handled = saveButtonPressed || closeButtonPressed || adsButtonPressed;
                break;
            // Cancel clears the pressed buttons without firing them.
            case 1:
            case 3:
                if (action == 3) {
                    saveButtonPressed = false;
                    adsButtonPressed = false;
                    closeButtonPressed = false;
                    break;
                }
                // pendingAction must be set before performAction, which switches on it; the
                // pressed flag is cleared first.
                if (saveButtonPressed) {
                    pendingAction = BUTTON_SAVE;
                    saveButtonPressed = false;
                    performAction();
                    handler.sendEmptyMessage(60008);
                    handled = true;
                }

                // Close marks the scene not ready and posts 60008, and runs no action.
                if (closeButtonPressed) {
                    SceneUtils.isSceneReady = false;
                    handler.sendEmptyMessage(60008);
                    handled = true;
                }

                if (adsButtonPressed) {
                    pendingAction = BUTTON_ADS;
                    adsButtonPressed = false;
                    performAction();
                    handler.sendEmptyMessage(60008);
                    SceneUtils.isSceneReady = false;
                    handled = true;
                }
                break;
            case 2:
                // Moves count only while a button is held, and are reported as handled even when
                // still within the slop.
                if (saveButtonPressed || closeButtonPressed || adsButtonPressed) {
                    // Slop is 15 design units in screen pixels. For example, uniformScale 1.5
                    // allows 22.5 px before the save, close and ads presses are dropped.
                    boolean moved = (Math.abs(x - touchDownX) > GameHelper.uniformScale * 15.0f)
                            || (Math.abs(y - touchDownY) > GameHelper.uniformScale * 15.0f);
                    if (moved) {
                        saveButtonPressed = false;
                        closeButtonPressed = false;
                        adsButtonPressed = false;
                    }
                    handled = true;
                }
                break;
        }
        return handled;
    }

    /**
     * Centers the bitmap on (x, y) by moving to its top-left with integer half sizes; for example,
     * a 201-wide bitmap at x=360 starts at 260. Null or recycled bitmaps are skipped, and a
     * requested rotation turns about the bitmap center.
     */
    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, float scaleY,
            int alpha, float x, float y, float offsetX, float offsetY, boolean rotate, int rotation) {
        if (bitmap == null || bitmap.isRecycled()) return;

        int saveCount = canvas.save();
        canvas.translate(x - (bitmap.getWidth() / 2) + offsetX, y - (bitmap.getHeight() / 2) + offsetY);
        canvas.scale(scale, scaleY);

        if (rotate) {
            canvas.rotate(rotation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
        }

        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        // The shared paint's alpha goes back to 255, so later callers start opaque.
        paint.setAlpha(255);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Centers text on x using measureText and shifts it up by half of measureTextHeight;
     * canvas.drawText puts the baseline at the translated point. For example, text 120 wide starts
     * 60 left of x. With vertical true, x and y are used directly as the baseline start.
     */
    private void drawCenteredText(Canvas canvas, Paint paint, String text, float scale, int alpha,
            float x, float y, float offsetX, float offsetY, int color, float textSize, boolean vertical) {
        int saveCount = canvas.save();
        // The size is set on the shared paint before measureText, so the measured width matches
        // what gets drawn.
        paint.setTextSize(textSize);

        if (vertical) {
            canvas.translate(x + offsetX, y + offsetY);
        } else {
            canvas.translate(x - (paint.measureText(text) / 2.0f) + offsetX,
                    y - (measureTextHeight(textSize) / 2.0f) + offsetY);
        }

        canvas.scale(scale, scale);

        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }

        paint.setColor(color);
        canvas.drawText(text, 0.0f, 0.0f, paint);
        paint.setAlpha(255);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Measured with a fresh Paint, so it uses the default typeface rather than the caller's; the
     * result is ceil(descent - ascent).
     */
    public float measureTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (float) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * Scales the design-unit center and bitmap size by uniformScale and compares in screen pixels,
     * with edges counting as inside. For example, center x 360 at scale 1.5 with width 200 gives a
     * 540 px center and a 150 px half-width, so x from 390 to 690 hits. A null bitmap never hits.
     */
    public boolean isTouchInside(Bitmap bitmap, float centerX, float centerY, float touchX, float touchY) {
        if (bitmap == null) return false;
        return Math.abs(GameHelper.uniformScale * centerX - touchX) <= (bitmap.getWidth() * GameHelper.uniformScale * 0.5f)
                && Math.abs(GameHelper.uniformScale * centerY - touchY) <= (bitmap.getHeight() * GameHelper.uniformScale * 0.5f);
    }

    public void performAction() {
        switch (pendingAction) {
            case BUTTON_ADS:
                // Without a ready ad only a toast is shown; the "resurrection" preference is set
                // as soon as the ad activity is launched.
                if (UnityAds.isReady()) {
                    UnityAdsActivity.launch(GameHelper.getContext(), AdLoader.readyRewardZone);
                    EventTracker.getInstance().trackTabClick("unityAds");
                    UtilsPreferences.getInstance().setBoolean("resurrection", true);
                } else {
                    Toast.makeText(GameHelper.getContext(),
                            GameHelper.getContext().getResources().getString(R.string.connect_netword_failed), 0).show();
                }
                break;
            case BUTTON_SAVE:
                PetStateStore state = PetStateStore.getInstance(GameHelper.getContext());
                // Costs 5000 interval units; for example, 7200 leaves 2200, while 4999 sends 40016
                // and changes nothing.
                if (state.getInterval() >= 5000) {
                    if (StatusFlags.getInstance(GameHelper.getContext()).getFlag8()) {
                        // The sound plays only when flag8 is set.
                        SoundPlayer.getInstance(GameHelper.getContext()).playSound(108, 0);
                    }
                    state.addInterval(-5000);
                    // Revives as the ad path's "resurrection" reward does.
                    state.sendRefresh();
                    // The stats are set to fixed values, not added to.
                    state.setSatiety(12);
                    state.setEnergy(24);
                    state.setHealth(6);
                    Toast.makeText(GameHelper.getContext(), GameHelper.getContext().getString(R.string.text_save_success), 0).show();
                } else {
                    handler.sendEmptyMessage(40016);
                }
                break;
        }
    }
}
