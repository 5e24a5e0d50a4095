package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.firstStartUpToPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.playFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The seven-day login gift on its last day: 3500 gold and the sofa, and the task is done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SevenDayLoginGiftTest {
    @Test
    public void daySevenPaysGoldAndTheSofa() throws Exception {
        ElectronicPetMachineActivity pet = firstStartUpToPetScreen();
        // Day 7 of the login gift: the stored first claim six calendar days back and days 1-6 claimed, as six days
        // of claims leave them (the task reads them when the pet screen builds it).
        TaskPreferences tasks = new TaskPreferences(GameHelper.getContext());
        Calendar firstClaim = Calendar.getInstance();
        firstClaim.add(Calendar.DAY_OF_MONTH, -6);
        tasks.putTimestamp("first_login_time", firstClaim.getTimeInMillis());
        for (int day = 1; day <= 6; day++) {
            tasks.putFlag(day + "_day_login", true);
        }
        showPetScreen(pet);
        playFirstRunGuide(pet);
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        assertFalse(HomeBgBean.getInstance(GameHelper.getContext()).isSofa1());

        tapPetScreen(pet, 0.8f, 0.755f);
        assertTrue(EggTestSupport.frame(pet).texts.contains("Day 7 Login Gift"));
        int gold = store.getInterval();
        InfoPageTest.tapTask(pet, 2);
        assertEquals(gold + 3500, store.getInterval());
        assertTrue(HomeBgBean.getInstance(GameHelper.getContext()).isSofa1());
        assertTrue(tasks.getFlag("7_day_login", false));
        assertTrue(tasks.getFlag("finish_task_7_day_regist", false));
        assertFalse(EggTestSupport.frame(pet).texts.contains("Day 7 Login Gift"));
        InfoPageTest.tapTask(pet, 2);
        assertEquals(gold + 3500, store.getInterval());
    }
}
