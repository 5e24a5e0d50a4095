/*
 * Runs the hatch as a sequence driven by taps. Each ACTION_DOWN inside the egg's box raises
 * tapCount. draw(), called once per frame by the draw thread, maps tapCount to a stage: the egg
 * swings alone for 0–2 taps, swings with a crack overlay for 3–11 taps, and from 12 taps plays
 * eight hatch-out frames. All animation timing is counted in draw() calls, not in elapsed time.
 * Bitmaps are loaded by name from RawBitmapCache at construction, and reaching the last hatch-out
 * frame opens the name setting screen.
 */
package com.sytadex.go.dynamicscreen.egg.hatch;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.RawBitmapCache;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;

/**
 * Core animation logic for the egg hatch screen.
 * Manages egg swing, crack progression, and hatching animation sequence.
 * Taps on the egg advance the hatch process.
 */
public class EggAnimator {

    private static final float[] positionRatio = {0.5f, 0.5f};
    private static final float[] pivotRatio = {0.5f, 0.5f};

    // Bitmap names for the crack and hatch-out frames
    private static final String[] crackFrameNames = {
        "epm_hatch_egg_crack_1", "epm_hatch_egg_crack_2", "epm_hatch_egg_crack_3"
    };
    private static final String[] outFrameNames = {
        "epm_hatch_out_1", "epm_hatch_out_2", "epm_hatch_out_3", "epm_hatch_out_4",
        "epm_hatch_out_5", "epm_hatch_out_6", "epm_hatch_out_7", "epm_hatch_out_8"
    };

    private Bitmap rotateBackground;
    private Bitmap eggBitmap;
    private Bitmap[] crackFrames;
    private Bitmap[] outFrames;

    private float offsetY;
    private int stage;
    private int stageIndex = 0;

    private int swingAngle;
    private boolean swingUp;
    private int swingCount;
    private int idleTicks;

    private int crackFrameIndex;
    private int outFrameIndex;
    private int outFrameTick;
    private boolean nameSetLaunched;

    private int tapCount;

    private float[] eggPosition = new float[2];
    private float[] eggCenter = new float[2];

    public EggAnimator() {
        resetState();
        loadBitmaps();
        initPositions();
    }

    private void resetState() {
        stage = 0;
        swingUp = true;
        swingCount = 0;
        idleTicks = 0;
        tapCount = 0;
        crackFrameIndex = 0;
    }

    private void initPositions() {
        // The design size is read once, here, so it must be set in GameHelper before the first
        // EggAnimator is built. With 0.5 ratios and a 720x1280 design, eggCenter is (360, 640).
        eggPosition[0] = (GameHelper.designWidth * positionRatio[0]);
        eggPosition[1] = (GameHelper.designHeight * positionRatio[1]);
        eggCenter[0] = (GameHelper.designWidth * pivotRatio[0]);
        eggCenter[1] = (GameHelper.designHeight * pivotRatio[1]);
    }

    private void loadBitmaps() {
        RawBitmapCache imageLoader = RawBitmapCache.getInstance(GameHelper.getContext());
        // When no cache is available, every bitmap and both frame arrays stay null.
        if (imageLoader != null) {
            rotateBackground = imageLoader.getBitmap("epm_hatch_rotate_bg");
            eggBitmap = imageLoader.getBitmap("epm_hatch_egg");
            crackFrames = new Bitmap[3];
            for (int i = 0; i < 3; i++) {
                crackFrames[i] = imageLoader.getBitmap(crackFrameNames[i]);
            }
            outFrames = new Bitmap[8];
            for (int i = 0; i < 8; i++) {
                outFrames[i] = imageLoader.getBitmap(outFrameNames[i]);
            }
        }
    }

    private void updateStage() {
        // The stage boundaries here must match updateCrackFrame(): 3 taps start the cracks and 12
        // start the hatch-out.
        if (tapCount < 3) {
            stageIndex = 0;
        } else if (tapCount < 12) {
            stageIndex = 1;
        } else {
            stageIndex = 2;
        }
    }

    private void updateCrackFrame() {
        if (tapCount < 3) {
            return;
        }
        // With three taps per crack image, taps 3–5 show image 0, taps 6–8 image 1 and taps 9–11
        // image 2.
        if (tapCount < 6) {
            crackFrameIndex = 0;
        } else if (tapCount < 9) {
            crackFrameIndex = 1;
        } else if (tapCount < 12) {
            crackFrameIndex = 2;
        }
    }

    private void updateSwing() {
        // Starting at 0, the angle runs 5, 10, 5, 0, -5, -10, -5, 0, so it passes 0 every fourth
        // call. Five passes take 20 calls, and the egg then rests at 0 for 51 calls before
        // swinging again.
        if (swingCount >= 5) {
            idleTicks++;
            if (idleTicks > 50) {
                idleTicks = 0;
                swingCount = 0;
            }
            return;
        }

        if (swingUp) {
            swingAngle = swingAngle + 5;
            if (swingAngle >= 10) {
                swingUp = false;
            }
        } else {
            swingAngle = swingAngle - 5;
            if (swingAngle <= -10) {
                swingUp = true;
            }
        }

        if (swingAngle == 0) {
            // The count is taken only when the egg is exactly upright, which is why the rest
            // always begins at angle 0.
            swingCount++;
        }
    }

    /**
     * The frame advances on every third draw, so frame 7 is reached after 21 draws. The last frame
     * is then held, and the name setting screen is opened once.
     */
    private void updateOutFrames() {
        outFrameTick++;
        // With the reset at >2, one advance happens every third call.
        if (outFrameTick > 2) {
            outFrameTick = 0;
            outFrameIndex++;
            if (outFrameIndex >= outFrames.length) {
                outFrameIndex = outFrames.length - 1;
                // Open the name setting screen once the last frame is reached
                if (!nameSetLaunched) {
                    nameSetLaunched = true;
                    NameSetActivity.launch(GameHelper.getContext());
                }
            }
        }
    }

    private void updateOffset() {
        // From frame 4 the image drops by 60 design units per draw, reaching the 120 cap on the
        // second draw; y grows downward.
        if (outFrameIndex > 3) {
            offsetY = offsetY + 60.0f;
            if (offsetY > 120.0f) {
                offsetY = 120.0f;
            }
        }
    }

    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
        updateStage();
        switch (stageIndex) {
            case 0:
                updateSwing();
                drawBitmap(canvas, paint, eggBitmap, 1.0f, 255,
                        eggCenter[0], eggCenter[1], 0.0f, 0.0f, true, swingAngle, 0.5f, 0.7f);
                break;
            case 1:
                updateSwing();
                drawBitmap(canvas, paint, eggBitmap, 1.0f, 255,
                        eggCenter[0], eggCenter[1], 0.0f, 0.0f, true, swingAngle, 0.5f, 0.7f);
                updateCrackFrame();
                // The crack image uses the same centre, angle and pivot as the egg, so it stays
                // aligned with the swinging egg.
                drawBitmap(canvas, paint, crackFrames[crackFrameIndex], 1.0f, 255,
                        eggCenter[0], eggCenter[1], 0.0f, 0.0f, true, swingAngle, 0.5f, 0.7f);
                break;
            case 2:
                updateOutFrames();
                updateOffset();
                drawBitmap(canvas, paint, outFrames[outFrameIndex], 1.0f, 255,
                        eggCenter[0], eggCenter[1] + offsetY, 0.0f, 0.0f, false, 0, 0.5f, 0.5f);
                break;
        }
    }

    public boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing always uses the whole egg bitmap, even in the hatch-out stage, and
                // ignores the current swing angle.
                if (isHit(eggBitmap, eggCenter[0], eggCenter[1], x, y)) {
                    tapCount++;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stageIndex is set by draw() on the draw thread, so the sound follows the stage
                // of the latest drawn frame: sound 100 before the hatch-out, 101 during it.
                boolean soundFlag = StatusFlags.getInstance(GameHelper.getContext()).getFlag8();
                switch (stageIndex) {
                    case 0:
                    case 1:
                        if (soundFlag) {
                            SoundPlayer.getInstance(GameHelper.getContext()).playSound(100, 0);
                        }
                        break;
                    case 2:
                        if (soundFlag) {
                            SoundPlayer.getInstance(GameHelper.getContext()).playSound(101, 0);
                        }
                        break;
                }
                break;
        }
        return false;
    }

    public boolean isHit(Bitmap bitmap, float centerX, float centerY, float touchX, float touchY) {
        if (bitmap == null) {
            return false;
        }
        // The centre is scaled to screen pixels, but the half extents are not. With uniformScale
        // 2, centre x 360 and a 200-pixel-wide bitmap, touches with x from 620 to 820 count as
        // hits.
        return Math.abs(centerX * GameHelper.uniformScale - touchX) <= bitmap.getWidth() * 0.5f
                && Math.abs(centerY * GameHelper.uniformScale - touchY) <= bitmap.getHeight() * 0.5f;
    }

    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale,
            int alpha, float x, float y, float offsetX, float offsetYVal,
            boolean rotate, int angle, float pivotX, float pivotY) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int saveCount = canvas.save();
            // The bitmap is centred on (x, y). The integer halving drops half a pixel for odd
            // sizes; a width of 201 is offset by 100.
            canvas.translate(
                    x - bitmap.getWidth() / 2 + offsetX,
                    y - bitmap.getHeight() / 2 + offsetYVal
            );
            // Because the scale is applied after the translate, the bitmap grows from its top-left
            // corner. The pivot is given in unscaled bitmap pixels.
            canvas.scale(scale, scale);
            if (rotate) {
                canvas.rotate(angle, bitmap.getWidth() * pivotX, bitmap.getHeight() * pivotY);
            }
            if (alpha < 0) {
                paint.setAlpha(0);
            } else if (alpha > 255) {
                paint.setAlpha(255);
            } else {
                paint.setAlpha(alpha);
            }
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            // The paint is shared by every draw call, so full alpha is restored for the next one.
            paint.setAlpha(255);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Only the tap count is cleared; swing, frame and offset progress keep their values.
     */
    public void reset() {
        tapCount = 0;
    }
}
