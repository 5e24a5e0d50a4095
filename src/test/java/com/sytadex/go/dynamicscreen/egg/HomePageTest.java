package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page (10001) of the pet screen: feed, clean, treat, sleep and wake, and a granted wish, each by taps at
 * the places the layers draw them (design units, 720x1280).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomePageTest {
    // Home buttons (EggHomeController): row at 0.6725 of the height.
    static final float ROW_Y = 860.8f;
    static final float FEED_X = 187.2f;    // page 0; the decoration button (page 1) is here too
    static final float CLEAN_X = 295.2f;   // page 0; the treat button (page 1) is here too
    static final float SLEEP_X = 521.3f;
    static final float NEXT_X = 604.8f;
    static final float LAST_X = 115.9f;
    // Menu slots (PetFeedMenu, PetCleanEntry, PetTreatMenuView) at 0.6 of the height.
    static final float SLOT_Y = 768f;

    @Test
    public void feedCleanTreatSleepAndAGrantedWishChangeThePetAsTheStoreSays() throws Exception {
        ElectronicPetMachineActivity screen = petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(screen.getWindow().getDecorView());
        PetStateStore pet = PetStateStore.getInstance(GameHelper.getContext());
        // The guide had the user feed one cookie: 3 - 1.
        assertEquals(2, pet.getCookieCount());

        // Feed a cookie (slot 0): one cookie used, energy +1, clean score +1.
        int energy = pet.getEnergy();
        float score = pet.getCleanScore();
        openMenu(screen, surface, FEED_X);
        tapDesign(surface, 154.8f, SLOT_Y);
        assertEquals(1, pet.getCookieCount());
        assertEquals(energy + 1, pet.getEnergy());
        assertEquals(score + 1, pet.getCleanScore(), 0f);

        // Feed the only milk (slot 1): energy +2, clean score +1.
        openMenu(screen, surface, FEED_X);
        tapDesign(surface, 259.9f, SLOT_Y);
        assertEquals(0, pet.getMilkCount());
        assertEquals(Math.min(24, energy + 3), pet.getEnergy());
        assertEquals(score + 2, pet.getCleanScore(), 0f);

        // With no milk left the menu drops it: slot 1 is now the shop tile, which opens the shop.
        energy = pet.getEnergy();
        openMenu(screen, surface, FEED_X);
        tapDesign(surface, 259.9f, SLOT_Y);
        assertEquals(10003, lastScreenState());
        assertEquals(energy, pet.getEnergy());
        tapDesign(surface, 144f, 966.4f); // Home
        assertEquals(10001, lastScreenState());

        // Clean with a bath (slot 0): one bath used, satiety +1, clean score +1.
        int baths = pet.getBatheCount();
        int satiety = pet.getSatiety();
        score = pet.getCleanScore();
        openMenu(screen, surface, CLEAN_X);
        tapDesign(surface, 180f, SLOT_Y);
        assertEquals(baths - 1, pet.getBatheCount());
        assertEquals(satiety + 1, pet.getSatiety());
        assertEquals(score + 1, pet.getCleanScore(), 0f);

        // Treat (page 2): health falls by chance over hours (EggStatsTicker); start from 4 so a cure shows.
        pet.setHealth(4);
        tapDesign(surface, NEXT_X, ROW_Y);
        int pills = pet.getGameCount();
        score = pet.getCleanScore();
        openMenu(screen, surface, CLEAN_X);
        tapDesign(surface, 172.8f, SLOT_Y); // the pill: health +1, and 1 in 5 draws costs a clean point
        assertEquals(pills - 1, pet.getGameCount());
        assertEquals(5, pet.getHealth());
        assertTrue(pet.getCleanScore() == score || pet.getCleanScore() == score - 1);
        score = pet.getCleanScore();
        openMenu(screen, surface, CLEAN_X);
        tapDesign(surface, 273.6f, SLOT_Y); // the injection: health +6, capped at 6
        assertEquals(0, pet.getPillCount());
        assertEquals(6, pet.getHealth());
        assertTrue(pet.getCleanScore() == score || pet.getCleanScore() == score - 1);
        tapDesign(surface, LAST_X, ROW_Y);

        // A hungry pet (energy 12 or less; the ticker takes one an hour) wishes for a cookie. Feeding it from the
        // bubble uses a cookie and counts twice in the clean score.
        pet.setEnergy(12);
        EggTestSupport.waitFor("the cookie wish", () -> ThinkBubble.showClouds && ThinkBubble.selectedItem == 0);
        frame(screen);
        int cookies = pet.getCookieCount();
        score = pet.getCleanScore();
        tapDesign(surface, 540f, 600f); // the bubble, right of the pet
        assertEquals(cookies - 1, pet.getCookieCount());
        assertEquals(13, pet.getEnergy());
        assertEquals(score + 2, pet.getCleanScore(), 0f);
        EggTestSupport.waitFor("the wish to go", () -> !ThinkBubble.showClouds);

        // Sleep: the sleep button opens the dialog; its sleep button pauses the pet.
        tapDesign(surface, SLEEP_X, ROW_Y);
        frame(screen);
        tapDesign(surface, 252f, 710.4f);
        assertTrue(pet.isPaused());
        assertTrue(UtilsPreferences.getInstance().getBoolean("pet_is_sleep", false));
        // Asleep, the feed button feeds nothing and offers the wake dialog instead; wake sets the pet going.
        cookies = pet.getCookieCount();
        tapDesign(surface, FEED_X, ROW_Y);
        frame(screen);
        tapDesign(surface, 252f, 710.4f);
        assertEquals(1, pet.getState());
        assertFalse(UtilsPreferences.getInstance().getBoolean("pet_is_sleep", true));
        assertEquals(cookies, pet.getCookieCount());
    }

    /** Taps a home button and draws a frame, which lays out the menu it opens. */
    static void openMenu(ElectronicPetMachineActivity screen, SurfaceView surface, float x) {
        tapDesign(surface, x, ROW_Y);
        frame(screen);
    }

    /** The page the background frame was last told to draw (EPMBackgroundFrame.sendScreenState). */
    static int lastScreenState() {
        int state = -1;
        for (Intent intent : EggTestSupport.broadcasts()) {
            if ("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_CHANGE_SCREEN_STATE"
                    .equals(intent.getAction())) {
                state = intent.getIntExtra("extra_screen_state", -1);
            }
        }
        return state;
    }

    /** A canvas that keeps each bitmap drawn on it, to tell which image a layer shows. */
    static final class Recorder extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();

        Recorder() {
            super(Bitmap.createBitmap(GameHelper.designWidth, GameHelper.designHeight, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }

        /** Whether any of these raw images was drawn. */
        boolean drew(String... rawNames) {
            for (String name : rawNames) {
                if (bitmaps.contains(RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap(name))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One frame of the pet surface, as its draw thread draws it, recorded. */
    static Recorder recordSurface() {
        Recorder recorder = new Recorder();
        EggScreenController.getInstance().draw(new Camera(), new Matrix(), recorder, new Paint());
        return recorder;
    }
}
