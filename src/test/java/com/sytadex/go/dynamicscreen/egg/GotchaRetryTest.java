package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static com.sytadex.go.dynamicscreen.egg.GotchaTest.openTheBox;
import static com.sytadex.go.dynamicscreen.egg.GotchaTest.playTapTapToItsEnd;
import static com.sytadex.go.dynamicscreen.egg.GotchaTest.shows;
import static com.sytadex.go.dynamicscreen.egg.GotchaTest.wonProp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gotcha's other outcomes: a share given up shows the unlock-failed dialog (40036, FailDialogView); closing it offers
 * another try for 800 gold (40049, GotchaFailDialog), which reopens the box unlocked (40032 arg1 1); the unlock
 * conditions' video (Unity Ads stand-in) then wins the prop; without 800 gold the try is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GotchaRetryTest {

    @Test
    public void aFailedShareOffersARetryForGoldAndTheVideoWinsTheProp() throws Exception {
        ElectronicPetMachineActivity pet = EggTestSupport.petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        PetStateStore store = PetStateStore.getInstance(pet);
        waitFor("the props from the server", () -> PropCache.isPropsAvailable(pet));

        playTapTapToItsEnd(pet);
        openTheBox(pet, surface);
        giveUpTheShare(pet, surface);
        int gold = store.getInterval();
        tapDesign(surface, 360, 704); // try again for 800 gold: the box again, unlocked
        assertEquals(gold - 800, store.getInterval());
        assertTrue(shows(pet, R.string.gotcha_to_unlock));
        tapDesign(surface, 360, 858); // Unlock
        tapDesign(surface, 360, 960); // Watch (the video)
        assertNull("nothing won before the video", wonProp(pet));
        follow(UnityAdsActivity.class);
        assertNotNull(wonProp(pet));

        // Without 800 gold the try is refused: the not-enough-gold dialog, no box.
        playTapTapToItsEnd(pet);
        openTheBox(pet, surface);
        giveUpTheShare(pet, surface);
        store.setInterval(500); // the gold spent meanwhile
        tapDesign(surface, 360, 704);
        assertTrue(shows(pet, R.string.shop_not_enough_gold_dialog_content_1));
        assertFalse(shows(pet, R.string.gotcha_title));
        assertEquals(500, store.getInterval());
    }

    /** Share, then close Facebook's sign-in: the unlock failed; its close offers another try. */
    private static void giveUpTheShare(ElectronicPetMachineActivity pet, SurfaceView surface) {
        tapDesign(surface, 360, 845); // Share
        FacebookHomeActivity facebook = follow(FacebookHomeActivity.class);
        facebook.findViewById(R.id.iv_close).performClick();
        assertTrue(facebook.isFinishing());
        EggTestSupport.idle();
        assertTrue(shows(pet, R.string.gotcha_unlock_failed_content));
        assertTrue(shows(pet, R.string.text_watch_video));
        tapDesign(surface, 585, 429); // close
        assertTrue(shows(pet, R.string.gotcha_try_again_content));
    }
}
