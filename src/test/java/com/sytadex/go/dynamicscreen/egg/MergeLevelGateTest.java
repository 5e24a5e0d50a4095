package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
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
 * in place of the merge panel.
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
    }
}
