package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static com.sytadex.go.dynamicscreen.egg.HomePageTest.recordSurface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Level-up and evolution: the level-up dialog opens when experience crosses a level (level n starts at
 * 150(n-1)(n-1.5)); closing it at level 16 with no species chosen opens the evolution dialog, which sets the species.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LevelUpTest {
    private static final String LEVEL_UP = "epm_dialog_content_lv_up";
    private static final String EVOLVE = "epm_evolution_ready_content";

    @Test
    public void levelUpDialogAtEachLevelAndEvolutionAtSixteen() throws Exception {
        ElectronicPetMachineActivity screen = EggTestSupport.petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(screen.getWindow().getDecorView());
        PetStateStore pet = PetStateStore.getInstance(GameHelper.getContext());
        PetNewFoodandCleanStatusBean items = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());

        // The app gains experience 10 a minute (EggStatsTicker) or 15 a mini game: far too slow here, so it is added
        // through the store as those do. One short of level 2 (75) opens nothing.
        pet.addExperience((int) (74 - pet.getExperience()));
        idle();
        assertEquals(1, pet.getBestLevel());
        assertFalse(recordSurface().drew(LEVEL_UP));

        float food = pet.getFoodScore();
        pet.addExperience(1);
        idle();
        assertEquals(2, pet.getBestLevel());
        assertEquals(food + 1, pet.getFoodScore(), 0f); // an even level adds a food point
        HomePageTest.Recorder frame = recordSurface();
        assertTrue(frame.drew(LEVEL_UP) && frame.drew("lv_2"));

        // Close: the dialog goes; at level 2 the rate-us dialog follows once; a tap outside it closes it.
        tapDesign(surface, 554.4f, 460.8f);
        frame = recordSurface();
        assertFalse(frame.drew(LEVEL_UP));
        assertTrue(frame.drew("epm_score_dialog_bg"));
        tapDesign(surface, 360f, 100f);
        assertFalse(recordSurface().drew("epm_score_dialog_bg"));

        // Level 7 (4950): a tap outside the level-up dialog closes it and gives the level-7 foods once.
        int bobans = items.getBobanCount();
        pet.addExperience((int) (4950 - pet.getExperience()));
        idle();
        assertEquals(7, pet.getBestLevel());
        assertTrue(recordSurface().drew(LEVEL_UP));
        tapDesign(surface, 360f, 100f);
        assertFalse(recordSurface().drew(LEVEL_UP));
        assertEquals(bobans + 1, items.getBobanCount());

        // Level 16 (32625): the level-up dialog shows 16; closing it opens the evolution dialog and gives the
        // level-16 foods.
        int apples = items.getAppleCount();
        pet.addExperience((int) (32625 - pet.getExperience()));
        idle();
        assertEquals(16, pet.getBestLevel());
        frame = recordSurface();
        assertTrue(frame.drew(LEVEL_UP) && frame.drew("lv_1") && frame.drew("lv_6"));
        tapDesign(surface, 554.4f, 460.8f);
        frame = recordSurface();
        assertFalse(frame.drew(LEVEL_UP));
        assertTrue(frame.drew(EVOLVE));
        assertEquals(apples + 1, items.getAppleCount());

        // Evolve: "click to evolve", type A, "selected": the pet becomes species 1 and is drawn as it.
        tapDesign(surface, 360f, 723.2f);
        recordSurface();
        tapDesign(surface, 262.8f, 627.2f);
        tapDesign(surface, 360f, 800f);
        assertEquals(1, pet.getPetType());
        assertTrue(new SpeciesPreferences(GameHelper.getContext()).getBoolean("1", false));
        // The evolving bar fills one step a frame, then the done button shows.
        for (int i = 0; i < 200 && !frame.drew("epm_evolving_done_button"); i++) {
            frame = recordSurface();
        }
        assertTrue(frame.drew("epm_evolving_done_button"));
        tapDesign(surface, 360f, 748.8f);
        frame = recordSurface();
        assertFalse(frame.drew("epm_evolving_done_button") || frame.drew(EVOLVE));
        assertTrue(frame.drew("pet_one_lv12_1n_1", "pet_one_lv12_1n_2", "pet_one_lv12_1n_3", "pet_one_lv12_1n_4",
                "pet_one_lv12_1n_5", "pet_one_lv12_1n_6"));
    }
}
