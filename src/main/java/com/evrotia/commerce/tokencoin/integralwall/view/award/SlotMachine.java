/*
 * Runs a three-reel slot machine over BitmapScrollPicker reels that share one bitmap list.
 * startSpin picks a target index per reel, either a forced triple or random indices adjusted so
 * they never match (unless the list has only one item), and scrolls each reel over its own
 * duration. onItemSelected counts the reel stops. After the third stop, a matching triple is
 * offered to winCallback. A refused triple gets the third reel scrolled one more item before the
 * result plays. The border drawable then plays a win or settle animation, and after a delay the
 * ResultListener receives the three indices and isSpinning clears. setData must come before
 * startSpin.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlotMachine extends FrameLayout implements View.OnClickListener, ScrollPickerView.OnItemSelectedListener {
    public interface ResultListener {
        void onResult(int result1, int result2, int result3);
    }

    public interface WinCallback {
        boolean canWin(int result1);
    }

    /**
     * Spin lengths in milliseconds, shared by every instance; setSpinDurations changes them for
     * all machines at once.
     */
    private static int firstSpinDuration = 3000;
    private static int secondSpinDuration = 3500;
    private static int thirdSpinDuration = 4000;
    private static int resultDelay = 2000;
    private CopyOnWriteArrayList<Bitmap> data;
    private BitmapScrollPicker pickerOne, pickerTwo, pickerThree;
    private SlotMachineLightDrawable borderDrawable;
    private Random random = new Random();
    private ResultListener slotMachineListener;
    private WinCallback winCallback;
    private boolean isSpinning;
    private int[] selectedIndices;//表示三组的结果，分别代表result1，result2，result3的index
    /**
     * Reset both when a spin starts and after the third stop, so each spin needs exactly three
     * stop reports.
     */
    private int stoppedCount = 0;
    private View shadowsView;
    private View shadowsWinView;
    private View winLight1;
    private View winLight2;
    private View winLight3;
    private ImageView winImage1;
    private ImageView winImage2;
    private ImageView winImage3;
    private Animation shadowsWinAnimation;
    private Animation lightAnimation;
    private Context context;
    /**
     * When false, the border animation is cancelled after each result instead of looping between
     * spins.
     */
    private boolean keepRunning = false;

    public SlotMachine(Context context) {
        this(context, null);
    }

    public SlotMachine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Static fields initialise in textual order, so this list must stay below the three duration
     * fields to pick up 3000, 3500 and 4000.
     */
    private static final ArrayList<Integer> spinDurations = new ArrayList(Arrays.asList(
            firstSpinDuration,
            secondSpinDuration,
            thirdSpinDuration));

    /**
     * Updates both the static fields and the list; startSpin reads the reel durations from the
     * list, while the border animations use thirdSpinDuration.
     */
    public static void setSpinDurations(int _firstSpinDuration, int _secondSpinDuration, int _thirdSpinDuration) {
        firstSpinDuration = _firstSpinDuration;
        secondSpinDuration = _secondSpinDuration;
        thirdSpinDuration = _thirdSpinDuration;
        spinDurations.clear();
        spinDurations.addAll(Arrays.asList(firstSpinDuration, secondSpinDuration, thirdSpinDuration));

    }

    private void initViews() {
        View view = inflate(context, ResourceIds.LayoutRes.tokencoin_slot_machine_view, this);
        pickerOne = (BitmapScrollPicker) view.findViewById(ResourceIds.IdRes.slot_view_01);
        pickerTwo = (BitmapScrollPicker) view.findViewById(ResourceIds.IdRes.slot_view_02);
        pickerThree = (BitmapScrollPicker) view.findViewById(ResourceIds.IdRes.slot_view_03);

        pickerOne.setOnSelectedListener(this);
        pickerTwo.setOnSelectedListener(this);
        pickerThree.setOnSelectedListener(this);

        pickerOne.setDisallowTouch(true);
        pickerTwo.setDisallowTouch(true);
        pickerThree.setDisallowTouch(true);

        pickerOne.setVisibleItemCount(3);
        pickerTwo.setVisibleItemCount(3);
        pickerThree.setVisibleItemCount(3);

        pickerOne.setDrawMode(3);
        pickerTwo.setDrawMode(3);
        pickerThree.setDrawMode(3);

        // One slot per reel, filled as each reel reports its stop.
        selectedIndices = new int[3];

        Resources res = getResources();
        int size = res.getDimensionPixelOffset(ResourceIds.DimenRes.tokencoin_award_slot_item_size);
        pickerOne.setFixedSize(size, size);
        pickerTwo.setFixedSize(size, size);
        pickerThree.setFixedSize(size, size);
        setClickable(true);


        View borderView = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_machine_border);
        borderDrawable = new SlotMachineLightDrawable(getContext());
        borderView.setBackgroundDrawable(borderDrawable);

        shadowsView = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_machine_shadows);
        shadowsWinView = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_machine_shadows_win);
        winImage1 = (ImageView) view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_image01);
        winImage2 = (ImageView) view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_image02);
        winImage3 = (ImageView) view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_image03);
        winLight1 = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_light01);
        winLight2 = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_light02);
        winLight3 = view.findViewById(ResourceIds.IdRes.tokencoin_award_slot_win_light03);

        shadowsWinAnimation = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimRes.tokencoin_award_slot_shadows_win);
        lightAnimation = AnimationUtils.loadAnimation(getContext(), ResourceIds.AnimRes.tokencoin_award_dialog_light_anim);

        // The light animation resource must be an AnimationSet or this cast throws. Its first
        // child is made to restart indefinitely, so the win lights keep pulsing.
        AnimationSet set = (AnimationSet) lightAnimation;
        set.setInterpolator(SlotMachineLightDrawable.linearInterpolator);
        Animation lightAnim = set.getAnimations().get(0);
        lightAnim.setRepeatCount(Animation.INFINITE);
        lightAnim.setRepeatMode(Animation.RESTART);
    }

    /**
     * All three reels share the same list instance. An empty list leaves the border idle, and
     * startSpin would then throw from Random.nextInt(0).
     */
    public void setData(CopyOnWriteArrayList<Bitmap> data) {
        this.data = data;

        pickerOne.setData(this.data);
        pickerTwo.setData(this.data);
        pickerThree.setData(this.data);

        pickerOne.setSelectedPosition(0);
        pickerTwo.setSelectedPosition(0);
        pickerThree.setSelectedPosition(0);

        pickerOne.setSelectedPosition(0);
        pickerTwo.setSelectedPosition(0);
        pickerThree.setSelectedPosition(0);

        if (data.size() > 0) {
            borderDrawable.startLooping(thirdSpinDuration);
        }

    }

    public CopyOnWriteArrayList<Bitmap> getData() {
        return data;
    }

    public void setSlotMachineListener(ResultListener slotMachineListener) {
        this.slotMachineListener = slotMachineListener;
    }

    public ResultListener getSlotMachineListener() {
        return slotMachineListener;
    }

    @Override
    public void onItemSelected(ScrollPickerView source, int result) {
        // Selections reported while no spin is in progress do not count toward the three stops.
        if (isSpinning) {
            stoppedCount++;
            if (source == pickerOne) {
                selectedIndices[0] = result;
            } else if (source == pickerTwo) {
                selectedIndices[1] = result;
            } else if (source == pickerThree) {
                selectedIndices[2] = result;
            }
            if (stoppedCount >= 3) {
                //三组都已经停下
                stoppedCount = 0;
                if (slotMachineListener != null) {
                    boolean won = false;
                    boolean forceLosing = false;
                    // Only a matching triple consults winCallback, which must be set by then. Any
                    // other combination is a loss without a callback.
                    if (selectedIndices[0] == selectedIndices[1] && selectedIndices[0] == selectedIndices[2]) {
                        won = winCallback.canWin(selectedIndices[0]);
                        if (!won) {
                            forceLosing = true;
                        }
                    }
                    final boolean won2 = won;
                    final boolean forceLosing2 = forceLosing;
                    // Shows the win or settle animation, then schedules the listener notification.
                    Runnable playResultAnim = new Runnable() {
                        @Override
                        public void run() {
                            if (won2) {
                                borderDrawable.startFinish(resultDelay);
                                shadowsView.setVisibility(GONE);
                                shadowsWinView.setVisibility(VISIBLE);
                                // On a win all three indices are equal, so the first one picks the
                                // bitmap shown in the three win images.
                                showWinImages(data.get(selectedIndices[0]));
                            } else {
                                borderDrawable.startSettle(resultDelay);
                            }
                            // Runs after resultDelay for a win and 500 ms earlier otherwise: 2000
                            // ms or 1500 ms with the defaults.
                            Runnable callResultListener = new Runnable() {
                                @Override
                                public void run() {
                                    if (forceLosing2) {
                                        //如果是未抽中，需要等待指针滚动完成，所以此处选中结果作为第三组的结果
                                        selectedIndices[2] = pickerThree.getSelectedPostion();
                                    }
                                    //延迟通知结果，使得动画可以播放完毕
                                    slotMachineListener.onResult(selectedIndices[0], selectedIndices[1], selectedIndices[2]);
                                    // Looping is restarted first and then cancelled when
                                    // keepRunning is off, which leaves the border stopped between
                                    // spins.
                                    borderDrawable.startLooping(thirdSpinDuration);
                                    if (!keepRunning) {
                                        borderDrawable.cancelAnimation();
                                    }
                                    if (won2) {
                                        clearWinImages();
                                        shadowsView.setVisibility(VISIBLE);
                                        shadowsWinView.setVisibility(GONE);
                                    }
                                    // Cleared last, so startSpin keeps refusing until the listener
                                    // has been told the result.
                                    isSpinning = false;

                                }
                            };
                            //保留当前结果一段时间
                            CustomThreadExecutorProxy.getInstance().runOnMainThread(callResultListener, won2 ? resultDelay : resultDelay - 500);

                        }
                    };

                    // The 1200 ms delay matches the duration of the extra third-reel scroll, so
                    // the settle animation starts once that reel has come to rest.
                    if (forceLosing) {
                        //强制为未抽中
                        forceLosingResult(selectedIndices[2]);
                        CustomThreadExecutorProxy.getInstance().runOnMainThread(playResultAnim, 1200);
                    } else {
                        playResultAnim.run();
                    }


                }

            }

        }
    }

    private void showWinImages(Bitmap image) {
        shadowsWinView.startAnimation(shadowsWinAnimation);
        winImage1.setImageBitmap(image);
        winImage2.setImageBitmap(image);
        winImage3.setImageBitmap(image);
        winLight1.startAnimation(lightAnimation);
        winLight2.startAnimation(lightAnimation);
        winLight3.startAnimation(lightAnimation);
    }

    public void clearWinImages() {
        winImage1.clearAnimation();
        winImage1.setImageBitmap(null);
        winImage2.clearAnimation();
        winImage2.setImageBitmap(null);
        winImage3.clearAnimation();
        winImage3.setImageBitmap(null);
    }

    @Override
    public void onClick(View v) {

    }



    /**
     * 开始老虎机滚动动画
     *
     * @return 返回是否成功开始
     */
    public boolean startSpin(int result) {
        // A spin is refused while the view is not clickable or a spin is still running.
        if (!isClickable() || isSpinning) {
            return false;
        }

        // The border spins for the static third duration, while the reels read their durations
        // from the list below.
        borderDrawable.spin(thirdSpinDuration);
        stoppedCount = 0;
        isSpinning = true;

        // These locals shadow the static fields of the same names.
        int firstSpinDuration = spinDurations.get(0);
        int secondSpinDuration = spinDurations.get(1);
        int thirdSpinDuration = spinDurations.get(2);

        int firstSpinResult;
        int secondSpinResult;
        int thirdSpinResult;

        // An in-range index forces all three reels to it. Any other value, such as -1, chooses a
        // random outcome.
        if (result >= 0 && result < data.size()) {
            //制定了结果
            firstSpinResult = secondSpinResult = thirdSpinResult = result;
        } else {
            //为预计算的结果制定概率
            firstSpinResult = random.nextInt(data.size());
            // With probability 1/3 the first two reels match and the third is random. Otherwise
            // the second is random, and the third copies the first with probability 1/4.
            int target = random.nextInt(3);
            if (target == 0) {
                secondSpinResult = firstSpinResult;
                thirdSpinResult = random.nextInt(data.size());
            } else {
                secondSpinResult = random.nextInt(data.size());
                target = random.nextInt(4);
                if (target == 0) {
                    thirdSpinResult = firstSpinResult;
                } else {
                    thirdSpinResult = random.nextInt(data.size());
                }
            }
            //手动控制不抽中
            if (firstSpinResult == secondSpinResult && firstSpinResult == thirdSpinResult) {
                // A random triple is broken by stepping the first reel: with 5 items and all reels
                // at 4, the first becomes (4 + 1) % 5 = 0. With a single item it wraps back to 0,
                // so the triple remains.
                firstSpinResult++;
                firstSpinResult %= (data.size());
            }
            //顺序产生的结果是三组中心位顺序，但是根据三组滚动的时间概率不同，结果，即最后面的结果可能先停下，所以要把结果顺序要重整一下
            HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            map.put(spinDurations.indexOf(firstSpinDuration) + 1, firstSpinResult);
            map.put(spinDurations.indexOf(secondSpinDuration) + 1, secondSpinResult);
            map.put(spinDurations.indexOf(thirdSpinDuration) + 1, thirdSpinResult);
            firstSpinResult = map.get(1);
            secondSpinResult = map.get(2);
            thirdSpinResult = map.get(3);
        }
        LogUtils.i("slot_log", "预期结果：" + firstSpinResult + " " + secondSpinResult + " " + thirdSpinResult);
        // Each reel reports its final index through onItemSelected when its scroll ends.
        pickerOne.autoScrollToPosition(firstSpinResult, firstSpinDuration);
        pickerTwo.autoScrollToPosition(secondSpinResult, secondSpinDuration);
        pickerThree.autoScrollToPosition(thirdSpinResult, thirdSpinDuration);
        return true;

    }

    /**
     * 强制结果为未抽中
     */
    public void forceLosingResult(final int result) {
        // Each call logs and reports a statistic. The callback scheduled in onItemSelected then
        // reads the third reel's position after this scroll as its result.
        LogUtils.i("slot_log", "购买失败或正在购买中，采取弥补措施，强制结果变为未抽中.........");
        CoinStatistic.reportBuyFail(getContext());
        // Scrolls the third reel by one item height over 1200 ms, matching the delay onItemSelected
        // waits before showing the result.
        int target = pickerThree.getItemHeight();
        pickerThree.autoScroll(target, 1200, new LinearInterpolator(), false);//滚动到未抽中


    }

    /**
     * Mirrors the guard at the top of startSpin, so callers can check before trying to spin.
     */
    public boolean isSpinnable() {
        return isClickable() && !isSpinning;
    }

    /**
     * Forwards the invalidation to the three reels.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        pickerOne.invalidate();
        pickerTwo.invalidate();
        pickerThree.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the border loop only when keepRunning is set and the drawable reports mode 2.
        if (keepRunning && borderDrawable != null) {
            if (borderDrawable.getMode() == 2) {
                borderDrawable.startLooping(thirdSpinDuration);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always stops the border animation; reattaching restores it only under the
        // condition above.
        if (borderDrawable != null) {
            borderDrawable.cancelAnimation();
        }
    }

    /**
     * With keepRunning off the border stops between spins. The result callback in onItemSelected reads
     * this flag after each spin.
     */
    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
        // Either branch acts only while the drawable reports mode 2.
        if (this.keepRunning) {
            if (borderDrawable.getMode() == 2) {
                borderDrawable.startLooping(thirdSpinDuration);
            }
        } else {
            if (borderDrawable.getMode() == 2) {
                borderDrawable.cancelAnimation();
            }

        }
    }

    /**
     * Must be set before any spin can stop on a matching triple, since onItemSelected calls it
     * without a null check.
     */
    public void setSlotMachineCallback(WinCallback winCallback) {
        this.winCallback = winCallback;
    }
}
