package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Video rewards: the shop's video button and the revive-by-video path pay after the Unity Ads stand-in reports a
 * finished video (UnityAdsActivity shows it; the pet screen's AdLoader listener pays by the flag the tap set).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoRewardTest {

    @Test
    public void shopVideoAndReviveVideoPayOnlyOnceTheVideoFinished() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        PetStateStore store = PetStateStore.getInstance(pet);
        int gold = store.getInterval();
        int reward = Math.abs(UtilsPreferences.getInstance().getInt("unityAdCoin", 50)); // the ad config's reward

        tapDesign(surface, 432, 966); // Shop in the bottom menu
        frame(pet);
        // No video to show (the stand-in has no placement): a notice, no pending reward.
        System.setProperty("standin.unityads.placements", "");
        tapDesign(surface, 302, 429); // the video button
        assertEquals(pet.getString(R.string.connect_netword_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(UtilsPreferences.getInstance().getBoolean("tabAds", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        System.clearProperty("standin.unityads.placements");
        tapDesign(surface, 302, 429);
        frame(pet);
        assertTrue(UtilsPreferences.getInstance().getBoolean("tabAds", false));
        assertEquals("nothing paid before the video", gold, store.getInterval());

        follow(UnityAdsActivity.class);
        assertEquals(gold + reward, store.getInterval());
        assertFalse(UtilsPreferences.getInstance().getBoolean("tabAds", false));

        // Revive by video: a dead pet (health 0, as the pet's decline leaves it) is saved from the save dialog.
        store.setHealth(0);
        EggTestSupport.idle();
        assertTrue(store.isGameOver());
        tapDesign(surface, 144, 966); // Home: a dead pet's tabs open the save dialog (40007)
        frame(pet);
        tapDesign(surface, 252, 710); // Save
        frame(pet);
        tapDesign(surface, 360, 960); // watch a video
        frame(pet);
        assertTrue(UtilsPreferences.getInstance().getBoolean("resurrection", false));
        assertTrue("still dead before the video", store.isGameOver());

        follow(UnityAdsActivity.class);
        assertFalse(store.isGameOver());
        assertEquals(6, store.getHealth());
        assertEquals(12, store.getSatiety());
        assertEquals(24, store.getEnergy());
        assertEquals("a revive pays no gold", gold + reward, store.getInterval());
    }
}
