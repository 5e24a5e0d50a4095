/*
 * Draws an animated thought cloud with one of nine item icons inside, and turns a tap on the cloud
 * into a handler message requesting the shown item's action. What appears is driven by the public
 * static fields selectedItem, showClouds, showItems and needsReset, which other code sets and
 * which draw, onTouchEvent and sendStateNotification read. Each draw call advances a frame
 * counter, so the cloud opens over five frames and then loops its last three, and the icon is
 * drawn once that loop is reached. onTouchEvent ignores input while PetStateStore reports paused
 * or game over. Positions are kept in design space and scaled by GameHelper.uniformScale in
 * hitTest. sendStateNotification maps the selected item to a notification type.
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

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

/**
 * Renders the thought-bubble overlay that displays an interaction item
 * (cookie, milk, bathe, etc.).
 * A cloud animation plays, then the selected item appears inside.
 */
public class ThinkBubble {
    /** Cloud animation frames. */
    private static final String[] cloudImageNames = {
            "think_cloud_1", "think_cloud_2", "think_cloud_3",
            "think_cloud_4", "think_cloud_5"
    };

    /** [x, y] fractions for cloud position. */
    private static final float[] cloudOffsetRatios = { 0.65f, 0.5f };

    /** Item images inside the bubble. */
    private static final String[] itemImageNames = {
            "think_cookie", "think_milk",
            "think_bathe", "think_sweep", "think_touch",
            "think_game_whac_a_mole", "think_game_taptap", "think_pill", "think_injection"
    };

    /** [x, y] fractions for item position. */
    private static final float[] itemOffsetRatios = { 0.66f, 0.49f };

    /** Currently selected item type. */
    public static int selectedItem;
    /** Whether the cloud animation should be visible. */
    public static boolean showClouds;
    /** Whether the item icon should be visible inside the cloud. */
    public static boolean showItems;
    /** Flag to reset the cloud animation at the next update frame. */
    public static boolean needsReset;

    /**
     * Five cloud frames and nine item icons from RawBitmapCache. They stay null if the cache
     * instance is null.
     */
    private Bitmap[] cloudBitmaps;
    private Bitmap[] itemBitmaps;

    /**
     * cloudFrame indexes cloudBitmaps (0–4). frameCounter counts draw calls spent on the current
     * frame.
     */
    private int cloudFrame;
    private int frameCounter;

    /**
     * Result of the last ACTION_DOWN hit test.
     */
    private boolean touched;

    /**
     * Design-space centres, computed once in the constructor. Later changes to the design size are
     * not picked up.
     */
    private float[] cloudPosition = new float[2];
    private float[] itemPosition = new float[2];

    /**
     * Receives the action messages built in onTouchEvent. It is used without a null check there.
     */
    private Handler handler;

    /**
     * Bitmaps load before anything is drawn. resetState also clears the shared static flags, so
     * creating another instance hides any bubble that was showing.
     */
    public ThinkBubble(Handler handler) {
        this.handler = handler;
        loadBitmaps();
        computePositions();
        resetState();
    }

    /**
     * Resets state variables to initial values.
     */
    private void resetState() {
        resetAnimation();
        ThinkBubble.showClouds = false;
        ThinkBubble.showItems = false;
        ThinkBubble.needsReset = false;
    }

    /**
     * Computes cloud and item positions from design-space ratios.
     */
    private void computePositions() {
        // For example, a designWidth of 720 puts the cloud centre at x = 468 and the icon centre
        // at x ≈ 475.
        cloudPosition[0] = GameHelper.designWidth * cloudOffsetRatios[0];
        cloudPosition[1] = GameHelper.designHeight * cloudOffsetRatios[1];

        itemPosition[0] = GameHelper.designWidth * itemOffsetRatios[0];
        itemPosition[1] = GameHelper.designHeight * itemOffsetRatios[1];
    }

    /**
     * Loads all cloud and item bitmaps from the bitmap cache.
     */
    private void loadBitmaps() {
        // Both loops are bounded by the lengths of the name arrays (5 and 9). A name the cache
        // cannot supply leaves a null entry, which drawBitmapAt and hitTest skip.
        RawBitmapCache imageCache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (imageCache != null) {
            cloudBitmaps = new Bitmap[5];
            for(int i = 0; i < 5; i++) {
                cloudBitmaps[i] = imageCache.getBitmap(cloudImageNames[i]);
            }

            itemBitmaps = new Bitmap[9];
            for(int i = 0; i < 9; i++) {
                itemBitmaps[i] = imageCache.getBitmap(itemImageNames[i]);
            }
        }
    }

    /**
     * Resets the cloud animation to the first frame.
     */
    private void resetAnimation() {
        cloudFrame = 0;
        frameCounter = 0;
    }

    /**
     * Advances the cloud animation by one frame.
     */
    private void advanceFrame() {
        // The frame moves on every fifth call: the counter runs 1 to 5, and the fifth call resets
        // it to 0 and advances cloudFrame. Past the last frame it drops back to length−3 = 2, so
        // the sequence is 0,1,2,3,4,2,3,4 and so on.
        frameCounter ++;
        if (frameCounter > 4) {
            frameCounter = 0;
            cloudFrame ++;
            if (cloudFrame >= cloudBitmaps.length) {
                cloudFrame = cloudBitmaps.length - 3;
            }
        }
    }

    /**
     * Draws the cloud animation and optional item icon onto the canvas.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // When SceneUtils.isSoundEnabled is false, drawing happens only during GuideOverlay stage
        // 1 or 2, and selectedItem is forced to 0. In that branch the pause, game-over and show
        // flags are not checked.
        if (!SceneUtils.isSoundEnabled) {
            if (GuideOverlay.stage != 1
                    && GuideOverlay.stage != 2) {
                return;
            } else {
                ThinkBubble.selectedItem = 0;
            }
        } else {
            PetStateStore ps = PetStateStore.getInstance(GameHelper.getContext());
            boolean isPause = ps.isPaused();
            boolean isDead = ps.isGameOver();
            if (isPause || isDead || (!ThinkBubble.showClouds && !ThinkBubble.showItems)) {
                return;
            }
        }

        // 需要时重置云朵动画
        if (ThinkBubble.needsReset) {
            // The flag is consumed here so the reset happens once, before advanceFrame. The first
            // frame drawn after it is therefore frame 0.
            resetAnimation();
            ThinkBubble.needsReset = false;
        }

        advanceFrame();
        drawBitmapAt(canvas, paint, cloudBitmaps[cloudFrame], 1.0f, 255,
                cloudPosition[0], cloudPosition[1], 0.0f, 0.0f, false, 0);

        // 从第三帧起绘制物品图标
        if (cloudFrame >= cloudBitmaps.length - 3) {
            // selectedItem must stay within 0–8 to index itemBitmaps.
            drawBitmapAt(canvas, paint, itemBitmaps[ThinkBubble.selectedItem], 1.0f, 255,
                    itemPosition[0], itemPosition[1], 0.0f, 0.0f, false, 0);
        }
    }

    /**
     * Only ACTION_DOWN is handled, and every other action returns false. A hit on the cloud
     * consumes the event and returns true even when the needed count is zero and no message is
     * sent. The hit box uses frame 2's size whatever frame is showing.
     */
    public boolean onTouchEvent(MotionEvent event) {
        PetStateStore ps = PetStateStore.getInstance(GameHelper.getContext());
        boolean isPause = ps.isPaused();
        boolean isDead = ps.isGameOver();
        if (isPause || isDead || (!ThinkBubble.showClouds && !ThinkBubble.showItems)) {
            return false;
        }

        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();
        switch (action) {
            default: {
                return false;
            }

            case MotionEvent.ACTION_DOWN: {
                // 点击的是云朵
                touched = hitTest(cloudBitmaps[2],
                        cloudPosition[0], cloudPosition[1], touchX, touchY);
                if (touched) {
                    ps = PetStateStore.getInstance(GameHelper.getContext());
                    Message msg = new Message();
                    // Each item maps to its own message code with arg1 = 1. Items 0–3, 7 and 8
                    // send only while the matching PetStateStore count getter is above zero; 4, 5
                    // and 6 always send. Sending clears showItems but leaves showClouds as it was.
                    switch (ThinkBubble.selectedItem) {
                        default:
                            break;
                        case 0:
                            if (ps.getCookieCount() > 0) {
                                msg.what = 20006;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                            }
                            break;
                        case 1:
                            if (ps.getMilkCount() > 0) {
                                msg.what = 20007;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                            }
                            break;
                        case 3:
                            if (ps.getSweepCount() > 0) {
                                msg.what = 20009;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                                break;
                            } else {
                                break;
                            }

                        case 2:
                            if (ps.getBatheCount() > 0) {
                                msg.what = 20008;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                            }
                            break;

                        case 4:
                            msg.what = 20004;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            ThinkBubble.showItems = false;
                            break;

                        case 5:
                            msg.what = 20012;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            ThinkBubble.showItems = false;
                            break;

                        case 7:
                            if (ps.getGameCount() > 0) {
                                msg.what = 200010;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                            }
                            break;

                        case 6:
                            msg.what = 200121;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            ThinkBubble.showItems = false;
                            break;

                        case 8:
                            if (ps.getPillCount() > 0) {
                                msg.what = 20011;
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                ThinkBubble.showItems = false;
                            }
                            break;
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /** Returns true if (touchX, touchY) falls within the scaled bitmap bounds centred on (x, y). */
    public boolean hitTest(Bitmap bitmap, float x, float y, float touchX, float touchY) {
        // The design centre and half-size are both scaled by uniformScale into screen pixels
        // before comparing, and the edges count as hits. For example, a bitmap 100 wide at x = 300
        // with scale 2 accepts touchX from 500 to 700. A null bitmap never hits.
        if (bitmap != null) {
            if (Math.abs(GameHelper.uniformScale * x - touchX)
                    <= ((float)bitmap.getWidth()
                    * GameHelper.uniformScale * 0.5f)
                    && Math.abs(GameHelper.uniformScale * y - touchY)
                    <= ((float)bitmap.getHeight()
                    * GameHelper.uniformScale * 0.5f)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Centres bmp on (x, y) plus (dx, dy) using integer halves of its size, then scales about its
     * top-left corner. A scale other than 1 therefore moves the image off that centre. Null or
     * recycled bitmaps are skipped.
     */
    private void drawBitmapAt(Canvas canvas, Paint paint, Bitmap bmp, float scale,
                              int alpha, float x, float y, float dx, float dy, boolean rotate, int angle) {
        if (bmp != null && !bmp.isRecycled()) {
            int save = canvas.save();
            canvas.translate(x - bmp.getWidth() / 2 + dx, y - bmp.getHeight() / 2 + dy);
            canvas.scale(scale, scale);
            if (rotate) {
                canvas.rotate(angle, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
            }

            // Clamps alpha to 0–255. Alpha is reset to 255 afterwards so the shared Paint is left
            // opaque for the next caller, and restoreToCount undoes the translate, scale and
            // rotate.
            if (alpha <= 0) {
                paint.setAlpha(0);
            } else if (alpha >= 255) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(alpha);
            }

            canvas.drawBitmap(bmp, 0, 0, paint);
            paint.setAlpha(255);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Does nothing; the bitmaps come from RawBitmapCache and are not recycled here.
     */
    public void release() {
    }

    /**
     * Sends the notification type for the currently selected item if notifications are enabled.
     *
     * @param needToNotify  for items 0-3, chooses between the two notification types
     * @param needToClean   whether to use the selected item; otherwise type 0 is sent
     */
    public static void sendStateNotification(boolean needToNotify, boolean needToClean) {
        StatusFlags sf = StatusFlags.getInstance(GameHelper.getContext());
        // Sends nothing while notifications are disabled. Each branch pairs the broadcast with
        // onStateChanged using the same type.
        if (sf.isNotificationEnabled()) {
            if (needToClean) {
                // Mapping when needToNotify is true: items 0 and 1 give type 1, items 2 and 3 give
                // type 2. When it is false, items 0–3 give 5, 6, 7 and 8 in turn. Items 4, 5, 6, 7
                // and 8 ignore needToNotify and give 9, 10, 10, 3 and 3. Any other index gives 0.
                switch (ThinkBubble.selectedItem) {
                    default:
                        GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                0);
                        GameHelper.onStateChanged(0);
                        break;

                    case 2:
                        if (needToNotify) {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    2);
                            GameHelper.onStateChanged(2);
                        } else {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    7);
                            GameHelper.onStateChanged(7);
                        }

                        break;

                    case 3:
                        if (needToNotify) {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    2);
                            GameHelper.onStateChanged(2);
                        } else {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    8);
                            GameHelper.onStateChanged(8);
                        }

                        break;

                    case 0:
                        if (needToNotify) {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    1);
                            GameHelper.onStateChanged(1);
                        } else {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    5);
                            GameHelper.onStateChanged(5);
                        }

                        break;
                    case 1:
                        if (needToNotify) {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    1);
                            GameHelper.onStateChanged(1);
                        } else {
                            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                    6);
                            GameHelper.onStateChanged(6);
                        }

                        break;
                    case 4:
                        GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                9);
                        GameHelper.onStateChanged(9);
                        break;
                    case 5:
                        GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                10);
                        GameHelper.onStateChanged(10);
                        break;
                    case 6:
                        GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                10);
                        GameHelper.onStateChanged(10);
                        break;
                    case 7:
                    case 8:
                        GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                                "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                                3);
                        GameHelper.onStateChanged(3);
                        break;
                }
            } else {
                GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                        "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                        0);
                GameHelper.onStateChanged(0);
            }
        }
    }
}
