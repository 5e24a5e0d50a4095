/*
 * A view with three bitmap reels that spin to chosen or random positions and report where they
 * stopped. It inflates a layout holding three pickers, and setData gives all three the same bitmap
 * list. spin(position) sets target positions and sends each picker to its target with its own
 * duration. Each picker's onItemSelected call, during a spin, stores its position and counts one
 * stop, and the third stop ends the spin and calls the listener. setData must come before spin,
 * because spin reads data.size().
 */
package com.jb.cn.slotmachinelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.evrotia.commerce.tokencoin.integralwall.view.award.BitmapScrollPicker;
import com.evrotia.commerce.tokencoin.integralwall.view.award.ScrollPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlotMachine extends FrameLayout implements View.OnClickListener, ScrollPickerView.OnItemSelectedListener {

    /**
     * 回调
     */
    public interface OnResultListener {
        /**
         * Receives the left, middle and right positions, in that order, once per completed spin.
         */
        void onResult(int picker1Selected, int picker2Selected, int picker3Selected);
    }

    private Context context;

    private BitmapScrollPicker pickerLeft;
    private BitmapScrollPicker pickerMiddle;
    private BitmapScrollPicker pickerRight;

    private OnResultListener listener;

    /**
     * Scroll durations passed to autoScrollToPosition, left to right. Rising values make the reels stop
     * one after another.
     */
    private final ArrayList<Integer> payouts = new ArrayList<Integer>(Arrays.asList(1000, 2000, 3000));

    private CopyOnWriteArrayList<Bitmap> data;

    /**
     * Index 0, 1 and 2 hold the left, middle and right stop positions, overwritten on each spin.
     */
    private int[] results;

    private Random random = new Random();

    /**
     * True from a successful spin until the third stop or stop(); selection events while false are
     * ignored.
     */
    private boolean spinning;

    private int stoppedCount = 0;

    public SlotMachine(Context context) {
        this(context, null);
    }

    public SlotMachine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout is attached to this FrameLayout, so the returned view holds the three
        // pickers.
        View view = inflate(context, SlotMachineRes.Layout2.tokencoin_slot_machine_view, this);
        pickerLeft = (BitmapScrollPicker) view.findViewById(SlotMachineRes.Ids.slot_view_01);
        pickerMiddle = (BitmapScrollPicker) view.findViewById(SlotMachineRes.Ids.slot_view_02);
        pickerRight = (BitmapScrollPicker) view.findViewById(SlotMachineRes.Ids.slot_view_03);

        pickerLeft.setOnSelectedListener(this);
        pickerMiddle.setOnSelectedListener(this);
        pickerRight.setOnSelectedListener(this);

        pickerLeft.setDisallowTouch(true);
        pickerMiddle.setDisallowTouch(true);
        pickerRight.setDisallowTouch(true);

        pickerLeft.setVisibleItemCount(1);
        pickerMiddle.setVisibleItemCount(1);
        pickerRight.setVisibleItemCount(1);

        pickerLeft.setDrawMode(3);
        pickerMiddle.setDrawMode(3);
        pickerRight.setDrawMode(3);

        results = new int[3];

        // Each reel is 72dp square, converted to pixels; setSpinRange can later replace these
        // sizes.
        pickerLeft.setFixedSize(dpToPx(72), dpToPx(72));
        pickerMiddle.setFixedSize(dpToPx(72), dpToPx(72));
        pickerRight.setFixedSize(dpToPx(72), dpToPx(72));

        // spin and isSpinnable both require isClickable(), so setClickable(false) disables
        // spinning.
        setClickable(true);
    }

    /**
     * All reels share one list, so a position means the same bitmap on every reel; each reel is
     * reset to position 0.
     */
    public void setData(CopyOnWriteArrayList<Bitmap> data) {
        this.data = data;
        pickerLeft.setData(this.data);
        pickerMiddle.setData(this.data);
        pickerRight.setData(this.data);

        pickerLeft.setSelectedPosition(0);
        pickerMiddle.setSelectedPosition(0);
        pickerRight.setSelectedPosition(0);
    }

    public CopyOnWriteArrayList<Bitmap> getData() {
        return data;
    }

    public void setSlotMachineListener(OnResultListener l) {
        this.listener = l;
    }

    public OnResultListener getSlotMachineListener() {
        return this.listener;
    }

    // 滚轮停下时记录结果，三个都停下后回调
    @Override
    public void onItemSelected(ScrollPickerView scrollPickerView, int position) {
        if (spinning) {
            stoppedCount++;

            if (scrollPickerView == pickerLeft) {
                results[0] = position;
            } else if (scrollPickerView == pickerMiddle) {
                results[1] = position;
            } else if (scrollPickerView == pickerRight) {
                results[2] = position;
            }

            // The flag and counter are cleared before the listener runs, so the listener may start
            // a new spin at once.
            if (stoppedCount >= 3) {
                spinning = false;
                stoppedCount = 0;
                if (listener != null) {
                    listener.onResult(results[0], results[1], results[2]);
                }
            }
        }
    }

    // 拉杆，position在数据范围内时三个都滚到该位置，否则随机摇奖
    public boolean spin(int position) {
        // Either refusal returns false without touching any state.
        if (!isClickable()) {
            return false;
        }

        if (spinning) {
            return false;
        }

        stoppedCount = 0;
        spinning = true;

        // Durations 1000, 2000 and 3000 ms make the left reel stop first and the right one last.
        int leftTime = payouts.get(0);
        int middleTime = payouts.get(1);
        int rightTime = payouts.get(2);

        int leftPosition = 0;
        int middlePosition = 0;
        int rightPosition = 0;

        // An in-range position gives a match on all three, e.g. size 5, spin(2) gives 2 2 2; any
        // other value, such as -1, draws random positions.
        if (position >= 0 && position < data.size()) {
            leftPosition = middlePosition = rightPosition = position;
        } else {
            leftPosition = random.nextInt(data.size());

            // With chance 1/3 the middle copies the left and the right is random; otherwise the
            // middle is random and the right copies the left with chance 1/4.
            if (random.nextInt(3) == 0) {
                middlePosition = leftPosition;
                rightPosition = random.nextInt(data.size());
            } else {
                middlePosition = random.nextInt(data.size());
                if (random.nextInt(4) == 0) {
                    rightPosition = leftPosition;
                } else {
                    rightPosition = random.nextInt(data.size());
                }
            }

            // 三个相同时把第一个往后挪一位
            if (leftPosition == middlePosition && leftPosition == rightPosition) {
                leftPosition++;
                leftPosition %= data.size();
            }

            // Keys are the 1-based index of each duration in payouts; with 1000, 2000, 3000 keys
            // 1, 2 and 3 hand back left, middle and right unchanged.
            HashMap<Integer, Integer> list = new HashMap<Integer, Integer>();
            list.put(payouts.indexOf(1000) + 1, leftPosition);
            list.put(payouts.indexOf(2000) + 1, middlePosition);
            list.put(payouts.indexOf(3000) + 1, rightPosition);

            leftPosition = list.get(1);
            middlePosition = list.get(2);
            rightPosition = list.get(3);
        }

        Log.d("slot", "预期结果：" + leftPosition + " " + middlePosition + " " + rightPosition);

        // These scrolls end in onItemSelected calls that complete the spin.
        pickerLeft.autoScrollToPosition(leftPosition, leftTime);
        pickerMiddle.autoScrollToPosition(middlePosition, middleTime);
        pickerRight.autoScrollToPosition(rightPosition, rightTime);

        return true;
    }

    // 停
    public void stop() {
        // Clearing spinning means later stops are not counted, so no result is reported for this
        // spin.
        pickerLeft.stopAutoScroll();
        pickerMiddle.stopAutoScroll();
        pickerRight.stopAutoScroll();
    	spinning = false;
    }

    /**
     * The values go straight to setFixedSize as pixels, with no dp conversion.
     */
    public void setSpinRange(int start, int end) {
        pickerLeft.setFixedSize(start, end);
        pickerMiddle.setFixedSize(start, end);
        pickerRight.setFixedSize(start, end);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The same two checks that make spin return false.
     */
    public boolean isSpinnable() {
        return isClickable() && !spinning;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Scales by screen density and rounds to nearest, e.g. 10dp at density 1.75 gives 17.5 + 0.5 =
     * 18.
     */
    public int dpToPx(float dipValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
