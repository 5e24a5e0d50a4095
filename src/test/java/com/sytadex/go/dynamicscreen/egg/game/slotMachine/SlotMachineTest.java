package com.sytadex.go.dynamicscreen.egg.game.slotMachine;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.integralwall.view.award.ScrollPickerView;
import com.jb.cn.slotmachinelib.SlotMachine;
import com.jb.cn.slotmachinelib.SlotMachineRes;
import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The slot machine, opened by its own launcher (the game panel's slot button is off: GameEntry sets showIcon to 0).
 * Which result a spin draws follows the rates the app reads from its A/B configuration (prefs "otherRate": a win of
 * 100 on a random symbol other than the last; "pululuRate": the last symbol, 300): each part sets them as
 * StatsUploader stores them, so that every draw has the same outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotMachineTest {
    /** The last of the eight symbols the activity gives the reels. */
    private static final int LAST = 7;
    private SlotMachineActivity activity;

    @Test
    public void spinCostsFiftyThreeEqualPayAndTheFreeSpinIsOnceADay() throws Exception {
        EggTestSupport.setUpDevice();
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        int gold = store.getInterval();

        // Every draw wins on a symbol other than the last: 100.
        open(1f, 0.2f);
        spin(R.id.tokencoin_award_slot_start_btn);
        int shown = threeEqual();
        assertTrue("three equal, not the last: " + shown, shown >= 0 && shown != LAST);
        assertEquals(activity.getString(R.string.get_100_gold_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 50, store.getInterval());
        assertEquals("" + (gold + 50), coins());

        // The day's free spin costs nothing; a second one the same day is not free (no video is ready here).
        spin(R.id.tokencoin_award_slot_free_btn);
        assertEquals(gold + 150, store.getInterval());
        spin(R.id.tokencoin_award_slot_free_btn);
        assertTrue("no spin", slotMachine().isSpinnable());
        assertEquals(activity.getString(R.string.connect_netword_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 150, store.getInterval());

        // Every draw takes the last symbol: 300.
        open(0f, 1f);
        spin(R.id.tokencoin_award_slot_start_btn);
        assertEquals(LAST, threeEqual());
        assertEquals(activity.getString(R.string.get_300_gold_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 400, store.getInterval());

        // No win is drawn: the reels never stop on three equal symbols, and the spin costs 50.
        open(0f, 0f);
        spin(R.id.tokencoin_award_slot_start_btn);
        assertTrue("stopped", slotMachine().isSpinnable());
        assertEquals(-1, threeEqual());
        assertEquals(gold + 350, store.getInterval());
        assertEquals("" + (gold + 350), coins());
    }

    /** Sets the draw rates as StatsUploader stores them, then opens the slot machine anew (it reads them on create). */
    private void open(float otherRate, float pululuRate) {
        if (activity != null) {
            activity.finish();
        }
        UtilsPreferences.getInstance().setFloat("otherRate", otherRate);
        UtilsPreferences.getInstance().setFloat("pululuRate", pululuRate);
        SlotMachineActivity.start(GameHelper.getContext());
        activity = follow(SlotMachineActivity.class);
    }

    private void spin(int button) {
        activity.findViewById(button).performClick();
        idle();
        // The reels stop one after another within 3 s.
        passMillis(3500);
    }

    private String coins() {
        return ((TextView) activity.findViewById(R.id.tv_slot_coin)).getText().toString();
    }

    private SlotMachine slotMachine() {
        return (SlotMachine) activity.findViewById(R.id.tokencoin_slot_machine_view);
    }

    private ScrollPickerView<?> picker(int id) {
        return (ScrollPickerView<?>) slotMachine().findViewById(id);
    }

    /** The symbol (its position) the three reels show alike, or -1 when they differ. */
    private int threeEqual() {
        ScrollPickerView<?> left = picker(SlotMachineRes.Ids.slot_view_01);
        return left.getSelectedItem() == picker(SlotMachineRes.Ids.slot_view_02).getSelectedItem()
                && left.getSelectedItem() == picker(SlotMachineRes.Ids.slot_view_03).getSelectedItem()
                ? left.getSelectedPostion() : -1;
    }

    private static void passMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
