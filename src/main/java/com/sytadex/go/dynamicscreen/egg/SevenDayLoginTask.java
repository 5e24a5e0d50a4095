/*
 * Runs a seven-day login reward panel. Each calendar day after the first claim unlocks one claim,
 * worth 500 coins more than the day before, and day 7 also grants a sofa item. computeCurrentDay
 * derives the day and claimability from a persisted first-claim timestamp and one flag per day.
 * refreshState wraps it and also picks the reward and tip text. draw re-derives that state when
 * the date changes, which is checked once a minute and on system time broadcasts, and paints the
 * panel at one of three stacked slots. handleTouch tracks a press on the claim button and, on
 * release, credits the reward, persists the day's flag and re-derives the state.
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
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.core.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.DateUtil;
import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;

import java.util.Date;

public class SevenDayLoginTask extends NullOverlay {

    private Handler handler;

    /**
     * Values 1 to 7 are the current day and 8 means the task is finished. It is set by
     * computeCurrentDay and directly by the day-7 claim.
     */
    private int currentDay;
    /**
     * Coins credited on a claim, 500 times the day number: day 3 gives 1500.
     */
    private int reward;
    /**
     * True while a touch that began on the claim button is held and has not drifted too far. It
     * selects the pressed button image.
     */
    private boolean pressed;
    private String tipText;
    /**
     * Formatted date of the last refreshState, compared with today's to detect a change of day.
     */
    private String lastDate;
    /**
     * True when today's day flag is not yet set. isEnabled also reports this value.
     */
    private boolean canClaim;
    private boolean touchHandled;
    private float touchDownX;
    private float touchDownY;
    /**
     * Design-space centre of the panel. Every drawn element and the button hit test are placed
     * relative to it and to the background's size.
     */
    private float[] origin = new float[2];
    /**
     * Time of the last date check, which limits draw's own check to once a minute.
     */
    private long lastCheckTime;

    private BroadcastReceiver dateReceiver;

    private Bitmap background;
    private Bitmap dayIcon;
    private Bitmap coinBackground;
    private Bitmap addIcon;
    private Bitmap sofaIcon;
    private Bitmap[] claimButtons;

    private int positionIndex;

    /**
     * Indexed the same way as claimButtons: 0 is normal, 1 is pressed and 2 is already claimed.
     */
    private static final String[] statusImageNames = {"epm_status_task_get", "epm_status_task_get_press", "epm_status_task_geted"};
    /**
     * Fractions of design width and height for slots 1 to 3. For example, slot 2 centres at 0.5 ×
     * designWidth and 0.475 × designHeight.
     */
    private static final float[][] positions = {{0.5f, 0.405f}, {0.5f, 0.475f}, {0.5f, 0.545f}};

    /**
     * refreshState must run before the first draw so that currentDay, canClaim and lastDate are
     * set. An index outside 1 to 3 leaves origin at (0, 0).
     */
    public SevenDayLoginTask(Handler msgHandler, int index) {
        // These defaults remain whenever refreshState's switch falls through, as it does for day
        // 8.
        reward = 500;
        tipText = "Day 1 Login Gift";
        handler = msgHandler;
        refreshState();
        loadBitmaps();
        updatePosition(index);
        registerTimeReceiver();
    }

    /**
     * Recomputes the day from preferences and sets the matching reward and tip string. Day 8
     * leaves both unchanged. Clearing pressed drops any press in progress.
     */
    private void refreshState() {
        pressed = false;
        Date now = new Date(System.currentTimeMillis());
        // Recorded here so that draw and the time receiver can detect the next change of date.
        lastDate = DateUtil.formatDefault(now);
        computeCurrentDay();
        switch (currentDay) {
            case 1:
                reward = 500;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_1);
                break;
            case 2:
                reward = 1000;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_2);
                break;
            case 3:
                reward = 1500;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_3);
                break;
            case 4:
                reward = 2000;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_4);
                break;
            case 5:
                reward = 2500;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_5);
                break;
            case 6:
                reward = 3000;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_6);
                break;
            case 7:
                reward = 3500;
                tipText = GameHelper.getContext().getString(R.string.task_tip_day_7);
                break;

            default:
                break;
        }
    }

    /**
     * Maps a 1-based slot to positions[index - 1]. Any other index leaves origin as it was.
     */
    private void updatePosition(int index) {
        positionIndex = index;
        switch (positionIndex) {
            case 1:
                origin[0] = GameHelper.designWidth * positions[0][0];
                origin[1] = GameHelper.designHeight * positions[0][1];
                break;

            case 2:
                origin[0] = GameHelper.designWidth * positions[1][0];
                origin[1] = GameHelper.designHeight * positions[1][1];
                break;
            case 3:
                origin[0] = GameHelper.designWidth * positions[2][0];
                origin[1] = GameHelper.designHeight * positions[2][1];
                break;
            default:
                break;
        }
    }

    /**
     * Every bitmap comes from the shared cache and is null if the resource is missing or fails to
     * decode. drawBitmap skips null bitmaps.
     */
    private void loadBitmaps() {
        RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
        if (cache != null) {
            background = cache.getBitmap("epm_status_task_bg");
            dayIcon = cache.getBitmap("task_icon_7_day");
            coinBackground = cache.getBitmap("task_gold_coin_bg");
            addIcon = cache.getBitmap("task_add_icon");
            sofaIcon = cache.getBitmap("task_sofa_icon");
            claimButtons = new Bitmap[3];
            for (int i = 0; i < 3; i++) {
                claimButtons[i] = cache.getBitmap(statusImageNames[i]);
            }
        }
    }

    // Day 8 marks the seven-day task as finished.
    private void computeCurrentDay() {
        TaskPreferences preference = new TaskPreferences(GameHelper.getContext());

        long firstLoginTime = preference.getTimestamp("first_login_time", -1L);
        // A missing timestamp means day 1 was never claimed, because only the day-1 claim writes
        // first_login_time.
        if (firstLoginTime == -1) {
            currentDay = 1;
            canClaim = true;
        } else {
            // Stays -1 if daysBetween throws, which sends control to the default case.
            int between_days = -1;
            try {
                between_days = DateUtil.daysBetween(new Date(firstLoginTime), new Date(System.currentTimeMillis()));
            } catch (Exception e) {
            }
            // Case n checks the flag for day n+1. If it is set, that day is already claimed, so
            // currentDay becomes n+2 with canClaim false. For example, two days after the first
            // claim with 3_day_login unset, currentDay is 3 and canClaim is true.
            switch (between_days) {
                case 0:
                    if (preference.getFlag("1_day_login", false)) {
                        currentDay = 2;
                        canClaim = false;
                    } else {
                        currentDay = 1;
                        canClaim = true;
                    }
                    break;
                case 1:
                    if (preference.getFlag("2_day_login", false)) {
                        currentDay = 3;
                        canClaim = false;
                    } else {
                        currentDay = 2;
                        canClaim = true;
                    }
                    break;
                case 2:
                    if (preference.getFlag("3_day_login", false)) {
                        currentDay = 4;
                        canClaim = false;
                    } else {
                        currentDay = 3;
                        canClaim = true;
                    }
                    break;
                case 3:
                    if (preference.getFlag("4_day_login", false)) {
                        currentDay = 5;
                        canClaim = false;
                    } else {
                        currentDay = 4;
                        canClaim = true;
                    }
                    break;
                case 4:
                    if (preference.getFlag("5_day_login", false)) {
                        currentDay = 6;
                        canClaim = false;
                    } else {
                        currentDay = 5;
                        canClaim = true;
                    }
                    break;
                case 5:
                    if (preference.getFlag("6_day_login", false)) {
                        currentDay = 7;
                        canClaim = false;
                    } else {
                        currentDay = 6;
                        canClaim = true;
                    }
                    break;
                case 6:
                    if (preference.getFlag("7_day_login", false)) {
                        currentDay = 8;
                        canClaim = false;
                    } else {
                        currentDay = 7;
                        canClaim = true;
                    }
                    break;

                // Any other count, including seven or more days, ends the task whichever days were
                // claimed, and persists the finish flag.
                default:
                    currentDay = 8;
                    canClaim = false;
                    preference.putFlag("finish_task_7_day_regist", true);
                    break;
            }
        }
    }

    @Override
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        // While core StatusFlags.initialized is true, state is recomputed from preferences on
        // every frame.
        if (StatusFlags.initialized) {
            refreshState();
        }

        // A finished task draws nothing.
        if (currentDay == 8) {
            return;
        }

        // The date is checked once a minute. refreshState runs only when the formatted date
        // differs from lastDate.
        if (System.currentTimeMillis() - lastCheckTime > 60 * 1000) {
            lastCheckTime = System.currentTimeMillis();
            Date now = new Date(System.currentTimeMillis());
            String today = DateUtil.formatDefault(now);
            if (!lastDate.equals(today)) {
                refreshState();
            }
        }

        drawBitmap(canvas, paint, background, 1.0f, 255, origin[0], origin[1], 0, 0, false, 0);
        drawBitmap(canvas, paint, dayIcon, 1.0f, 255, origin[0] - (background.getWidth() * 0.4f), origin[1], 0, 0, false, 0);

        switch (currentDay) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Days 1 to 6 show a plus sign, a coin plate and the reward amount in the
                // upper-left of the panel. Day 7 adds a second plus sign and the sofa icon to the
                // right.
                drawBitmap(canvas, paint, addIcon, 1.0f, 255, origin[0] - (background.getWidth() * 0.275f), origin[1] - (background.getHeight() * 0.250f), 0, 0, false, 0);
                drawBitmap(canvas, paint, coinBackground, 1.0f, 255, origin[0] - (background.getWidth() * 0.150f), origin[1] - (background.getHeight() * 0.225f), 0, 0, false, 0);
                // With alignLeft true, the given point is the left end of the text's baseline, not
                // its centre.
                drawText(canvas, paint, reward + "", 1.0f, 255, origin[0] - (background.getWidth() * 0.175f), origin[1] - (background.getHeight() * 0.105f), 0, 0, 0xFFFFFFFF, 22.5f, true);
                break;

            case 7:
                drawBitmap(canvas, paint, addIcon, 1.0f, 255, origin[0] - (background.getWidth() * 0.275f), origin[1] - (background.getHeight() * 0.250f), 0, 0, false, 0);
                drawBitmap(canvas, paint, coinBackground, 1.0f, 255, origin[0] - (background.getWidth() * 0.150f), origin[1] - (background.getHeight() * 0.225f), 0, 0, false, 0);
                drawText(canvas, paint, reward + "", 1.0f, 255, origin[0] - (background.getWidth() * 0.175f), origin[1] - (background.getHeight() * 0.105f), 0, 0, 0xFFFFFFFF, 22.5f, true);
                drawBitmap(canvas, paint, addIcon, 1.0f, 255, origin[0] - (background.getWidth() * 0.000f), origin[1] - (background.getHeight() * 0.250f), 0, 0, false, 0);
                drawBitmap(canvas, paint, sofaIcon, 1.0f, 255, origin[0] + (background.getWidth() * 0.090f), origin[1] - (background.getHeight() * 0.225f), 0, 0, false, 0);
                break;

            default:
                break;
        }

        drawText(canvas, paint, tipText, 1.0f, 255, origin[0] - (background.getWidth() * 0.300f), origin[1] + (background.getHeight() * 0.300f), 0, 0, textColor, 30.0f, true);
        // The button shows the normal or pressed image while claimable, and the claimed image
        // otherwise. All three are centred 40% of the background width right of the panel centre,
        // the same point handleTouch tests.
        if (canClaim) {
            if (!pressed) {
                drawBitmap(canvas, paint, claimButtons[0], 1.0f, 255, origin[0] + (background.getWidth() * 0.400f), origin[1], 0, 0, false, 0);
            } else {
                drawBitmap(canvas, paint, claimButtons[1], 1.0f, 255, origin[0] + (background.getWidth() * 0.400f), origin[1], 0, 0, false, 0);
            }
        } else {
            drawBitmap(canvas, paint, claimButtons[2], 1.0f, 255, origin[0] + (background.getWidth() * 0.400f), origin[1], 0, 0, false, 0);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // A finished task consumes no touches.
        if (currentDay == 8) {
            return false;
        }
        boolean result = false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                // Hit-tests the normal button image at the point draw uses. DOWN returns whether
                // the button was hit.
                pressed = isInsideBitmap(claimButtons[0], origin[0] + (background.getWidth() * 0.400f), origin[1], x, y);
                result = pressed;
                break;

            case MotionEvent.ACTION_UP:
            // CANCEL only clears pressed, so a cancelled gesture claims and sends nothing.
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that started on the button and did not drift reaches this branch.
                if (pressed) {
                    touchHandled = true;
                    result = true;
                    // canClaim is cleared before crediting. The day flag persisted below is what
                    // makes computeCurrentDay advance.
                    if (canClaim && action == MotionEvent.ACTION_UP) {
                        canClaim = false;
                        TaskPreferences preference = new TaskPreferences(GameHelper.getContext());
                        switch (currentDay) {
                            case 1:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                // Only the day-1 claim writes first_login_time, so every later day
                                // is counted from it.
                                preference.putTimestamp("first_login_time", System.currentTimeMillis());
                                preference.putFlag("1_day_login", true);
                                break;

                            case 2:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("2_day_login", true);
                                break;
                            case 3:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("3_day_login", true);
                                break;
                            case 4:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("4_day_login", true);
                                break;
                            case 5:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("5_day_login", true);
                                break;
                            case 6:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("6_day_login", true);
                                break;
                            case 7:
                                PetStateStore.getInstance(GameHelper.getContext()).addInterval(reward);
                                preference.putFlag("7_day_login", true);
                                // Day 7 also unlocks the sofa item, persists the finish flag and
                                // sets currentDay to 8 directly.
                                HomeBgBean homeBgBean = HomeBgBean.getInstance(GameHelper.getContext());
                                if (!homeBgBean.isSofa1()) {
                                    homeBgBean.setSofa1(true);
                                }
                                if (handler != null) {
                                    handler.sendEmptyMessage(40060);
                                }
                                preference.putFlag("finish_task_7_day_regist", true);
                                currentDay = 8;
                                break;

                            default:
                                break;
                        }
                        // Recomputes from the flags just written. After claiming day 3, for
                        // example, 3_day_login makes currentDay 4 with canClaim false, and the
                        // reward and tip switch to day 4's.
                        refreshState();

                        // Sound needs both a handler and sound enabled in the data-package
                        // StatusFlags, which is a different class from the core StatusFlags used
                        // in draw.
                        if (handler != null && com.sytadex.go.dynamicscreen.egg.data.StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()) {
                            SoundPlayer.getInstance(GameHelper.getContext()).playSound(108, 0);
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (handler != null) {
                            handler.sendEmptyMessage(40058);
                        }
                    }
                }
                // Reset after both UP and CANCEL so the next frame draws the normal or claimed
                // image.
                pressed = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!pressed) {
                    return false;
                }
                // Moving too far from the touch-down point cancels the press.
                float offset = GameHelper.uniformScale * 15.0f;
                // The tolerance is 15 design units times uniformScale, checked on each axis
                // separately. Once pressed is cleared, later MOVE events return false, so the
                // press cannot return in this gesture.
                if (Math.abs(x - touchDownX) > offset || Math.abs(y - touchDownY) > offset) {
                    pressed = false;
                }
                // A MOVE is consumed while the press was active, including the one that cancels
                // it.
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * x and y are design-space centre coordinates. They and the bitmap's half-size are scaled by
     * uniformScale to compare with screen touches, and the edges count as hits. For example, with
     * scale 2, centre x 240 and a bitmap 100 wide, touches from x 380 to 580 hit. A null bitmap
     * never hits.
     */
    public boolean isInsideBitmap(Bitmap bitmap, float x, float y, float touchX, float touchY) {
        if (bitmap != null) {
            if (Math.abs(GameHelper.uniformScale * x - touchX) > bitmap.getWidth() * GameHelper.uniformScale * 0.5f ||
                    Math.abs(GameHelper.uniformScale * y - touchY) > bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Centres the bitmap on (x, y) plus the offset, using integer halves of its size. Scale then
     * applies about its top-left corner and rotation about its centre. Alpha is clamped to 0 to
     * 255 and reset to 255 afterwards, so later draws with the shared paint are unaffected.
     */
    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean rotate, int rotateDegree) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Restoring to this save count undoes the translate, scale and rotate.
        int save = canvas.save();
        canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y - bitmap.getHeight() / 2 + offsetY);
        canvas.scale(scale, scale);
        if (rotate) {
            canvas.rotate(rotateDegree, 0.5f * bitmap.getWidth(), 0.5f * bitmap.getHeight());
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
        canvas.restoreToCount(save);
    }

    private static final int textColor = Color.parseColor("#126261");

    /**
     * Sets the shared paint's colour and text size and leaves them set. Alpha is clamped and reset
     * as in drawBitmap. When alignLeft is false, the text is centred horizontally by its measured
     * width and shifted up by half of measureTextHeight.
     */
    private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float x, float y, float offsetX, float offsetY, int color, float size, boolean alignLeft) {
        int save = canvas.save();
        paint.setColor(color);
        paint.setTextSize(size);
        if (alignLeft) {
            canvas.translate(x + offsetX, y + offsetY);
        } else {
            canvas.translate(x - paint.measureText(text) / 2 + offsetX, y - measureTextHeight(size) / 2 + offsetY);
        }

        canvas.scale(scale, scale);
        if (alpha < 0) {
            paint.setAlpha(0);
        } else if (alpha > 255) {
            paint.setAlpha(255);
        } else {
            paint.setAlpha(alpha);
        }
        canvas.drawText(text, 0, 0, paint);
        paint.setAlpha(255);
        canvas.restoreToCount(save);
    }

    /**
     * Uses a fresh default Paint, so only the size affects the result. Descent minus the negative
     * ascent gives the line height, rounded up.
     */
    public float measureTextHeight(float size) {
        Paint p = new Paint();
        p.setTextSize(size);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Registered at most once per instance, on the GameHelper context. TIME_TICK fires each
     * minute. The receiver also resets lastCheckTime, which postpones draw's own check by a
     * minute.
     */
    private void registerTimeReceiver() {
        if (dateReceiver == null) {
            dateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    lastCheckTime = System.currentTimeMillis();
                    Date now = new Date(System.currentTimeMillis());
                    String today = DateUtil.formatDefault(now);
                    if (!lastDate.equals(today)) {
                        refreshState();
                    }
                }
            };
            IntentFilter timeFilter = new IntentFilter();
            timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            timeFilter.addAction(Intent.ACTION_TIME_TICK);
            timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
            GameHelper.getContext().registerReceiver(dateReceiver, timeFilter);
        }
    }

    /**
     * Reports whether today's reward is still unclaimed.
     */
    @Override
    public boolean isEnabled() {
        return canClaim;
    }

}
