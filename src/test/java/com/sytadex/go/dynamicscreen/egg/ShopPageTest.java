package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * The shop page (10003): its category rows switch, a good bought with enough gold is added and paid for, too little
 * gold opens the not-enough-gold dialog, and a locked good tells the level it needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopPageTest {

    /**
     * A new user's first start as the screens ask (hatch, name, the pet screen's first-use guide), ending on the pet
     * screen with the services the Application started run once. Returns the pet screen's surface.
     */
    static SurfaceView petScreen(ElectronicPetMachineActivity[] out) throws Exception {
        return petScreen(out, () -> { });
    }

    /** A step of a test that may throw. */
    interface Step {
        void run() throws Exception;
    }

    /** As petScreen, with a step between the launch and the services the Application started. */
    static SurfaceView petScreen(ElectronicPetMachineActivity[] out, Step beforeServices) throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        beforeServices.run();
        while (runNextService() != null) {
            // The services the Application started.
        }
        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        createSurface(egg);
        for (int i = 0; i < 12; i++) {
            tapDesign(egg, GameHelper.designWidth / 2f, GameHelper.designHeight / 2f);
            frame(hatch);
        }
        for (int i = 0; i < 30; i++) {
            frame(hatch);
        }
        NameSetActivity naming = follow(NameSetActivity.class);
        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        ((Button) naming.findViewById(R.id.confirm_btn)).performClick();
        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        createSurface(surface);
        frame(pet);
        // The first-use guide (GuideOverlay) takes every tap until it is gone: touch the pet, open the food menu,
        // give the cookie, then "got it".
        tapDesign(surface, 0.5f * GameHelper.designWidth, 0.58f * GameHelper.designHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        frame(pet);
        tapDesign(surface, 0.26f * GameHelper.designWidth, 0.6725f * GameHelper.designHeight);
        frame(pet);
        tapDesign(surface, 0.215f * GameHelper.designWidth, 0.6f * GameHelper.designHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (int i = 0; i < 40; i++) {
            frame(pet);
        }
        tapDesign(surface, 0.775f * GameHelper.designWidth, 0.8f * GameHelper.designHeight);
        frame(pet);
        out[0] = pet;
        return surface;
    }

    /** A tap at fractions of the design size. */
    private static void tap(SurfaceView surface, float x, float y) {
        tapDesign(surface, x * GameHelper.designWidth, y * GameHelper.designHeight);
    }

    @Test
    public void categoriesSwitchAndGoodsSellForGoldAtTheirLevel() throws Exception {
        ElectronicPetMachineActivity[] holder = new ElectronicPetMachineActivity[1];
        SurfaceView surface = petScreen(holder);
        ElectronicPetMachineActivity pet = holder[0];
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        int gold = store.getInterval();
        int cookies = store.getCookieCount();

        // The shop opens on food (page 1 of 3: cookie 150, milk 250, two goods locked below level 7).
        tap(surface, 0.6f, 0.755f);
        List<String> food = frame(pet).texts;
        assertTrue(food.toString(), food.containsAll(List.of("150", "250", "Locked", "7", "1/3")));
        // Clean: bath 200, sweep 250, towel locked below 16; one page.
        tap(surface, 0.42f, 0.6725f);
        List<String> clean = frame(pet).texts;
        assertTrue(clean.toString(), clean.containsAll(List.of("200", "250", "16", "1/1")) && !clean.contains("150"));
        // Treat: pill 550, injection 950, the level 6 and level 16 magic pills.
        tap(surface, 0.57f, 0.6725f);
        List<String> treat = frame(pet).texts;
        assertTrue(treat.toString(), treat.containsAll(List.of("550", "950", "25000", "55000")));
        // Decor: three pages, the first all locked.
        tap(surface, 0.72f, 0.6725f);
        List<String> decor = frame(pet).texts;
        assertTrue(decor.toString(), decor.containsAll(List.of("1/3", "Locked")) && !decor.contains("550"));
        // The row's arrow turns to the gold row; its button shows the gold packs.
        tap(surface, 0.84f, 0.6725f);
        tap(surface, 0.27f, 0.6725f);
        List<String> goldRow = frame(pet).texts;
        assertTrue(goldRow.toString(), goldRow.containsAll(List.of("10000", "25000", "40000", "55000")));

        // Back to the first row, food: buy a cookie (slot 0's button) with enough gold.
        tap(surface, 0.84f, 0.6725f);
        tap(surface, 0.27f, 0.6725f);
        frame(pet);
        tap(surface, 0.35f + 0.05f, 0.43f + 0.0235f);
        assertEquals(gold - 150, store.getInterval());
        assertEquals(cookies + 1, store.getCookieCount());
        assertTrue(frame(pet).texts.contains(String.valueOf(gold - 150)));

        // Treat: the level 16 magic pill (slot 3, 55000) costs more than the pet has: the not-enough-gold dialog.
        tap(surface, 0.57f, 0.6725f);
        frame(pet);
        tap(surface, 0.72f + 0.05f, 0.58f + 0.0235f);
        List<String> refused = frame(pet).texts;
        assertTrue(refused.toString(), refused.contains(GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_1)));
        assertEquals(gold - 150, store.getInterval());
        assertEquals(0, PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTreatLv16Count());
        // Its close button shuts it.
        tap(surface, 0.81f, 0.36f);
        assertTrue(!frame(pet).texts.contains(GameHelper.getContext().getString(R.string.shop_not_enough_gold_dialog_content_1)));

        // Food: the candy (slot 2) is locked below level 7: the dialog tells that level, and nothing is sold.
        tap(surface, 0.27f, 0.6725f);
        frame(pet);
        int candies = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount();
        tap(surface, 0.35f + 0.05f, 0.58f + 0.0235f);
        EggTestSupport.Frame locked = frame(pet);
        assertTrue(locked.texts.toString(), String.join(" ", locked.texts).contains(
                GameHelper.getContext().getString(R.string.shop_goods_lv_lock_dialog_content, 7)));
        assertEquals(gold - 150, store.getInterval());
        assertEquals(candies, PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getBobanCount());
    }
}
