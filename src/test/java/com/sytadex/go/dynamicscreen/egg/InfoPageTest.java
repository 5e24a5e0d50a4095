package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The info page (bottom menu Info, page 10004, task tab): the daily attendance pays 500 gold once a day; the seven-day
 * login gift pays the first day's 500.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoPageTest {
    @Test
    public void dailyAttendancePaysOnceADayAndLoginGiftPaysDayOne() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        tapPetScreen(pet, 0.8f, 0.755f);
        List<String> texts = EggTestSupport.frame(pet).texts;
        assertTrue(texts.toString(), texts.contains("Daily Attendance") && texts.contains("Day 1 Login Gift"));

        int gold = store.getInterval();
        long before = System.currentTimeMillis();
        tapTask(pet, 1);
        assertEquals(gold + 500, store.getInterval());
        assertTrue(UtilsPreferences.getInstance().getLong("dailyCheckinTime", 0L) >= before);
        // A second tap the same day pays nothing; it says so ("Got it" closes that).
        tapTask(pet, 1);
        assertEquals(gold + 500, store.getInterval());
        assertTrue(EggTestSupport.frame(pet).texts.contains("Got it"));
        tapPetScreen(pet, 0.5f, 0.555f);
        assertFalse(EggTestSupport.frame(pet).texts.contains("Got it"));

        // The next day (the stored claim time set a day and a minute back, as a day's wait leaves it): it pays again.
        store.setLastDailyTime(System.currentTimeMillis() - (24 * 60 + 1) * 60 * 1000L);
        tapTask(pet, 1);
        assertEquals(gold + 1000, store.getInterval());

        // The seven-day login gift, day 1: 500 gold; the day count starts from this claim.
        tapTask(pet, 2);
        assertEquals(gold + 1500, store.getInterval());
        TaskPreferences tasks = new TaskPreferences(GameHelper.getContext());
        assertTrue(tasks.getFlag("1_day_login", false));
        assertTrue(tasks.getTimestamp("first_login_time", -1L) >= before);
        tapTask(pet, 2);
        assertEquals(gold + 1500, store.getInterval());
    }

    /** Taps the claim button of the task in row 1, 2 or 3 of the task tab. */
    static void tapTask(ElectronicPetMachineActivity pet, int row) {
        float rowWidth = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("epm_status_task_bg")
                .getWidth();
        float[] rowY = {0.405f, 0.475f, 0.545f};
        tapPetScreen(pet, 0.5f + rowWidth * 0.4f / GameHelper.designWidth, rowY[row - 1]);
    }
}
