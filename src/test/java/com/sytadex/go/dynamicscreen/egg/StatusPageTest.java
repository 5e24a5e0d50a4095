package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.sytadex.go.dynamicscreen.egg.widget.EPMViewRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The status page (10002): the status panel, photo frame and bars show the pet's numbers; the family tab lists the
 * species of the server data (fetched from the stand-in server) and applies one; merge turns the pet's species and
 * two props into the species the route names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatusPageTest {

    /** A tap on the middle of a view drawn on the surface inside an EPMViewRoot (family grid, dialog cards). */
    static void tapView(SurfaceView surface, View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        for (View v = view; ; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
            if (v instanceof EPMViewRoot) {
                break;
            }
        }
        tapDesign(surface, x / GameHelper.uniformScale, y / GameHelper.uniformScale);
        // A list item's click and a button's click run from the view's handler, the first after the pressed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The topmost dialog card DialogManager shows on the surface. */
    static View topDialog() throws Exception {
        Field dialogs = DialogManager.class.getDeclaredField("dialogs");
        dialogs.setAccessible(true);
        List<?> shown = (List<?>) dialogs.get(DialogManager.getInstance());
        return (View) shown.get(shown.size() - 1);
    }

    static List<Integer> availableSpecies() {
        List<Integer> codes = new ArrayList<>();
        for (SpeciesData species : ServerDataHelper.getAvailableSpecies(GameHelper.getContext())) {
            codes.add(species.code);
        }
        return codes;
    }

    /**
     * From the pet screen at level 16: the level-up card closed by a tap beside it, then the evolution card the
     * app shows (click to evolve, type A, select, the evolving bar, done): the pet becomes species 1.
     */
    static void evolveToTypeA(ElectronicPetMachineActivity pet, SurfaceView surface) {
        tapDesignFraction(surface, 0.5f, 0.95f);
        frame(pet);
        tapDesignFraction(surface, 0.5f, 0.565f);
        frame(pet);
        tapDesignFraction(surface, 0.365f, 0.49f);
        tapDesignFraction(surface, 0.5f, 0.625f);
        for (int i = 0; i < 200; i++) {
            frame(pet);
        }
        tapDesignFraction(surface, 0.5f, 0.585f);
        frame(pet);
        idle();
    }

    /** The status button of the bottom menu, then the page's first-use tips (three "next" and "got it"). */
    static void openStatusPage(ElectronicPetMachineActivity pet, SurfaceView surface) {
        tapDesignFraction(surface, 0.4f, 0.755f);
        frame(pet);
        for (int i = 0; i < 4; i++) {
            tapDesignFraction(surface, 0.77f, 0.6f);
        }
        frame(pet);
        idle();
    }

    /** The merge tab of the status page, drawn until its panel is in place. */
    static void openMergeTab(ElectronicPetMachineActivity pet, SurfaceView surface) {
        tapDesignFraction(surface, 0.59f, 0.6725f);
        for (int i = 0; i < 15; i++) {
            frame(pet);
        }
    }

    /**
     * Merges on the open merge tab: the pet's species and two props, each the first its slot's list offers, then the
     * evolve button and the button of the card it shows.
     */
    static void mergeFirstSpeciesAndProps(ElectronicPetMachineActivity pet, SurfaceView surface) {
        pickInSlot(pet, surface, 0.5f, 0.35f);
        pickInSlot(pet, surface, 0.33f, 0.51f);
        pickInSlot(pet, surface, 0.67f, 0.51f);
        tapDesignFraction(surface, 0.5f, 0.46f);
        frame(pet);
        tapDesignFraction(surface, 0.5f, 0.555f);
    }

    /** Taps a merge slot, then the first item of the list it opens (the top row's left place). */
    static void pickInSlot(ElectronicPetMachineActivity pet, SurfaceView surface, float x, float y) {
        tapDesignFraction(surface, x, y);
        frame(pet);
        tapDesignFraction(surface, 0.33f, 0.46f);
        frame(pet);
    }

    @Test
    public void statusPanelFamilyAndMergeShowAndChangeThePet() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        // GetServerDataService, run with the Application's services, fetched species, props and routes.
        waitFor("the server data", () -> availableSpecies().containsAll(List.of(1, 2, 3, 4, 5)));
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        // Merging needs level 16 (MergeLessThan16Dialog under it): the experience the level 16 pill tops up to.
        store.addExperience((int) (32625 - store.getExperience()));
        idle();
        evolveToTypeA(pet, surface);
        assertEquals(1, store.getPetType());

        // Status panel (gold, level, the three scores), photo frame (name), bars (energy, satiety, health).
        openStatusPage(pet, surface);
        List<String> shown;
        List<String> expected;
        do { // again if the stats ticker changed a value meanwhile
            expected = new ArrayList<>(List.of(String.valueOf(store.getInterval())));
            expected.addAll(Collections.nCopies(9, String.valueOf(store.getBestLevel())));
            expected.addAll(List.of(String.valueOf((int) store.getFoodScore()), String.valueOf((int) store.getPlayScore()),
                    String.valueOf((int) store.getCleanScore())));
            expected.addAll(Collections.nCopies(9, store.getPetName()));
            expected.addAll(List.of(String.valueOf(store.getEnergy()), "/24", String.valueOf(store.getSatiety()), "/12",
                    String.valueOf(store.getHealth()), "/6"));
            shown = frame(pet).texts;
        } while (!expected.get(expected.size() - 2).equals(String.valueOf(store.getHealth()))
                || !expected.get(expected.size() - 6).equals(String.valueOf(store.getEnergy())));
        assertTrue(shown + " should show " + expected, Collections.indexOfSubList(shown, expected) >= 0);
        assertEquals(16, store.getBestLevel());
        assertEquals("Momo", store.getPetName());

        // Family: the built-in species and those of the stand-in server's data, by attribute.
        tapDesignFraction(surface, 0.41f, 0.6725f);
        frame(pet);
        assertTrue(frame(pet).texts.containsAll(List.of("Water", "Fire", "Grass", "Thunder", "Ice")));

        // Merge: species 1 with two Leaf props (101): the seed's route 1 gives species 3 (Grass).
        // Props come at random (feeding, mini games): two Leaf props through the app's own prop store.
        new EggPreferences(GameHelper.getContext()).addInt("101", 2);
        new EggPreferences(GameHelper.getContext()).addInt("103", 1);
        // The props tab lists them, each card with its whole name and count.
        tapDesignFraction(surface, 0.77f, 0.6725f);
        frame(pet);
        assertTrue(frame(pet).texts.containsAll(List.of("Leaf x2", "Snowflake x1")));
        openMergeTab(pet, surface);
        // Then evolve; species 3's animation pack is not here yet: the download card, then its button.
        mergeFirstSpeciesAndProps(pet, surface);
        SpeciesPreferences owned = new SpeciesPreferences(GameHelper.getContext());
        waitFor("the merged species", () -> owned.getBoolean("3", false));
        for (int i = 0; i < 60; i++) {
            frame(pet);
        }
        assertTrue(frame(pet).texts.contains(GameHelper.getContext().getString(R.string.merge_congra_1)));
        assertEquals(0, new EggPreferences(GameHelper.getContext()).getInt("101", -1));
        assertTrue(ServerDataHelper.isSourceReady(GameHelper.getContext(), 3));

        // The evolve button now leads to the family tab, where the new species is bright: its card, apply, OK.
        tapDesignFraction(surface, 0.5f, 0.46f);
        frame(pet);
        GridView grid = familyGrid();
        int position = 0;
        while (((SpeciesData) grid.getItemAtPosition(position)).code != 3) {
            position++;
        }
        tapView(surface, grid.getChildAt(position - grid.getFirstVisiblePosition()));
        // Its card: number, attribute and description from the server data, one owned.
        assertTrue(frame(pet).texts.containsAll(List.of("003", "Grass", "Calm and patient.", "x1")));
        tapView(surface, topDialog().findViewById(R.id.apply));
        frame(pet);
        // The applied card's glow turns forever: a device draws its frames at the display's pace, so here frames
        // wait for the clock (tapView moves it) instead of running at once and without end.
        ShadowChoreographer.setPaused(true);
        tapView(surface, topDialog().findViewById(R.id.confirm));
        assertEquals(3, store.getPetType());
        assertTrue(String.join(" ", frame(pet).texts).contains(GameHelper.getContext().getString(R.string.pululufamily_applied_description)));
        // "Go" on the applied card returns to the home page, which shows the new pet (the stand-in draws species 3
        // in its colour at the place its pack names) and, a touch later, no evolution card over it.
        tapView(surface, topDialog().findViewById(R.id.go));
        frame(pet);
        assertFalse(DialogManager.getInstance().hasVisibleDialog());
        tapDesignFraction(surface, 0.5f, 0.3f);
        frame(pet);
        int color = frame(pet).bitmap.getPixel((int) (0.5f * GameHelper.designWidth * GameHelper.uniformScale),
                (int) (0.58f * GameHelper.designHeight * GameHelper.uniformScale + GameHelper.horizontalOffset
                        - GameHelper.baseOffset));
        assertEquals(Integer.toHexString(color), 0x5BAE4A, color & 0xFFFFFF);
        assertEquals(3, store.getPetType());
    }

    /** The family tab's grid (EPMStatusBottomButtons' family view holds it). */
    static GridView familyGrid() throws Exception {
        Field buttons = EggScreenController.class.getDeclaredField("mStatusBottomButtons");
        buttons.setAccessible(true);
        Field family = EPMStatusBottomButtons.class.getDeclaredField("familyView");
        family.setAccessible(true);
        View root = (View) family.get(buttons.get(EggScreenController.getInstance()));
        return (GridView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0);
    }
}
