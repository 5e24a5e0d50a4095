package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Below level 16 the merge page does not merge: its first slot brings up the level-16 notice (MergeLessThan16Dialog)
 * in place of the merge panel. Once the pet reaches level 16 the tabs show their content again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MergeLevelGateTest {
    @Test
    public void mergeBelowLevel16ShowsTheLevelNotice() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        assertTrue(PetStateStore.getInstance(GameHelper.getContext()).getBestLevel() < 16);
        StatusPageTest.openStatusPage(pet, surface);
        StatusPageTest.openMergeTab(pet, surface);
        String notice = GameHelper.getContext().getString(R.string.merge_less_16_dialog_content);
        assertFalse(String.join(" ", frame(pet).texts).contains(notice));
        // The pet slot.
        tapDesignFraction(surface, 0.5f, 0.35f);
        frame(pet);
        String shown = String.join(" ", frame(pet).texts);
        assertTrue(shown, shown.contains(notice));

        // Level 16 (the experience the level 16 pill tops up to), evolved to type A: the family tab lists the species.
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        store.addExperience((int) (32625 - store.getExperience()));
        EggTestSupport.idle();
        StatusPageTest.evolveToTypeA(pet, surface);
        assertEquals(16, store.getBestLevel());
        StatusPageTest.openStatusPage(pet, surface);
        tapDesignFraction(surface, 0.41f, 0.6725f);
        frame(pet);
        shown = String.join(" ", frame(pet).texts);
        assertFalse(shown, shown.contains(notice));
        assertTrue(shown, shown.contains("Water"));
    }
}
