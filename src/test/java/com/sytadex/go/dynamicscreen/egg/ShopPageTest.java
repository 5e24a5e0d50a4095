package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.cancelledPressDesignFraction;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The shop page (10003): its category rows switch, a good bought with enough gold is added and paid for, too little
 * gold opens the not-enough-gold dialog, and a locked good tells the level it needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopPageTest {

    @Test
    public void categoriesSwitchAndGoodsSellForGoldAtTheirLevel() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        int gold = store.getInterval();
        int cookies = store.getCookieCount();

        // The shop opens on food (page 1 of 3: cookie 150, milk 250, two goods locked below level 7).
        tapDesignFraction(surface, 0.6f, 0.755f);
        List<String> food = frame(pet).texts;
        assertTrue(food.toString(), food.containsAll(List.of("150", "250", "Locked", "7", "1/3")));
        // Clean: bath 200, sweep 250, towel locked below 16; one page.
        tapDesignFraction(surface, 0.42f, 0.6725f);
        List<String> clean = frame(pet).texts;
        assertTrue(clean.toString(), clean.containsAll(List.of("200", "250", "16", "1/1")) && !clean.contains("150"));
        // Treat: pill 550, injection 950, the level 6 and level 16 magic pills.
        tapDesignFraction(surface, 0.57f, 0.6725f);
        List<String> treat = frame(pet).texts;
        assertTrue(treat.toString(), treat.containsAll(List.of("550", "950", "25000", "55000")));
        // Decor: three pages, the first all locked.
        tapDesignFraction(surface, 0.72f, 0.6725f);
        List<String> decor = frame(pet).texts;
        assertTrue(decor.toString(), decor.containsAll(List.of("1/3", "Locked")) && !decor.contains("550"));
        // The row's arrow turns to the gold row; its button shows the gold packs.
        tapDesignFraction(surface, 0.84f, 0.6725f);
        tapDesignFraction(surface, 0.27f, 0.6725f);
        List<String> goldRow = frame(pet).texts;
        assertTrue(goldRow.toString(), goldRow.containsAll(List.of("10000", "25000", "40000", "55000")));

        // Back to the first row, food: buy a cookie (slot 0's button) with enough gold. A press on it that the
        // system cancels buys nothing.
        tapDesignFraction(surface, 0.84f, 0.6725f);
        tapDesignFraction(surface, 0.27f, 0.6725f);
        frame(pet);
        cancelledPressDesignFraction(surface, 0.35f + 0.05f, 0.43f + 0.0235f);
        assertEquals(gold, store.getInterval());
        tapDesignFraction(surface, 0.35f + 0.05f, 0.43f + 0.0235f);
        assertEquals(gold - 150, store.getInterval());
        assertEquals(cookies + 1, store.getCookieCount());
        assertTrue(frame(pet).texts.contains(String.valueOf(gold - 150)));

        // Treat: the level 16 magic pill (slot 3, 55000) costs more than the pet has: the not-enough-gold dialog.
        tapDesignFraction(surface, 0.57f, 0.6725f);
        frame(pet);
        tapDesignFraction(surface, 0.72f + 0.05f, 0.58f + 0.0235f);
        List<String> refused = frame(pet).texts;
        assertTrue(refused.toString(), refused.contains(GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_1)));
        assertEquals(gold - 150, store.getInterval());
        assertEquals(0, PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTreatLv16Count());
        // Its close button shuts it.
        tapDesignFraction(surface, 0.81f, 0.36f);
        assertTrue(!frame(pet).texts.contains(GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_1)));

        // Food: the candy (slot 2) is locked below level 7: the dialog tells that level, and nothing is sold.
        tapDesignFraction(surface, 0.27f, 0.6725f);
        frame(pet);
        int candies = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount();
        tapDesignFraction(surface, 0.35f + 0.05f, 0.58f + 0.0235f);
        EggTestSupport.Frame locked = frame(pet);
        assertTrue(locked.texts.toString(), String.join(" ", locked.texts).contains(
                GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_content, 7)));
        assertEquals(gold - 150, store.getInterval());
        assertEquals(candies, PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount());
    }
}
