/*
 * Walks the pet screen through two days of the daily gift. With no video to be had, the premium
 * choice closes the dialog with the connection-failed toast and pays nothing. The normal choice
 * then adds 200 and hides the icon. After the stored check-in time is moved back a day, the
 * premium choice pays 1000 once the video activity has run. The balance is the value
 * PetStateStore.getInterval returns, read once and compared against running sums (gold, gold +
 * 200, gold + 200 + 1000), so the steps must run in this order.
 */
package com.sytadex.go.dynamicscreen.egg.gift;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.UnityAdsActivity;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job: the daily gift (GiftDialog): normal gift once a day, premium gift after its video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DailyGiftTest {
    @Test
    public void normalGiftPaysOnceADayAndPremiumPaysAfterTheVideo() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        // Baseline balance; every later check is an offset from it, so the amount the first-run
        // guide leaves does not matter.
        int gold = store.getInterval();

        // No video to be had: the premium gift pays nothing and today's gift stays.
        System.setProperty("standin.unityads.placements", "");
        tapGiftIcon(pet);
        GiftDialog gift = follow(GiftDialog.class);
        gift.findViewById(R.id.ll_premium).performClick();
        assertTrue(gift.isFinishing());
        assertEquals(GameHelper.getContext().getString(R.string.connect_netword_failed), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the premium choice did not open the video activity when no
        // placement was available.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(gold, store.getInterval());
        // Cleared before the later premium tap, which needs a video; left set, that tap would fail
        // the same way as this one.
        System.clearProperty("standin.unityads.placements");

        tapGiftIcon(pet);
        gift = follow(GiftDialog.class);
        gift.findViewById(R.id.ll_normal).performClick();
        assertTrue(gift.isFinishing());
        // 200 is the normal gift's amount.
        assertEquals(gold + 200, store.getInterval());
        // Taken today: the gift icon is gone until tomorrow.
        tapGiftIcon(pet);
        // A tap where the icon was starts no activity, so no second gift dialog opens on the same
        // day.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A day passes. The app reads the wall clock, which a test cannot move, so today's check-in is dated a day back.
        UtilsPreferences prefs = UtilsPreferences.getInstance();
        // Moves the stored check-in one day and one millisecond into the past: a check-in at time
        // T becomes T - 86,400,001 ms, so it is strictly more than 24 hours old however little
        // time has passed since.
        prefs.setLong("dailyCheckinTime", prefs.getLong("dailyCheckinTime", 0) - 24 * 60 * 60 * 1000 - 1);
        tapGiftIcon(pet);
        gift = follow(GiftDialog.class);
        gift.findViewById(R.id.ll_premium).performClick();
        // Still gold + 200 right after the tap, because the premium reward waits for the video.
        assertEquals(gold + 200, store.getInterval());
        follow(UnityAdsActivity.class);
        // Runs what the video activity posted on the main looper; only after this is the 1000
        // added.
        idle();
        assertEquals(gold + 200 + 1000, store.getInterval());
        // The premium gift also counts as today's gift, so the icon is gone again.
        tapGiftIcon(pet);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void tapGiftIcon(ElectronicPetMachineActivity pet) {
        tapPetScreen(pet, 0.77f, 0.585f);
    }
}
