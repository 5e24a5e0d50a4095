package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.StatusPageTest.tap;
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
        ElectronicPetMachineActivity[] holder = new ElectronicPetMachineActivity[1];
        SurfaceView surface = ShopPageTest.petScreen(holder);
        ElectronicPetMachineActivity pet = holder[0];
        assertTrue(PetStateStore.getInstance(GameHelper.getContext()).getBestLevel() < 16);
        StatusPageTest.openStatusPage(pet, surface);
        tap(surface, 0.59f, 0.6725f);
        for (int i = 0; i < 15; i++) {
            frame(pet);
        }
        String notice = GameHelper.getContext().getString(R.string.merge_less_16_dialog_content);
        assertFalse(String.join(" ", frame(pet).texts).contains(notice));
        // The pet slot.
        tap(surface, 0.5f, 0.35f);
        frame(pet);
        String shown = String.join(" ", frame(pet).texts);
        assertTrue(shown, shown.contains(notice));
    }
}
